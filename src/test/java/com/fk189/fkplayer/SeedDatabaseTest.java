package com.fk189.fkplayer;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class SeedDatabaseTest {
    @Test
    public void seededDatabaseHoldsTheSystemFonts() {
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getDatabasePath("fkplayer.db").getParentFile();
        FileHelper.copyAssetFile(app.getAssets(), "fkplayer.db", "db", dir.getPath(), "fkplayer.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "fkplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from Font where DownLoad = 1", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) >= 5);
        } finally {
            db.close();
        }
    }
}
