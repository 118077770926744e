/*
 * Worker thread that prepares an Animation for display and saves it. run makes a single pass: it
 * may rebuild the frame bitmaps from the model's content JSON, then, in one database transaction,
 * flags the display and partitions for re-creation and stores the animation. The inherited stopped
 * flag is checked between steps so a stop request cuts the pass short, and an incomplete pass
 * removes the bitmap folder. The finished and stopped flags set at the end are what the Animation
 * polls.
 */
package com.fk189.fkplayer.control;

import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import app.anim.EffectFrameWriter;
import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.FileHelper;

public class AnimationThread extends FkObjectThread {

    private Animation animation;
    /**
     * Set by createBitmaps to the object's bitmap folder.
     */
    private String bitmapDir = "";
    /**
     * Cancelled through setStopped when one is present.
     */
    private EffectFrameWriter renderTask;

    public AnimationThread(Animation control) {
        super(control);
        this.animation = control;
    }

    private void createBitmaps() {
        //清空原来的图片
        bitmapDir = animation.getDataDir() + File.separator + "bitmap";
        File bitmapFile = new File(bitmapDir);
        // Old frames are removed first so that files from a previous content set cannot be picked
        // up by loadFrame.
        FileHelper.deleteRecursively(bitmapFile);
        if (stopped) {
            return;
        }
        String jsonContent = animation.getAnimationModel().getFileContent();
        // With no content the image count is reset to zero, and updateLayout later passes that
        // value to setRotation.
        if (jsonContent.isEmpty()) {
            animation.getAnimationModel().setImageNum(0);
            File file = new File(bitmapDir);
            FileHelper.deleteRecursively(file);
            return;
        }
        //解析文件
        Gson _gson = new Gson();
        List<ContentModel> list = (List<ContentModel>) _gson.fromJson(jsonContent, new TypeToken<List<ContentModel>>() {
        }.getType());
        boolean modifyContent = false;
        // The parsed list is handed to the Animation before processing, so drawing sees the same
        // item objects that processModel may change.
        animation.setContentList(list);
        if (list == null || list.size() == 0) {
            return;
        }
        for (int _index = 0; _index < list.size(); _index++) {
            if (stopped) {
                return;
            }
            ContentModel _item = list.get(_index);
            // Each item gets a file prefix built from its orderBy. The results are ORed together,
            // so a change reported by any one item is enough to save the JSON again.
            String _fileContent = animation.getFilePrefix("", _item.getOrderBy());
            modifyContent |= processModel(_item, bitmapDir, _fileContent, 0);
        }
        if (modifyContent) {
            // Writes the changed items back into the model, which addToDisplay later passes to the
            // database through insert.
            String _content = _gson.toJson(list, new TypeToken<List<ContentModel>>() {
            }.getType());
            animation.getAnimationModel().setFileContent(_content);
        }
    }

    private void addToDisplay() {
        DatabaseManager dbManager = null;
        // the bitmap folder is kept only when the whole run completes
        boolean completed = false;
        try {
            // The scaled size of one unit is stored in the inherited frame fields before any
            // bitmap work.
            frameHeight = animation.scaleHeight(1);
            frameWidth = animation.scaleWidth(1);
            // Bitmaps are rebuilt only when the bit with value 2 is set in the display mode.
            if ((animation.getDisplayMode() & 2) == 2) {
                createBitmaps();
            }
            if (stopped) {
                return;
            }
            dbManager = DatabaseManager.getInstance();
            dbManager.open(animation.getContext());
            // All database writes below share one transaction; an early return on stop reaches
            // endTransaction without setTransactionSuccessful having been called.
            dbManager.beginTransaction();
            if (stopped) {
                return;
            }
            DisplayDao _displayDao = new DisplayDao(dbManager.getDatabase());
            // Flags the display, the program's root partition and this partition for re-creation;
            // the argument arrays are positional values whose order the DAOs define.
            _displayDao.updateReCreate(new String[]{"1", animation.getAnimationModel().getDisplayID()});
            PartitionDao _pDaoRoot = new PartitionDao(dbManager.getDatabase());
            _pDaoRoot.updateReCreate(new String[]{"1", animation.getAnimationModel().getDisplayID(), animation.getAnimationModel().getProgramID(), animation.getAnimationModel().getProgramID(), "0"});
            PartitionDao _pDao = new PartitionDao(dbManager.getDatabase());
            _pDao.updateReCreate(new String[]{"1", animation.getAnimationModel().getDisplayID(), animation.getAnimationModel().getProgramID(), animation.getAnimationModel().getPartitionID(), "1"});
            //设置上级重建标志
            animation.getAnimationModel().setReCreate(true);
            if (stopped) {
                return;
            }
            animation.insert(dbManager.getDatabase());
            if (stopped) {
                return;
            }
            dbManager.setTransactionSuccessful();
            completed = true;
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----addDisplay:----" + e.getStackTrace());
        } finally {
            if (dbManager != null) {
                dbManager.endTransaction();
                dbManager.close();
            }
            // A pass that did not complete, whether it was stopped or failed, deletes the bitmap
            // folder when bitmaps were in use.
            if (!completed && (animation.getDisplayMode() & 2) == 2) {
                File file = new File(animation.getBitmapDir(""));
                FileHelper.deleteRecursively(file);
            }
            // Both flags are set however the pass ends, and these are what Animation.isFinished
            // and isStopped report.
            stopped = true;
            finished = true;
        }
    }

    @Override
    public void setStopped(boolean stopped) {
        // The base class stores the flag first, and the render task is then given this.stopped
        // rather than the parameter.
        super.setStopped(stopped);
        if (renderTask != null) {
            renderTask.setCancelled(this.stopped);
        }
    }

    @Override
    public void run() {
        // The whole job runs once; afterwards the thread reports stopped and finished.
        addToDisplay();
    }
}
