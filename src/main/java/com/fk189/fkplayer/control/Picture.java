/*
 * Represents an image item in a display partition, built on the text object so that its frames are
 * shown through the base class's text-effect drawing. The image list is stored as JSON in the
 * model's file content and parsed lazily into a cache, from which the selected entry is found.
 * start hands rendering to a PictureThread that saves one bitmap per entry. Database rows go
 * through the base class first and then through PictureDao.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.PictureDao;
import app.util.FileHelper;
import app.util.StringUtils;

import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.PictureModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Picture extends TextObject
{
    /**
     * Same model object as the one given to the base class, kept with its concrete type.
     */
    private PictureModel pictureModel;
    /**
     * Null until start; while it is null, isFinished and isStopped return true.
     */
    private PictureThread thread = null;

    //内容缓存
    private List contentList = null;

    public Picture(Context context, PictureModel model)
    {
        super(context, model);

        pictureModel = model;
    }

    @Override
    public boolean insert(SQLiteDatabase db)
    {
        // 父类记录
        if (!super.insert(db)) {
            return false;
        }

        // 本类记录
        PictureDao pictureDao = new PictureDao(db);

        return pictureDao.update(pictureModel) > 0;
    }

    public PictureModel getModel4()
    {
        return pictureModel;
    }

    public List<ContentModel> getContentList()
    {
        if (contentList == null || contentList.size() == 0) {
            if (StringUtils.isNullOrEmpty(pictureModel.getFileContent())) {
                return new ArrayList<ContentModel>();
            } else {
                contentList = new Gson().<List<ContentModel>>fromJson(pictureModel.getFileContent(), new TypeToken<List<ContentModel>>() {}.getType());
            }
        }

        return contentList;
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
                if (((ContentModel)contentList.get(i)).getSelected()) {
                    if (FileHelper.pathExists(((ContentModel)contentList.get(i)).getPath())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            if (selectedIndex == -1) {
                // 找不到Selected
                for (i = 0; i < contentList.size(); i++) {
                    if (FileHelper.pathExists(((ContentModel)contentList.get(i)).getPath())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            return selectedIndex;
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
                    ((ContentModel)contentList.get(i)).setSelected(true);
                } else {
                    ((ContentModel)contentList.get(i)).setSelected(false);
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
        PictureDao pictureDao = new PictureDao(db);

        return pictureDao.insert(pictureModel) > 0;
    }

    @Override
    public byte getState()
    {
        String fileContent = pictureModel.getFileContent();

        if (StringUtils.isNullOrEmpty(fileContent)) {
            return 2;
        }

        List siList = getContentList();

        for (int i = 0; i < siList.size(); i++) {
            ContentModel si = (ContentModel)siList.get(i);

            if (!FileHelper.pathExists(si.getPath())) {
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
        PictureDao pictureDao = new PictureDao(db);

        return pictureDao.delete(pictureModel) > 0;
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

        int selectedIndex = getSelectedIndex();

        if (selectedIndex == -1) {
            return;
        }

        // The base drawing receives a one-based number, so selected index 0 is passed as 1.
        super.drawTextEffect(selectedIndex + 1,cvs,p,windowOffsetX,windowOffsetY,designMode);
    }


    @Override
    public void start()
    {
        thread = new PictureThread(this);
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
