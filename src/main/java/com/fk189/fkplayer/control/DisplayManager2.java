/*
 * Holds one display's model and an in-memory list of its programs, each wrapped in a
 * ProgramPartition, and keeps both in step with the database through DisplayDao. The display is
 * either read by ID or handed in, and the program list starts empty until loadPrograms or
 * reloadPrograms fills it. Calls such as addProgram, moveProgram, selectMatching and syncPrograms
 * then read and change that list. Methods taking an SQLiteDatabase work on the caller's
 * connection. Most methods that open the shared DatabaseManager themselves close it in a finally
 * block and log exceptions instead of throwing them.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.net.Logger;
import app.util.FileHelper;
import app.util.StringUtils;
import com.fk189.fkplayer.model.DisplayModel;
import com.fk189.fkplayer.model.ProgramModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DisplayManager2 {
    private Context context = null;
    /**
     * Both constructors set this to an empty ArrayList of ProgramPartition items. addProgram and
     * moveProgram keep list index i paired with orderBy i+1.
     */
    private List programs = null;
    private DisplayModel displayModel = null;
    private ProgramPartition cachedProgram = null;

    /**
     * Needs displayModel to be set, since the folder path is built from its display ID.
     */
    private void deleteDisplayFiles() {
        FileHelper.deleteRecursively(new File(getDisplayFilePath()));
    }

    /**
     * On any exception, only a debug message is logged and displayModel keeps its previous value,
     * which is null when called from the constructor.
     */
    private void loadDisplay(String displayId) {
        DatabaseManager databasemanager = null;
        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            displayModel = (new DisplayDao(databasemanager.getDatabase())).getById(displayId);
        } catch (Exception exception) {
            String msg = exception.getStackTrace().toString();
            Logger.logDebug(msg);
        } finally {
            if(databasemanager != null)
                databasemanager.close();
        }
    }

    public boolean insertDisplay(SQLiteDatabase sqlitedatabase) {
        DisplayDao displaydao = new DisplayDao(sqlitedatabase);
        long rowId = displaydao.insert(displayModel);
        boolean inserted;
        // Only a positive row id from DisplayDao.insert counts as inserted.
        if(rowId > 0L)
            inserted = true;
        else
            inserted = false;
        return inserted;
    }

    /**
     * Builds a whole-screen program: partition type 0, partition ID equal to the program ID, and
     * size, show size, rotation and gray level copied from the display. It writes the program
     * through updateModel and appends it at the end of the list. The transaction is marked
     * successful only after the list add. On an exception it ends without success and the error is
     * logged; the result is null if the failure came before the ProgramPartition was built.
     */
    public ProgramPartition addProgram(String programId,String programName) {
        DatabaseManager databasemanager = null;
        ProgramPartition programpartition = null;
        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            databasemanager.beginTransaction();
            int i = 1;
            ProgramModel programmodel = new ProgramModel();
            programmodel.setDisplayID(displayModel.getDisplayID());
            programmodel.setProgramID(programId);
            programmodel.setPartitionType((byte)0);
            programmodel.setPartitionID(programmodel.getProgramID());
            programmodel.setWidth(displayModel.getWidth());
            programmodel.setHeight(displayModel.getHeight());
            programmodel.setShowSizeType(displayModel.getShowSizeType());
            programmodel.setShowRotationType(displayModel.getShowRotationType());
            programmodel.setGrayLevel(displayModel.getGrayLevel());
            programmodel.setPartitionName(programName);
            // The new program goes last: with no programs its orderBy is 1, and with three loaded
            // it is 4.
            if(programs == null || programs.size() == 0)
                programmodel.setOrderBy(i);
            else
                programmodel.setOrderBy(programs.size() + i);
            programpartition = new ProgramPartition(context, programmodel);
            programpartition.setModified(programmodel.getSelected());
            programpartition.updateModel(databasemanager.getDatabase());
            programs.add(programpartition);
            databasemanager.setTransactionSuccessful();
        } catch (Exception exception) {
            String msg = exception.getMessage();
            Logger.logInfo(msg);
            msg = "----addProgram:----" + exception.getStackTrace();
            Logger.logInfo(msg);
        } finally {
            if(databasemanager != null) {
                databasemanager.endTransaction();
                databasemanager.close();
            }
        }
        return programpartition;
    }

    public void unselectAll(SQLiteDatabase sqlitedatabase) {
        (new DisplayDao(sqlitedatabase)).updateReCreate(new String[] {
            "1", displayModel.getDisplayID()
        });
    }

    public void replaceDisplay(SQLiteDatabase sqlitedatabase) {
        (new DisplayDao(sqlitedatabase)).markSelected(displayModel);
    }

    /**
     * Walks the programs in list order and, for each selected one, reloads its partitions and
     * reads getMediaType. The first non-zero value is returned. Unselected programs are not
     * reloaded, and an empty list or no non-zero type gives 0.
     */
    public byte getSelectedPartitionType() {
        byte mediaType = 0;
        int i = 0;
        while(true){
            if(i < programs.size()) {
                ProgramPartition programpartition = (ProgramPartition)programs.get(i);
                ProgramModel programmodel = programpartition.getProgramModel();
                if(programmodel.getSelected()) {
                    programpartition.reloadPartitions(true);
                    mediaType = programpartition.getMediaType();
                    if(mediaType != 0)
                        return mediaType;
                }
                i++;
                continue;
            }
            return mediaType;
        }
    }

    /**
     * Files are deleted before the transaction is marked successful. An exception from the row
     * deletions or from the file deletion therefore ends the transaction without success, and only
     * a log line reports it.
     */
    public void deleteDisplay() {
        DatabaseManager databasemanager = null;
        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            databasemanager.beginTransaction();
            deleteFromDatabase(databasemanager.getDatabase());
            deleteDisplayFiles();
            databasemanager.setTransactionSuccessful();
        } catch (Exception exception) {
            String msg = "deleteDisplay:" + exception.getStackTrace();
            Logger.logInfo(msg);
        } finally {
            if(databasemanager != null) {
                databasemanager.endTransaction();
                databasemanager.close();
            }
        }
    }

    /**
     * Each program removes its own rows first, then the display row goes. The result reflects only
     * the display delete, not the program deletes.
     */
    public boolean deleteFromDatabase(SQLiteDatabase sqlitedatabase) {
        Iterator iterator = programs.iterator();
        while(iterator.hasNext()) {
            ProgramPartition programpartition = (ProgramPartition)iterator.next();
            programpartition.deleteFromDatabase(sqlitedatabase);
        }
        DisplayDao displaydao = new DisplayDao(sqlitedatabase);
        boolean deleted;
        if(displaydao.delete(displayModel) > 0L)
            deleted = true;
        else
            deleted = false;
        return deleted;
    }

    public DisplayModel getDisplayModel() {
        return displayModel;
    }

    /**
     * A display's files live in a folder named after its display ID under the app's files
     * directory.
     */
    public String getDisplayFilePath() {
        return context.getFilesDir().getAbsolutePath() + File.separator + displayModel.getDisplayID();
    }

    public List getPrograms() {
        return programs;
    }

    /**
     * Uses the caller's database and leaves opening and closing to it. The list is cleared first,
     * so a null result leaves it empty. withPartitions also loads each program's partitions; flag1
     * is passed through to both queries.
     */
    public void loadPrograms(boolean withPartitions, SQLiteDatabase sqlitedatabase, boolean flag1) {
        programs.clear();
        DisplayDao displaydao = new DisplayDao(sqlitedatabase);
        List list = displaydao.getPrograms(displayModel.getDisplayID(), flag1);
        if(list == null) {
            return;
        }
        for(Iterator iterator = list.iterator(); iterator.hasNext();) {
            ProgramModel programmodel = (ProgramModel)iterator.next();
            ProgramPartition programpartition = new ProgramPartition(context, programmodel);
            programpartition.setModified(programmodel.getSelected());
            if(withPartitions) {
                programpartition.loadPartitions(sqlitedatabase, flag1);
            }
            programs.add(programpartition);
        }
    }

    /**
     * Does the same work as loadPrograms on a connection it opens itself. The list is cleared
     * first, so a null DAO result leaves it empty. There is no try block here, so an exception
     * from the DAO or from loadPartitions reaches the caller.
     */
    public void reloadPrograms(boolean withPartitions,boolean flag1) {
        programs.clear();
        DatabaseManager databasemanager = DatabaseManager.getInstance();
        databasemanager.open(context);
        DisplayDao displaydao = new DisplayDao(databasemanager.getDatabase());
        List list = displaydao.getPrograms(displayModel.getDisplayID(), flag1);
        if(list == null) {
            databasemanager.close();
            return;
        }
        for(Iterator iterator = list.iterator(); iterator.hasNext();) {
            ProgramModel programmodel = (ProgramModel)iterator.next();
            ProgramPartition programpartition = new ProgramPartition(context, programmodel);
            programpartition.setModified(programmodel.getSelected());
            if(withPartitions) {
                programpartition.loadPartitions(databasemanager.getDatabase(), flag1);
            }
            programs.add(programpartition);
        }

        databasemanager.close();
    }

    // type: 1 moves the program up, 2 moves it down; position is its 1-based position
    public void moveProgram(ProgramPartition programpartition, int type, int position) {
        // An empty list means nothing to move. Otherwise programpartition is expected to sit at
        // 1-based position "position", i.e. list index position-1.
        if(programs == null || programs.size() == 0)
            return;
        DatabaseManager databasemanager = null;
        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            switch (type) {
                case 2:
                    if(position == programs.size()) {
                        break;
                    }
                    // Moving down swaps with the next program. For position=2, the program at
                    // index 2 gets order 2 and the moved one gets 3. The two writes are not in one
                    // transaction.
                    ProgramPartition nextProgram = (ProgramPartition)programs.get(position);
                    ProgramModel nextModel = nextProgram.getProgramModel();
                    nextModel.setOrderBy(position);
                    nextProgram.insertModel(databasemanager.getDatabase());
                    programpartition.getProgramModel().setOrderBy(position + 1);
                    programpartition.insertModel(databasemanager.getDatabase());
                    programs.remove(programpartition);
                    // After remove, the neighbour has shifted to index position-1, so inserting at
                    // position puts the moved program right after it.
                    programs.add(position, programpartition);
                    break;

                case 1:
                    // The first program cannot move up, just as the last cannot move down in the
                    // case above.
                    if(position == 1) {
                        break;
                    }
                    // The previous program is at index position-2. For position=3 it gets order 3,
                    // the moved one gets 2, and the moved one is reinserted at index 1 ahead of it.
                    int previousIndex = position - 2;
                    ProgramPartition previousProgram = (ProgramPartition)programs.get(previousIndex);
                    ProgramModel previousModel = previousProgram.getProgramModel();
                    previousModel.setOrderBy(position);
                    previousProgram.insertModel(databasemanager.getDatabase());
                    programpartition.getProgramModel().setOrderBy(position - 1);
                    programpartition.insertModel(databasemanager.getDatabase());
                    // The moved program sat after its neighbour, so removing it leaves the
                    // neighbour at previousIndex, and adding there places the moved program just
                    // before it.
                    programs.remove(programpartition);
                    programs.add(previousIndex, programpartition);
                    break;

                default:
                    break;
            }
        } catch (Exception exception) {
            String msg = exception.getStackTrace().toString();
            Logger.logDebug(msg);
        } finally {
            if(databasemanager != null)
                databasemanager.close();
        }
    }

    /**
     * Every program is checked, with no stop at the first match, and each one's partitions are
     * reloaded before hasMatchingObject runs. The result is true if any program matched. A null or
     * empty mimeTypes returns false without touching any program.
     */
    public boolean selectMatching(String mimeTypes) {
        if (StringUtils.isNullOrEmpty(mimeTypes))
            return false;
        boolean found = false;
        for (int i = 0; i < programs.size(); i++) {
            ProgramPartition programPartition = (ProgramPartition) programs.get(i);
            programPartition.reloadPartitions(true);
            if (programPartition.hasMatchingObject(mimeTypes))
                found = true;
        }
        return found;
    }

    /**
     * Saves the display row first. For each program it then reloads the partitions and copies the
     * display's show size and rotation types when either differs, saving them through
     * updateProgram. It also resizes each program to the display's width and height. After that
     * the calling thread blocks until everything is idle.
     */
    public void syncPrograms() {
        saveDisplayToDb();
        for(int i = 0; i < programs.size(); i++) {
            ProgramPartition programpartition = (ProgramPartition)programs.get(i);
            programpartition.reloadPartitions(true);
            ProgramModel programmodel = programpartition.getProgramModel();
            if(programmodel.getShowSizeType() != displayModel.getShowSizeType()
                    || programmodel.getShowRotationType() != displayModel.getShowRotationType()) {
                programmodel.setShowSizeType(displayModel.getShowSizeType());
                programmodel.setShowRotationType(displayModel.getShowRotationType());
                programpartition.updateProgram();
            }
            programpartition.setSize(displayModel.getWidth(), displayModel.getHeight());
        }

        // wait until all programs, partitions and objects are idle
        boolean busy=false;
        try {
            Thread.sleep(100L);
            // Each pass starts with busy false. A non-idle program or partition, or an object that
            // is not stopped, sets it to true. The loop then sleeps 200 ms and rescans from the
            // first program, with no limit on the number of passes.
            do
            {
                busy = false;
                for(int j = 0; j < programs.size(); j++) {
                    ProgramPartition program = (ProgramPartition)programs.get(j);
                    // One busy item is enough. The breaks only leave the inner loops, and busy
                    // being true forces another full pass.
                    if(!program.isThreadIdle()) {
                        busy = true;
                        break;
                    }
                    Iterator<Partition> iterator = program.getPartitions().iterator();
                    do {
                        if(!iterator.hasNext())
                            break;
                        Partition partition = iterator.next();
                        if(!partition.isThreadIdle()) {
                            busy = true;
                            break;
                        }
                        Iterator<FkObject> objectIterator= partition.getObjects().iterator();
                        do {
                            if(!objectIterator.hasNext())
                                break;
                            FkObject fkobject = objectIterator.next();
                            if(!fkobject.isStopped()) {
                                busy = true;
                                break;
                            }
                        } while(true);
                    }
                    while(true);
                }

                if(busy) {
                    Thread.sleep(200L);
                }
            } while(busy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Wraps updateDisplay in its own transaction. Its boolean is dropped, so an update that
     * touched zero rows still commits and nothing reports it.
     */
    public void saveDisplayToDb() {
        DatabaseManager databasemanager = null;
        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            databasemanager.beginTransaction();
            updateDisplay(databasemanager.getDatabase());
            databasemanager.setTransactionSuccessful();
        } catch (Exception exception) {
            String msg = "updateDisplayDb:" + exception.getStackTrace();
            Logger.logInfo(msg);
        } finally {
            if(databasemanager != null) {
                databasemanager.endTransaction();
                databasemanager.close();
            }
        }
    }

    public boolean updateDisplay(SQLiteDatabase sqlitedatabase) {
        DisplayDao displaydao = new DisplayDao(sqlitedatabase);
        long rows = displaydao.update(displayModel);
        boolean updated;
        // Counts as updated only when DisplayDao.update reports more than zero rows.
        if(rows > 0L)
            updated = true;
        else
            updated = false;
        return updated;
    }

    /**
     * Reads the display by ID at once. The field resets before it are overwritten, so the object
     * ends with an empty program list and whatever loadDisplay found.
     */
    public DisplayManager2(Context context, String displayId) {
        this.context = null;
        programs = null;
        displayModel = null;
        cachedProgram = null;
        programs = new ArrayList();
        this.context = context;
        loadDisplay(displayId);
    }

    /**
     * Uses the given model without reading the database. The program list stays empty until
     * loadPrograms or reloadPrograms runs.
     */
    public DisplayManager2(Context context, DisplayModel displaymodel) {
        this.context = null;
        programs = null;
        displayModel = null;
        cachedProgram = null;
        this.context = context;
        programs = new ArrayList();
        displayModel = displaymodel;
    }
}
