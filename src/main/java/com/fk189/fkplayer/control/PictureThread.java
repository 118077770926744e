/*
 * Background worker for a Picture. When display-mode bit 2 is set, it loads each image entry,
 * scales, fits and flips it to the picture's size, and saves it as an indexed bitmap. It then
 * flags the display and partitions for re-creation and rewrites the picture record in one database
 * transaction. Unlike the movie worker, it deletes the rendered bitmaps again unless the whole run
 * completed, so a stopped or failed run leaves none of this run's images behind.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class PictureThread extends FkObjectThread
{
    private Picture picture;
    /**
     * Assigned at the start of renderContent; cleanup in process uses it only under the same
     * display-mode bit that ran renderContent, so it then holds the directory that rendering used.
     */
    private String outputPath = "";

    public PictureThread(Picture object) {
        super(object);

        picture = object;
    }

    private void renderContent()
    {
        // 删除可能存在的旧文件
        outputPath = picture.getBitmapDir("");
        // Old images are removed first, so a list that has shrunk leaves no leftover files at
        // higher indexes.
        FileHelper.deleteRecursively(new File(outputPath));

        //准备进行图片处理

        if (stopped) {
            return;
        }

        String fileContent = picture.getModel4().getFileContent();

        if (fileContent.equals(""))
            return;

        if (stopped) {
            return;
        }

        // Reads the stored JSON rather than Picture's cache, so index i is the entry's position in
        // the saved list.
        List<ContentModel> mpList = new Gson()
                .<List<ContentModel>>fromJson(fileContent,
                        new TypeToken<List<ContentModel>>(){}.getType());

        if (mpList == null || mpList.size() == 0) {
            return;
        }

        for (int i = 0; i < mpList.size(); i++) {
            if (stopped) {
                return;
            }

            ContentModel mpi = mpList.get(i);

            String prefix = picture.getFilePrefix("", -1);

            // 渲染

            if (stopped) {
                return;
            }

            Bitmap bmp = BitmapUtils.loadBitmap(mpi.getPath(), picture.context,2);
            if (stopped) {
                return;
            }

            // Scaling to the target size is applied only for scale mode 1; fitInto then handles
            // rotation and the scale mode for every entry.
            if (mpi.getScale() == 1) {
                bmp = BitmapUtils2.scaleToSize(bmp, picture.getModel4().getWidth(), picture.getModel4().getHeight());
            }

            if (stopped) {
                return;
            }
            //判断适应屏幕的方式
            bmp = BitmapUtils2.fitInto(bmp, picture.getModel4().getWidth(), picture.getModel4().getHeight(), mpi.getRotate(), mpi.getScale());
            if (stopped) {
                return;
            }

            // Flipping comes after fitting, so it applies to the final rotated and sized image.
            bmp = BitmapUtils2.flip(bmp, mpi.getFlip());
            if (stopped) {
                return;
            }

            BitmapUtils.saveBitmap(outputPath, bmp, prefix, i);
        }
    }

    private void process()
    {

        DatabaseManager openHelper = null;
        // 成功完成时保留生成的图片
        boolean completed = false;

        try {
            // 在这里准备数据
            frameHeight = picture.getModel4().getHeight();
            frameWidth = picture.getModel4().getWidth();

            // 渲染内容
            if ((picture.getDisplayMode() & 2) == 2) {
                renderContent();
            }

            if (stopped) {
                return;
            }

            openHelper = DatabaseManager.getInstance();
            openHelper.open(picture.getContext());

            // 开始事务
            openHelper.beginTransaction();

            DisplayDao displayDao = new DisplayDao(openHelper.getDatabase());
            displayDao.updateReCreate(new String[] { "1", picture.getModel4().getDisplayID() });

            PartitionDao partitionDao = new PartitionDao(openHelper.getDatabase());
            partitionDao.updateReCreate(new String[] { "1", picture.getModel4().getDisplayID(), picture.getModel4().getProgramID(), picture.getModel4().getProgramID(), "0" });
            partitionDao.updateReCreate(new String[] { "1", picture.getModel4().getDisplayID(), picture.getModel4().getProgramID(), picture.getModel4().getPartitionID(), "1" });
            picture.getModel4().setReCreate(true);

            if (stopped) {
                return;
            }

            // 更新列表
            picture.insert(openHelper.getDatabase());

            if (stopped) {
                return;
            }

            // completed is set only after the transaction is marked successful, so any early
            // return on stop and any exception count as a failed run.
            openHelper.setTransactionSuccessful();
            completed = true;
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
        } finally {
            if (openHelper != null) {
                openHelper.endTransaction();
                openHelper.close();
            }

            // Deletes this run's images when the run did not complete and rendering had been
            // requested.
            if (!completed && (picture.getDisplayMode() & 2) == 2) {
                FileHelper.deleteRecursively(new File(outputPath));
            }


            // 设定状态
            stopped = true;
            finished = true;
        }
    }

    @Override
    public void run()
    {
        process();
    }
}
