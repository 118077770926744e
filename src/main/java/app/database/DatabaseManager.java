/*
 * Keeps one process-wide helper and writable database in static fields behind a synchronized,
 * reference-counted singleton. Each getInstance call adds one to the count, and close subtracts
 * one. The helper is closed only when the count falls to zero. The database stays null until open
 * runs.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.net.Logger;
import database.PlayerDbHelper;

public class DatabaseManager{

    private static int count = 0;

    private static DatabaseManager instance = null;
    private static PlayerDbHelper helper = null;
    protected static SQLiteDatabase database = null;

    /**
     * 使用单例模式<br>
     */
    public static synchronized DatabaseManager getInstance() {

        Logger.logInfo("----DB getInstance Begin: mCount:----" + count);

        if (instance == null) {
            instance = new DatabaseManager();
        }
        count ++;
        Logger.logInfo("----DB getInstance End: mCount =:----" + count);
        return instance;
    }

    public void open(Context context) {
        helper = PlayerDbHelper.getInstance(context);
        database = helper.getWritableDatabase();
    }

    public void close() {

        if (helper != null) {

            synchronized (DatabaseManager.class) {
                count--;

                Logger.logInfo("----DB close return: mCount =:----" + count);

                // For example, two getInstance calls give a count of 2. The first close drops it
                // to 1 and returns; the second reaches 0 and closes the helper.
                if (count > 0)
                    return;
                helper.close();
            }
        }

        Logger.logInfo("----DB close: mCount =:----" + count);

    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * On Android, endTransaction commits only if setTransactionSuccessful was called after
     * beginTransaction, and otherwise rolls back.
     */
    public void beginTransaction() {
        if (database != null)
            database.beginTransaction();
    }
    public void endTransaction() {
        if (database != null)
            database.endTransaction();
    }

    public void setTransactionSuccessful() {
        if (database != null)
            database.setTransactionSuccessful();
    }
}
