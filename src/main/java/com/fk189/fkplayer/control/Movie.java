/*
 * Represents a video item on a display partition. It keeps the item's video entries as a JSON
 * string in its model, caches the parsed list, and picks which entry to show. start hands
 * rendering to a MovieThread, which saves one frame bitmap per entry. draw later loads the bitmap
 * whose index matches the selected entry, using the same directory and file prefix. Database rows
 * are written through the base class first and then through MovieDao, and matches can prune
 * matching entries and save the shorter list at once.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.database.DatabaseManager;
import app.database.MovieDao;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.StringUtils;

import com.fk189.fkplayer.model.MovieContentModel;
import com.fk189.fkplayer.model.MovieModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Movie extends FkObject
{
    /**
     * Same object as the model passed to the base class, kept with its concrete type so the movie
     * fields and file content can be read and written.
     */
    private MovieModel movieModel;

    public Uri uri = null;
    /**
     * Set by start; while it is null, isFinished and isStopped both report true.
     */
    private MovieThread thread = null;

    //内容缓存
    private List contentList = null;

    public Movie(Context context, MovieModel model)
    {
        super(context, model);

        movieModel = model;
    }

    @Override
    public boolean matches(String mimeTypes)
    {
        boolean containStream = false;
        List contentTmpList = new ArrayList();

        // A null or empty filter matches nothing and leaves the list untouched.
        if (StringUtils.isNullOrEmpty(mimeTypes)) {
            return false;
        }

        List mpList = getContentList();

        for (int i = 0; i < mpList.size(); i++) {
            MovieContentModel mpModel = (MovieContentModel)mpList.get(i);

            if (FileHelper.pathExists(mpModel.getPath())) {
                String mimeType = FileHelper.getVideoMimeType(mpModel.getPath());

                if (StringUtils.isNullOrEmpty(mimeType)) {
                    contentTmpList.add(mpModel);
                    continue;
                }

                // This is a case-insensitive substring test. For example, mimeTypes
                // "video/MP4,video/avi" matches a file of type "video/mp4".
                if (mimeTypes.toLowerCase().contains(mimeType.toLowerCase())) {
                    containStream = true;
                } else {
                    contentTmpList.add(mpModel);
                }
            }
        }

        if (containStream) {
            // 流对象存在，修改Content的字段
            contentList = contentTmpList;

            // If every entry matched, the list is empty and serializeContent stores an empty
            // string, so getState will then return 2.
            String fileContent = serializeContent(contentTmpList);
            movieModel.setFileContent(fileContent);

            // 更新数据库
            DatabaseManager openHelper = DatabaseManager.getInstance();
            // The database is opened only for this single write and closed right after it.
            openHelper.open(context);

            insert(openHelper.getDatabase());

            openHelper.close();
        }

        return containStream;
    }

    @Override
    public boolean insert(SQLiteDatabase db)
    {
        // 父类记录
        if (!super.insert(db)) {
            return false;
        }

        // 本类记录
        MovieDao movieDao = new MovieDao(db);

        return movieDao.updateRecord(movieModel) > 0;
    }

    public List<MovieContentModel> getContentList()
    {
        if (contentList == null || contentList.size() == 0) {
            if (StringUtils.isNullOrEmpty(movieModel.getFileContent())) {
                return new ArrayList<MovieContentModel>();
            } else {
                contentList = new Gson().<List<MovieContentModel>>fromJson(
                                movieModel.getFileContent(),
                                new TypeToken<List<MovieContentModel>>() {}.getType());
            }
        }

        return contentList;
    }

    public MovieModel getModel3()
    {
        return movieModel;
    }

    /**
     * Reads a video file's pixel width and height from its metadata into Rect(0, 0, width,
     * height). Any failure, such as an unreadable file or a missing value that makes parseInt
     * throw, yields an all-zero Rect.
     */
    public Rect getVideoSize(String file){
        Rect videoSize = new Rect();
        MediaMetadataRetriever retriever = null;
        try{
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int video_width = Integer.parseInt(width);
            int video_height = Integer.parseInt(height);
            videoSize.set(0,0,video_width,video_height);
        }catch (Exception e){
            return videoSize;
        }
        return videoSize;
    }

    public int getSelectedIndex()
    {
        // 得到全部内容列表
        List m_contentList = getContentList();

        if (m_contentList.size() == 0) {
            return -1;
        } else {
            int i, selectedIndex = -1;

            // 找Selected
            for (i = 0; i < contentList.size(); i++) {
                if (((MovieContentModel) contentList.get(i)).getSelected()) {
                    if (FileHelper.pathExists(((MovieContentModel) contentList.get(i)).getPath())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            if (selectedIndex == -1) {
                // 找不到Selected
                for (i = 0; i < contentList.size(); i++) {
                    // Streams count here even without a local file, unlike the first pass, which
                    // requires the path to exist.
                    if (((MovieContentModel) contentList.get(i)).isStream() || FileHelper.pathExists(((MovieContentModel) contentList.get(i)).getPath())) {
                        selectedIndex = i;
                        break;
                    }
                }

                if (selectedIndex != -1) {
                    setSelectedIndex(selectedIndex);
                }
            }

            return selectedIndex;
        }
    }

    public String serializeContent(List ml)
    {
        if (ml == null || ml.size() == 0) {
            return "";
        } else {
            return new Gson().toJson(ml, new TypeToken<List<MovieContentModel>>() {}.getType());
        }
    }

    public synchronized void setContentList(List ml)
    {
        contentList = ml;
    }

    public void setSelectedIndex(int index)
    {
        if (contentList != null && contentList.size() != 0) {
            for (int i = 0; i < contentList.size(); i++) {
                if (i == index) {
                    ((MovieContentModel)contentList.get(i)).setSelected(true);
                } else {
                    ((MovieContentModel)contentList.get(i)).setSelected(false);
                }
            }
        }
    }

    @Override
    public boolean update(SQLiteDatabase db)
    {
        // 父类记录
        if (!super.update(db)) {
            return false;
        }

        // 本类记录
        MovieDao movieDao = new MovieDao(db);

        long result = movieDao.insertRecord(movieModel);
        return result > 0;
    }

    @Override
    public byte getState()
    {
        String fileContent = movieModel.getFileContent();

        if (StringUtils.isNullOrEmpty(fileContent)) {
            return 2;
        }

        List siList = getContentList();

        for (int i = 0; i < siList.size(); i++) {
            MovieContentModel si = (MovieContentModel)siList.get(i);

            if (!si.isStream() && !FileHelper.pathExists(si.getPath())) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void clearFiles()
    {
        String dataPath = getDataDir();
        File dataFolder = new File(dataPath);

        // 清空数据目录
        FileHelper.deleteRecursively(dataFolder);
    }

    @Override
    public boolean delete(SQLiteDatabase db)
    {
        // 父类记录
        if (!super.delete(db)) {
            return false;
        }

        // 本类记录
        MovieDao movieDao = new MovieDao(db);

        long result = movieDao.deleteRecord(movieModel);
        return result > 0;
    }

    @Override
    public boolean isFinished()
    {
        return (thread == null) ? true : thread.isFinished();
    }

    @Override
    public boolean isStopped()
    {
        return (thread == null) ? true : thread.isStopped();
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point offset, int infoWidth, int infoHeight) {
        super.updateLayout(db, offset, infoWidth, infoHeight);

        if (!needsResize) {
            return;
        }

        needsResize = false;
    }

    @Override
    public void draw(Canvas cvs, Paint p, int windowOffsetX, int windowOffsetY, boolean designMode) {
        if (designMode) {
            return;
        }

        // This call can also change the selection flags, because getSelectedIndex marks its
        // fallback entry as selected.
        int selectedIndex = getSelectedIndex();

        if (selectedIndex == -1) {
            return;
        }

        // Uses the same directory and prefix that MovieThread saves to, so frame file i belongs to
        // content entry i.
        Bitmap bmpToDraw = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), selectedIndex, 1);

        if (bmpToDraw == null) {
            return;
        }

        cvs.drawBitmap(bmpToDraw, movieModel.getX() + windowOffsetX, movieModel.getY() + windowOffsetY, p);
    }

    @Override
    public void start()
    {
        thread = new MovieThread(this);
        thread.setStopped(false);
        thread.start();
    }

    @Override
    public void stop(boolean block)
    {
        if (thread != null) {
            try {
                thread.setStopped(true);
                if (block) {
                    thread.join();
                }
            } catch (Exception ex) {}
        }
    }
}
