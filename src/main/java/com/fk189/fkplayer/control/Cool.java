/*
 * A display object that plays prebuilt frame images in sequence. A list of content items is parsed
 * lazily from the model's JSON, each with an order value and a frame count. Each draw loads the
 * next PNG named from the item's file prefix and frame index, moving to the next item after its
 * frame count and wrapping to the first. When text-effect content is set, a texture from the
 * texteffect folder is masked by the frame before drawing. Database methods call the superclass
 * first and then CoolDao, and start and stop manage a CoolThread.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.CoolDao;
import app.database.FontDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.CoolModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class Cool extends TextObject {

    private CoolThread coolThread = null;

    private CoolModel coolModel;

    // content models parsed from the cool content
    private List contentList = null;

    // frame index
    private int itemFrame = 0;
    /**
     * The current item index and the frame within that item. Together they determine which file is
     * loaded next, and they persist across draws.
     */
    private int contentIndex = 0;


    public Cool(Context context, CoolModel coolModel) {
        super(context, coolModel);
        this.coolModel = coolModel;
    }

    /**
     * With two items of 3 and 2 frames, successive calls load item 0 frames 0,1,2, then item 1
     * frames 0,1, then wrap to item 0. A missing file returns null and resets the frame to 0
     * without moving to the next item. contentList must be non-empty, because index 0 is read even
     * after wrapping.
     */
    private Bitmap nextFrameBitmap() {
        Bitmap bitmap = null;

        if (contentIndex >= contentList.size()) {
            contentIndex = 0;
        }

        ContentModel contentModel = (ContentModel) contentList.get(contentIndex);
        String fileName = getFilePrefix("", contentModel.getOrderBy()) + itemFrame + ".png";

        bitmap = BitmapUtils2.decodeIfExists(getBitmapDir("") + File.separator + fileName);

        if (bitmap != null) {
            itemFrame++;
            if (itemFrame >= contentModel.getFrameNumber()) {
                contentIndex++;
                itemFrame = 0;
            }
        } else {
            itemFrame = 0;
        }

        return bitmap;
    }

    @Override
    public boolean insert(SQLiteDatabase db) {

        // Returns false when the superclass step fails or when CoolDao reports no affected rows.
        if (!super.insert(db))
            return false;

        CoolDao coolDao = new CoolDao(db);
        if (coolDao.update(coolModel) <= 0)
            return false;

        return true;
    }

    /**
     * 绘制对象
     **/
    @Override
    public void draw(Canvas canvas, Paint paint, int xAdjust, int yAdjust, boolean isTrial) {

        // Trial draws render nothing and do not advance the frame position.
        if (isTrial)
            return;

        // Parses the content list only when it is still null. Otherwise the existing list is kept.
        contentList = getContentList();

        // 绘制当前帧内容
        drawFrame(canvas, paint, xAdjust, yAdjust, isTrial);

    }

    /**
     * 绘制帧
     **/
    public void drawFrame(Canvas canvas, Paint paint, int xAdjust, int yAdjust, boolean isTrial) {

        if (isTrial)
            return;

        // Each call consumes one frame, so the playback rate follows how often drawFrame is
        // called.
        Bitmap sourceBitmap = nextFrameBitmap();

        // display valid frame
        if (sourceBitmap != null) {

            // Apply text effect
            if (!coolModel.getTextEffectContent().isEmpty()) {
                Bitmap textureBitmap;
                // The texture is loaded again on every frame and recycled after use. If no texture
                // file exists, nothing is drawn for that frame.
                textureBitmap = BitmapUtils.loadBitmapFile(getBitmapDir("texteffect"), getFilePrefix("C", 0), 0, 1);

                if (textureBitmap != null) {
                    Bitmap maskedBitmap = BitmapUtils2.applyMask(textureBitmap, sourceBitmap);
                    if (maskedBitmap != null) {
                        canvas.drawBitmap(maskedBitmap, coolModel.getX() + xAdjust, coolModel.getY() + yAdjust, paint);
                    }
                    textureBitmap.recycle();
                }
            } else {

                canvas.drawBitmap(sourceBitmap, coolModel.getX() + xAdjust, coolModel.getY() + yAdjust, paint);
            }
        }
    }

    /** Folder of the prebuilt per-character bitmaps (objectID_index.png) used when the model says it has them. */
    public String getMetaDir() {
        return getDataDir() + File.separator + "meta";
    }

    public CoolModel getCoolModel() {
        return coolModel;
    }

    public List getContentList() {
        if (contentList == null) {
            Gson gson = new Gson();
            contentList = gson.fromJson(coolModel.getCoolContent(), new TypeToken<List<ContentModel>>() {}.getType());
        }
        return contentList;
    }

    public synchronized void setContentList(List contentList) {
        this.contentList = contentList;
    }

    /**
     * 更新文本对象数据库
     **/
    @Override
    public boolean update(SQLiteDatabase db) {

        if (!super.update(db))
            return false;

        CoolDao coolDao = new CoolDao(db);
        if (coolDao.insert(coolModel) <= 0)
            return false;

        return true;
    }

    /**
     * 清除文本对象的数据文件
     **/
    @Override
    public void clearFiles() {
        String dirPath = getDataDir();

        FileHelper.deleteRecursively(new File(dirPath));
    }

    /**
     * 删除文本对象
     **/
    @Override
    public boolean delete(SQLiteDatabase db) {

        if (!super.delete(db))
            return false;

        CoolDao coolDao = new CoolDao(db);
        if (coolDao.remove(coolModel) <= 0)
            return false;

        return true;
    }


    /**
     * 停止
     **/
    @Override
    public void stop(boolean waitDead) {

        // stop thread
        if (coolThread != null) {
            // Exceptions from join are swallowed, so a call with waitDead set can return before
            // the thread ends.
            try {
                coolThread.setStopped(true);
                if (waitDead)
                    coolThread.join();
            } catch (Exception rre) {
            }
        }
    }

    /**
     * 开始
     **/
    @Override
    public void start() {
        // initialize thread
        coolThread = new CoolThread(this);

        // start thread
        coolThread.setStopped(false);
        // Each start builds a new thread, since a Java Thread cannot be started twice.
        coolThread.start();
    }

    /**
     * 线程是否停止
     **/
    @Override
    public boolean isStopped() {
        // With no thread created yet, the object reports itself as stopped and finished.
        if (coolThread != null)
            return coolThread.isStopped();
        return true;
    }

    /**
     * 线程是否结束
     **/
    @Override
    public boolean isFinished() {
        if (coolThread != null)
            return coolThread.isFinished();
        return true;
    }

    /**
     * 根据矩形框，调整对象尺寸位置
     **/
    @Override
    public void updateLayout(SQLiteDatabase db, Point size, int xAdjust, int yAdjust) {

        super.updateLayout(db, size, xAdjust, yAdjust);

        // 载入字体
        FontDao fontDao = new FontDao(db);
        this.font = fontDao.findById(coolModel.getFontID());
        // The context must be an Activity whose application is FkPlayerApp, or these casts throw.
        this.setTypeface(((FkPlayerApp) ((Activity) context).getApplication()).getTypeface(context, this.font));

        // 旋转角度
        setRotation(coolModel.getImageNum());

        // 速度设为6，停留时间设为0
        if (needsResize) {
            // The speed and stop time defaults are applied once, after which needsResize is
            // cleared so later layouts keep user values.
            coolModel.setInSpeedValue((byte) 6);
            coolModel.setStopTime(0);
            needsResize = false;
        }

    }
}
