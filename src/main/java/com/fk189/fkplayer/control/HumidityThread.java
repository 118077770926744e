/*
 * Builds the humidity element's bitmaps in the background, then optionally saves records.
 * Depending on display mode bits, it renders the glyph set and the unit into frames 0 and 1 and
 * the descriptive text into frame 2. It then updates spacing, pads or top-aligns the frames, lays
 * them out vertically, and may render text effects. With bit 1 set, it flags display and partition
 * rows for re-creation and inserts the owner's records in one transaction. If the run does not
 * complete, leftover text-effect files are removed.
 */
package com.fk189.fkplayer.control;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.FileHelper;

import java.io.File;

public class HumidityThread extends TextBitmapThread {
    private HumidityObject owner;

    public HumidityThread(HumidityObject owner) {
        super(owner);
        this.owner = owner;
    }

    private void processHumidity() {
        DatabaseManager manager = null;
        boolean completed = false;

        try {
            // 计算高度
            frameHeight = owner.scaleHeight(1);
            frameWidth = owner.scaleWidth(1);

            if (this.stopped)
                return ;
            // 作为画面
            if ((owner.getDisplayMode() & 0x10) == 16
                    || (owner.getDisplayMode() & 0x20) == 32) {
                initContentPaint();
                deleteFrame("bitmap", 0);
                // Frame 0 holds every character the formatted reading can contain: digits, point,
                // signs, percent and asterisk.
                renderSpacedText("0123456789.+-%*");
                if (this.stopped)
                    return;
                deleteFrame("bitmap", 1);
                renderUnitText("%RH");
                if (this.stopped)
                    return;
            }

            if (this.stopped)
                return;
            // 作为文字描述
            if ((owner.getDisplayMode() & 2) == 2 && owner.getModel6().getTextSelect()) {
                initTextPaint();
                deleteFrame("bitmap", 2);
                if (!owner.getModel6().getTextValue().trim().isEmpty()) {
                    renderTextBitmap();
                }
            }
            if (this.stopped)
                return;

            // Spacing is updated only after all frames are rendered, and before padding or
            // alignment.
            owner.updateSpaceWidth();
            if (this.stopped)
                return;
            // Single-select mode pads the bitmaps; otherwise they are aligned to the top.
            if (owner.getModel6().getSingleSelect()) {
                padBitmaps();
            } else {
                alignBitmapsTop();
            }
            if (this.stopped)
                return;
            layoutVertical();
            if (this.stopped)
                return;
            if ((owner.getDisplayMode() & 8) == 8)
                processTextEffects();
            if (this.stopped)
                return;

            if ((owner.getDisplayMode() & 1) == 1) {
                manager = DatabaseManager.getInstance();
                manager.open(owner.getContext());

                manager.beginTransaction();
                new DisplayDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel6().getDisplayID()});
                new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel6().getDisplayID(), owner.getModel6().getProgramID(), owner.getModel6().getProgramID(), "0"});
                new PartitionDao(manager.getDatabase()).updateReCreate(new String[]{"1", owner.getModel6().getDisplayID(), owner.getModel6().getProgramID(), owner.getModel6().getPartitionID(), "1"});
                owner.getModel6().setReCreate(true);
                if (this.stopped)
                    return;
                owner.insert(manager.getDatabase());
                if (this.stopped)
                    return;
            }
            // The manager is non-null only when the database branch ran. Reaching this line means
            // the insert finished without a stop.
            if (manager != null)
                manager.setTransactionSuccessful();
            if (this.stopped)
                return;
            // This flag is set last, so any early return or exception leaves it false and triggers
            // the cleanup in finally.
            completed = true;
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----HumidityThread:----" + e.getStackTrace());
        } finally {
            if (manager != null) {
                manager.endTransaction();
                manager.close();
            }
            // 中途停止或出错时删除文字特效文件
            if (!completed && (owner.getDisplayMode() & 8) == 8) {
                File dir = new File(owner.getBitmapDir("texteffect"));
                FileHelper.deleteRecursively(dir);
            }
            this.stopped = true;
            this.finished = true;
        }
    }

    @Override
    public void run() {
        processHumidity();
    }
}
