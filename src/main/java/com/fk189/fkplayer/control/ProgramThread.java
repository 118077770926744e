/*
 * Runs one program regeneration on its own thread: it rebuilds the background, foreground and
 * border layers selected by bits 0x80, 0x100 and 0x200 of the task's delay value, then writes the
 * program to the database inside one transaction. The stopped flag is checked between steps. Any
 * early return or exception leaves isOk false, so the finally block deletes the layer files built
 * so far. In every case the finally block closes the database and marks the thread stopped and
 * finished.
 */
package com.fk189.fkplayer.control;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.net.Logger;
import app.util.FileHelper;

import java.io.File;

public class ProgramThread extends PartitionThread {
    private ProgramPartition task;
    public ProgramThread(ProgramPartition task) {
        super(task);
        this.task = task;
    }

    private void generate() {
        boolean isOk = false;
        DatabaseManager manager = null;
        try{
            // Copies the program's size into fields inherited from PartitionThread before any
            // layer is rebuilt.
            this.height = task.getProgramModel().getHeight();
            this.width = task.getProgramModel().getWidth();
            if(this.stopped) return;
            if((task.getDelay() & 0x80) == 0x80)
                regenerateBackground();
            if(this.stopped) return;
            if((task.getDelay() & 0x100) == 0x100)
                regenerateForeground();
            if(this.stopped) return;
            if((task.getDelay() & 0x200) == 0x200)
                regenerateBorder();
            if(this.stopped) return;
            manager = DatabaseManager.getInstance();
            manager.open(task.getContext());
            manager.beginTransaction();
            DisplayDao displayDao = new DisplayDao(manager.getDatabase());
            // The display row is flagged for re-creation in the same transaction as the program
            // insert below.
            displayDao.updateReCreate(new String[]{"1", task.getModel().getDisplayID()});
            if(this.stopped) return;
            Logger.logInfo("----ProgramThread:----");
            task.getProgramModel().setReCreate(true);
            task.insertModel(manager.getDatabase());
            if(this.stopped) return;
            // Only reached when no stop request or exception came first; a return above skips
            // this, so isOk stays false.
            manager.setTransactionSuccessful();
            isOk = true;
        }catch (Exception e){
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----ProgramThread:----" + e.getStackTrace());
        }
        finally {
            // manager is null when failure happened before getInstance, so there is no transaction
            // to end.
            if(manager != null){
                manager.endTransaction();
                manager.close();
            }

            // 未成功完成时删除已生成的文件
            if(!isOk){
                // The same delay bits as above pick the directories to delete, so only layers this
                // run was asked to rebuild are removed.
                if((task.getDelay() & 0x80) == 0x80)
                    FileHelper.deleteRecursively(new File(this.backgroundPath));
                if((task.getDelay() & 0x100) == 0x100)
                    FileHelper.deleteRecursively(new File(this.foregroundPath));
                if((task.getDelay() & 0x200) == 0x200)
                    FileHelper.deleteRecursively(new File(this.borderPath));
            }
            this.stopped = true;
            this.finished = true;
        }
    }

    @Override
    public void run(){
        generate();
    }
}
