/*
 * Runs in the background to refresh a web page element's stored output. When the owner's display
 * mode has the bit of value 2 set, it replaces the owner's bitmap directory with the bundled
 * default image, scaled to the model's size. It then flags the display row and two partition rows
 * for re-creation and re-inserts the owner's records, all in one transaction. The `stopped` flag
 * is polled between steps, so a stop request abandons the remaining work. Every path ends with
 * both `stopped` and `finished` set, which is what the owner's isFinished and isStopped report.
 */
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

public class HtmlSnapshotThread extends FkObjectThread {
    private WebPageObject owner;
    private String pagePath = "";

    public HtmlSnapshotThread(WebPageObject owner) {
        super(owner);
        this.owner = owner;
    }

    private void renderDefaultSnapshot() {
        // An empty subfolder name gives the owner's base bitmap directory. Deleting it first drops
        // earlier frames, so only the default image is left.
        pagePath = owner.getBitmapDir("");
        File dir = new File(pagePath);
        FileHelper.deleteRecursively(dir);
        // Each slow step is followed by a stop check, so a stop request exits before the next file
        // operation.
        if (this.stopped)
            return;
        AssetManager am = owner.getContext().getAssets();
        Bitmap bmp = BitmapUtils2.loadAssetBitmap(am, "uires/html/default.png");
        String prefix = owner.getFilePrefix("", -1);
        if (this.stopped)
            return;
        // The image is scaled to the model's width and height, the same area WebPageObject.draw
        // paints when it has no live snapshot.
        Bitmap adjustedBmp = BitmapUtils2.scaleToSize(bmp, owner.getModel5().getWidth(), owner.getModel5().getHeight());
        if (this.stopped)
            return;
        // The image is saved as frame 0 under the `getFilePrefix("", -1)` prefix, the same
        // directory, prefix and index that WebPageObject.draw loads.
        BitmapUtils.saveBitmap(pagePath, adjustedBmp, prefix, 0);
    }

    private void updateRecords() {
        DatabaseManager manager = null;
        try {
            // The frame size is recorded on the inherited fields before any rendering or database
            // work.
            frameHeight = owner.getModel5().getHeight();
            frameWidth = owner.getModel5().getWidth();
            if ((owner.getDisplayMode() & 2) == 2) {
                renderDefaultSnapshot();
            }
            if (this.stopped)
                return;
            manager = DatabaseManager.getInstance();
            manager.open(owner.getContext());
            manager.beginTransaction();
            // The three updateReCreate calls take positional string arrays. One flags the display
            // row. The other two flag partition rows: one keyed by the program ID twice with "0",
            // one keyed by the partition ID with "1". All three share the transaction with the
            // insert below.
            new DisplayDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel5().getDisplayID()});
            new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel5().getDisplayID(), owner.getModel5().getProgramID(), owner.getModel5().getProgramID(), "0"});
            new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel5().getDisplayID(), owner.getModel5().getProgramID(), owner.getModel5().getPartitionID(), "1"});
            owner.getModel5().setReCreate(true);
            if (this.stopped)
                return;
            owner.insert(manager.getDatabase());
            if (this.stopped)
                return;
            // This is reached only if no stop arrived. An early return skips it, and the finally
            // block still ends the transaction without marking it successful.
            manager.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are only logged; the caller can observe nothing but the finished flag.
            Logger.logInfo(e.getMessage());
        } finally {
            if (manager != null) {
                manager.endTransaction();
                manager.close();
            }
            // These flags are set in finally, so isFinished turns true after a normal end, an
            // early return or an exception.
            this.stopped = true;
            this.finished = true;
        }
    }

    @Override
    public void run() {
        updateRecords();
    }
}
