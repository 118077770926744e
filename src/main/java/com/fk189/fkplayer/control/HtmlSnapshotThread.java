package com.fk189.fkplayer.control;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import java.io.File;

/**
 * Background job that rewrites the stored default picture and marks the display and both partition
 * rows for re-creation.
 */
public class HtmlSnapshotThread extends FkObjectThread {
    private WebPageObject owner5;
    private String pagePath = "";

    public HtmlSnapshotThread(WebPageObject owner) {
        super(owner);
        owner5 = owner;
    }

    private void renderDefaultSnapshot() {
        // Old files are deleted first, so a run stopped midway leaves no stale picture. The stop
        // flag is checked between each costly step.
        pagePath = owner5.getBitmapDir("");
        File dir = new File(pagePath);
        FileHelper.deleteRecursively(dir);
        if (this.stopped)
            return;
        AssetManager am = owner5.getContext().getAssets();
        Bitmap bmp = BitmapUtils2.loadAssetBitmap(am, "uires/html/default.png");
        String prefix = owner5.getFilePrefix("", -1);
        if (this.stopped)
            return;
        Bitmap adjustedBmp = BitmapUtils2.scaleToSize(bmp, owner5.getModel5().getWidth(), owner5.getModel5().getHeight());
        if (this.stopped)
            return;
        // Saved as frame 0 under the same directory and prefix that WebPageObject.draw reads back.
        BitmapUtils.saveBitmap(pagePath, adjustedBmp, prefix, 0);
    }

    private void updateRecords() {
        DatabaseManager manager = null;
        try {
            frameHeight = owner5.getModel5().getHeight();
            frameWidth = owner5.getModel5().getWidth();
            // The default picture is only regenerated when display-mode flag 2 is set.
            if ((owner5.getDisplayMode() & 2) == 2) {
                renderDefaultSnapshot();
            }
            if (this.stopped)
                return;
            manager = DatabaseManager.getInstance();
            manager.open(owner5.getContext());
            manager.beginTransaction();
            new DisplayDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner5.getModel5().getDisplayID()});
            new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner5.getModel5().getDisplayID(), owner5.getModel5().getProgramID(), owner5.getModel5().getProgramID(), "0"});
            new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner5.getModel5().getDisplayID(), owner5.getModel5().getProgramID(), owner5.getModel5().getPartitionID(), "1"});
            owner5.getModel5().setReCreate(true);
            // An early return still runs finally, which ends the transaction without marking it
            // successful, so the updates are rolled back.
            if (this.stopped)
                return;
            owner5.insert(manager.getDatabase());
            if (this.stopped)
                return;
            manager.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
        } finally {
            if (manager != null) {
                manager.endTransaction();
                manager.close();
            }
            // Both flags are set on every exit path: completed, stopped or failed.
            this.stopped = true;
            this.finished = true;
        }
    }

    @Override
    public void run() {
        updateRecords();
    }
}
