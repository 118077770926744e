/*
 * Background worker for a Movie. When display-mode bit 2 is set, it grabs one frame from each
 * video entry, crops and scales it, fits it to the movie's size, and saves it as an indexed
 * bitmap. It then flags the display and its partitions for re-creation and rewrites the movie
 * record inside one database transaction. The stopped flag is checked between steps so that stop
 * can cut the work short. stopped and finished are both set when process ends, however it ends.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;

import com.fk189.fkplayer.model.MovieContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class MovieThread extends FkObjectThread
{
    private Movie movie;
    /**
     * Bitmap directory, assigned by renderContent; it stays empty when rendering is skipped.
     */
    private String outputPath = "";

    public MovieThread(Movie object) {
        super(object);

        movie = object;
    }

    private void renderContent()
    {
        // 删除可能存在的旧文件
        outputPath = movie.getBitmapDir("");
        // Old frames are cleared first, so a list that has shrunk leaves no stale files at higher
        // indexes.
        FileHelper.deleteRecursively(new File(outputPath));

        //准备进行图片处理

        if (stopped) {
            return;
        }

        String fileContent = movie.getModel3().getFileContent();

        if (fileContent.equals(""))
            return;

        if (stopped) {
            return;
        }

        // Parses the model's stored JSON rather than Movie's cache, so index i is the entry's
        // position in the saved list.
        List<MovieContentModel> mpList = new Gson()
                .<List<MovieContentModel>>fromJson(fileContent,
                                new TypeToken<List<MovieContentModel>>() {}.getType());

        if (mpList == null || mpList.size() == 0) {
            return;
        }

        for (int i = 0; i < mpList.size(); i++) {
            if (stopped) {
                return;
            }

            MovieContentModel mpi = mpList.get(i);

            String prefix = movie.getFilePrefix("", -1);

            // 渲染
            Bitmap bmp = BitmapUtils2.getVideoFrame(mpi.getPath(),movie.getContext());

            if (mpi.getCropAreaFlag()) {
                // The crop rectangle is built from position and size; for example, cropX 10, cropY
                // 20, width 100 and height 50 give Rect(10, 20, 110, 70).
                bmp = BitmapUtils2.crop(bmp, new Rect(mpi.getCropX(), mpi.getCropY(), mpi.getCropX() + mpi.getCropWidth(), mpi.getCropY() + mpi.getCropHeight()));
            }

            if (stopped) {
                return;
            }

            // Scale mode 1 stretches the frame to the movie's width and height; fitInto then
            // receives the rotation and scale mode for every entry.
            if (mpi.getScale() == 1) {
                bmp = BitmapUtils2.scaleToSize(bmp, movie.getModel3().getWidth(), movie.getModel3().getHeight());
            }

            if (stopped) {
                return;
            }

            bmp = BitmapUtils2.fitInto(bmp, movie.getModel3().getWidth(), movie.getModel3().getHeight(), mpi.getRotate(), mpi.getScale());
            if (stopped) {
                return;
            }

            if (stopped) {
                return;
            }

            // Saved under index i, which Movie.draw loads using the selected entry's index.
            BitmapUtils.saveBitmap(outputPath, bmp, prefix, i);
        }
    }

    private void process()
    {
        // 记录错误消息
        String msg = "";

        DatabaseManager openHelper = null;

        try {
            // 在这里准备数据
            frameHeight = movie.getModel3().getHeight();
            frameWidth = movie.getModel3().getWidth();

            // 渲染内容
            if ((movie.getDisplayMode() & 2) == 2) {
                // Rendering runs only when display-mode bit 2 is set; for example, mode 3 renders
                // and mode 1 does not.
                renderContent();
            }

            if (stopped) {
                return;
            }

            openHelper = DatabaseManager.getInstance();
            openHelper.open(movie.getContext());

            // 开始事务
            openHelper.beginTransaction();

            DisplayDao displayDao = new DisplayDao(openHelper.getDatabase());
            displayDao.updateReCreate(new String[] { "1", movie.getModel3().getDisplayID() });

            PartitionDao partitionDao = new PartitionDao(openHelper.getDatabase());
            // Both partition calls pass the display and program IDs; the first passes the program
            // ID again with a trailing "0", and the second passes the partition ID with a trailing
            // "1".
            partitionDao.updateReCreate(new String[] { "1", movie.getModel3().getDisplayID(), movie.getModel3().getProgramID(), movie.getModel3().getProgramID(), "0" });
            partitionDao.updateReCreate(new String[] { "1", movie.getModel3().getDisplayID(), movie.getModel3().getProgramID(), movie.getModel3().getPartitionID(), "1" });
            // Set on the model before insert so that the rewritten record carries the flag.
            movie.getModel3().setReCreate(true);

            if (stopped) {
                return;
            }

            // 更新列表
            movie.insert(openHelper.getDatabase());

            if (stopped) {
                return;
            }

            openHelper.setTransactionSuccessful();
        } catch (Exception ex) {
            // Errors are only logged; the thread still ends as stopped and finished.
            msg = ex.getMessage();

            Logger.logInfo(msg);
        } finally {
            if (openHelper != null) {
                openHelper.endTransaction();
                openHelper.close();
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
