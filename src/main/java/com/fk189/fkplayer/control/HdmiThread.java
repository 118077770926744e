/*
 * Worker that renders an HDMI-in item's content to a single bitmap and then records the change in
 * the database. run calls execute, which renders only when the display mode asks for it and then,
 * inside one transaction, flags the display and partition rows for re-creation and writes the
 * model through HdmiIn.insert. Whatever happens, it ends with stopped and finished set to true.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.HdmiInContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class HdmiThread extends FkObjectThread {
    private HdmiIn hdmiIn;
    private String bitmapDir = "";

    public HdmiThread(HdmiIn hdmiIn) {
        super(hdmiIn);
        this.hdmiIn = hdmiIn;
    }

    /**
     * Produces <dataDir>/bitmap/<objectID>_0.png, the file HdmiIn.draw reads. The source is the
     * bundled asset when no content is stored or the default media is in use, a frame from the
     * file when fileType is 0, and the decoded file otherwise.
     */
    private void generateBitmap() {
        this.bitmapDir = this.hdmiIn.getBitmapDir("");
        // The old bitmap is deleted first, so an early return leaves no stale frame for draw to
        // show.
        FileHelper.deleteRecursively(new File(this.bitmapDir));
        if (this.stopped) {
            return;
        }
        Bitmap bitmap = null;
        ContentModel content = null;
        String fileContent = this.hdmiIn.getHdmiInModel().getFileContent();
        // No stored content switches the model to default media and writes the placeholder entry
        // before its cover asset is loaded.
        if (fileContent.equals("")) {
            this.hdmiIn.getHdmiInModel().setDefaultMedia(true);
            this.hdmiIn.setDefaultContent();
            bitmap = BitmapUtils2.loadAssetBitmap(this.hdmiIn.getContext().getAssets(), this.hdmiIn.getContent().getCover());
        } else {
            List<HdmiInContentModel> contentList = (List) new Gson().fromJson(fileContent, new TypeToken<List<HdmiInContentModel>>() {
            }.getType());
            if (contentList == null || contentList.size() == 0) {
                return;
            }
            content = contentList.get(0);
            if (content == null) {
                return;
            }
            if (this.stopped) {
                return;
            } else if (this.hdmiIn.getHdmiInModel().getDefaultMedia()) {
                bitmap = BitmapUtils2.loadAssetBitmap(this.hdmiIn.getContext().getAssets(), content.getCover());
            } else if (content.getFileType() == 0) {
                bitmap = BitmapUtils2.getVideoFrame(content.getPath(), this.hdmiIn.getContext());
            } else {
                bitmap = BitmapUtils2.decodeIfExists(content.getPath());
            }
        }
        String filePrefix = this.hdmiIn.getFilePrefix("", -1);
        if (this.stopped) {
            return;
        }
        // A scale value of 1 resizes to the model's size first; fitInto then applies the rotation
        // and the scale mode in every case.
        if (this.hdmiIn.getHdmiInModel().getScale() == 1) {
            bitmap = BitmapUtils2.scaleToSize(bitmap, this.hdmiIn.getHdmiInModel().getWidth(), this.hdmiIn.getHdmiInModel().getHeight());
        }
        if (this.stopped) {
            return;
        }
        bitmap = BitmapUtils2.fitInto(bitmap, this.hdmiIn.getHdmiInModel().getWidth(), this.hdmiIn.getHdmiInModel().getHeight(), this.hdmiIn.getHdmiInModel().getRotate(), this.hdmiIn.getHdmiInModel().getScale());
        if (!this.stopped) {
            BitmapUtils.saveBitmap(this.bitmapDir, bitmap, filePrefix, 0);
        }
    }

    /**
     * Copies the model size into the frame fields, renders when needed, then updates the database;
     * all exceptions are only logged.
     */
    private void execute() {
        DatabaseManager databaseManager = null;
        try {
            this.frameHeight = this.hdmiIn.getHdmiInModel().getHeight();
            this.frameWidth = this.hdmiIn.getHdmiInModel().getWidth();
            // Tests bit value 2 of the display mode: mode 3 gives 3 & 2 = 2 and renders, while
            // mode 1 gives 0 and skips straight to the database step.
            if ((this.hdmiIn.getDisplayMode() & 2) == 2) {
                generateBitmap();
            }
            if (!this.stopped) {
                databaseManager = DatabaseManager.getInstance();
                databaseManager.open(this.hdmiIn.getContext());
                // Groups the re-create flags and the model write into one transaction.
                databaseManager.beginTransaction();
                DisplayDao displayDao = new DisplayDao(databaseManager.getDatabase());
                displayDao.updateReCreate(new String[]{"1", this.hdmiIn.getHdmiInModel().getDisplayID()});
                PartitionDao partitionDao = new PartitionDao(databaseManager.getDatabase());
                partitionDao.updateReCreate(new String[]{"1", this.hdmiIn.getHdmiInModel().getDisplayID(), this.hdmiIn.getHdmiInModel().getProgramID(), this.hdmiIn.getHdmiInModel().getProgramID(), "0"});
                new PartitionDao(databaseManager.getDatabase()).updateReCreate(new String[]{"1", this.hdmiIn.getHdmiInModel().getDisplayID(), this.hdmiIn.getHdmiInModel().getProgramID(), this.hdmiIn.getHdmiInModel().getPartitionID(), "1"});
                // The model is marked for re-creation before it is written, so the stored row
                // carries the flag.
                this.hdmiIn.getHdmiInModel().setReCreate(true);
                if (!this.stopped) {
                    this.hdmiIn.insert(databaseManager.getDatabase());
                    if (!this.stopped) {
                        // Marked successful only if no stop arrived, so a stopped run ends the
                        // transaction without committing it.
                        databaseManager.setTransactionSuccessful();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
        } finally {
            // Ends the transaction and closes the manager even after an exception.
            if (databaseManager != null) {
                databaseManager.endTransaction();
                databaseManager.close();
            }
            // Set last and unconditionally, so HdmiIn.isStopped and isFinished report true once
            // the work has ended, whether or not it succeeded.
            this.stopped = true;
            this.finished = true;
        }
    }

    @Override
    public void run() {
        execute();
    }
}
