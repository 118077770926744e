/*
 * Display object that plays frame-sequence animations: its model holds a JSON list of content
 * items, each with a path, a selected flag, an order number and a frame count. Drawing picks the
 * playable item, loads that item's next PNG frame from the object's bitmap folder and paints it
 * clipped to the object's rectangle. start launches an AnimationThread, which rebuilds those
 * frames and saves the object; isFinished, isStopped and stop relay to that thread. Database
 * insert, update and delete run the base class step first and run the animation table step only if
 * that succeeded.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;

import com.fk189.fkplayer.model.AnimationModel;
import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.AnimationDao;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.StringUtils;

public class Animation extends FkObject {

    private AnimationModel animationModel;

    /**
     * Each start call creates a new one; it stays null until the first start, and while it is null
     * isFinished and isStopped report true.
     */
    private AnimationThread thread = null;

    public Uri imageUri = null;

    /**
     * Sub-frame counter shared by all content items. It resets only when it reaches the current
     * item's frame count, so after switching items it carries on from the previous position if
     * that is still in range.
     */
    private int itemFrame = 0;

    /**
     * Parsed content items from the model's JSON, filled lazily by getContentList or replaced by
     * the worker thread through setContentList.
     */
    private List contentList = null;

    public Animation(Context context, AnimationModel animationModel) {
        super(context, animationModel);
        this.animationModel = animationModel;
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        if (!super.insert(db)) {
            return false;
        }
        AnimationDao dao = new AnimationDao(db);
        long ret = dao.update(animationModel);
        return ret > 0;
    }

    /**
     * frameIndex picks the content item, and itemFrame is a counter that runs across calls and
     * wraps at that item's frame count. Example: object ID "A", orderBy 2 and 3 frames give
     * A_2_0.png, A_2_1.png, A_2_2.png, then A_2_0.png again. Returns null when the file is absent.
     * contentList must already be loaded.
     */
    private Bitmap loadFrame(int frameIndex) {
        Bitmap ret = null;
        // contentList must be non-null here; on the draw path, findPlayableIndex loads it before
        // this runs.
        ContentModel _item = (ContentModel) contentList.get(frameIndex);
        if (_item == null) {
            return null;
        }
        if (itemFrame >= _item.getFrameNumber()) {
            itemFrame = 0;
        }
        String bitmapFile = animationModel.getObjectID() + "_" + _item.getOrderBy() + "_" + (itemFrame) + ".png";
        bitmapFile = getDataDir() + File.separator + "bitmap" + File.separator + bitmapFile;

        ret = BitmapUtils2.decodeIfExists(bitmapFile);

        // The counter advances even when decoding returned null, so the next call asks for the
        // following frame.
        itemFrame++;

        return ret;
    }

    protected void drawFrame(int frameIndex, Canvas vg, Paint paint, int offX, int offY, boolean effectLed) {
        if (effectLed) {
            return;
        }
        Bitmap frameBitmap = loadFrame(frameIndex);
        if (frameBitmap != null) {
            int _width = animationModel.getWidth();
            int _height = animationModel.getHeight();
            // Saving before the clip and restoring after it limit the clip to this object's
            // rectangle, from x+offX to x+offX+width and from y+offY to y+offY+height, so later
            // drawing on the same canvas is not clipped.
            vg.save();
            vg.clipRect(animationModel.getX() + offX, animationModel.getY() + offY, animationModel.getX() + offX + _width, animationModel.getY() + offY + _height);
            // Black pixels are made transparent before drawing, so whatever lies beneath shows
            // through them.
            vg.drawBitmap(BitmapUtils2.makeColorTransparent(frameBitmap, Color.BLACK), animationModel.getX() + offX, animationModel.getY() + offY, paint);
            vg.restore();
        }
    }

    public AnimationModel getAnimationModel() {
        return animationModel;
    }

    public List getContentList() {
        // An empty cached list is parsed again on each call; when the JSON is empty, a new empty
        // list is returned and nothing is cached.
        if (contentList == null || contentList.size() == 0) {
            if (StringUtils.isNullOrEmpty(animationModel.getFileContent())) {
                return new ArrayList<ContentModel>();
            }
            Gson _gson = new Gson();
            contentList = _gson.fromJson(animationModel.getFileContent(), new TypeToken<List<ContentModel>>() {
            }.getType());
        }
        return contentList;
    }

    /**
     * Returns the index of the first selected item whose file exists, otherwise the first item
     * whose file exists, otherwise -1; the size check is what loads the content list.
     */
    public int findPlayableIndex() {
        if (getContentList().size() == 0) {
            return -1;
        }
        int index = -1;
        //寻找被设置被选中的
        for (int _indexInt = 0; _indexInt < contentList.size(); _indexInt++) {
            if (((ContentModel) contentList.get(_indexInt)).getSelected() && FileHelper.pathExists(((ContentModel) contentList.get(_indexInt)).getPath())) {
                index = _indexInt;
                break;
            }
        }
        //如果没有被设置的，则遍历文件
        if (index == -1) {
            for (int _indexInt = 0; _indexInt < contentList.size(); _indexInt++) {
                if (FileHelper.pathExists(((ContentModel) contentList.get(_indexInt)).getPath())) {
                    index = _indexInt;
                    break;
                }
            }
        }
        return index;
    }

    public synchronized void setContentList(List contentList) {
        this.contentList = contentList;
    }

    public void selectIndex(int selectIndex) {
        // An index outside the list clears the selection on every item; a valid index leaves
        // exactly one item selected.
        if (contentList == null || (contentList != null && contentList.size() == 0)) {
            return;
        }
        for (int _indexInt = 0; _indexInt < contentList.size(); _indexInt++) {
            if (_indexInt == selectIndex) {
                ((ContentModel) contentList.get(_indexInt)).setSelected(true);
            } else {
                ((ContentModel) contentList.get(_indexInt)).setSelected(false);
            }
        }
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        if (!super.update(db)) {
            return false;
        }
        AnimationDao dao = new AnimationDao(db);
        long ret = dao.insert(animationModel);
        return ret > 0;
    }

    @Override
    public byte getState() {
        // Returns 2 when the model has no content JSON, 1 as soon as any item's path is missing,
        // and 0 when all paths exist or the parsed list is empty.
        if (StringUtils.isNullOrEmpty(animationModel.getFileContent())) {
            return 2;
        }
        List _items = getContentList();
        for (int _index = 0; _index < _items.size(); _index++) {
            if (!FileHelper.pathExists(((ContentModel) _items.get(_index)).getPath())) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void clearFiles() {
        String dirPath = getDataDir();
        // Removes the object's whole data directory, including the bitmap frames that loadFrame
        // reads.
        FileHelper.deleteRecursively(new File(dirPath));
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        if (!super.delete(db)) {
            return false;
        }
        AnimationDao dao = new AnimationDao(db);
        long ret = dao.delete(animationModel);
        return ret > 0;
    }

    @Override
    public boolean isFinished() {
        if (thread != null) {
            return thread.isFinished();
        }
        return true;
    }

    @Override
    public boolean isStopped() {
        if (thread != null) {
            return thread.isStopped();
        }
        return true;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point canvas, int lumWidth, int lumHeight) {
        super.updateLayout(db, canvas, lumWidth, lumHeight);
        // After the base layout update, the model's image count is passed as the rotation value.
        setRotation(animationModel.getImageNum());
        // A resize flag left set by the base layout is cleared here with no further work.
        if (needsResize) {
            needsResize = false;
        }
    }

    @Override
    public void draw(Canvas vg, Paint paint, int offX, int offY, boolean effectLed) {
        if (effectLed) {
            return;
        }
        // The item is chosen again on every draw, so a change of selection or of file presence
        // takes effect on the next frame; -1 means nothing can be drawn.
        int nFrame = findPlayableIndex();
        if (nFrame == -1) {
            return;
        }
        drawFrame(nFrame, vg, paint, offX, offY, effectLed);
    }

    @Override
    public void start() {
        // Each start makes a new thread; any previous thread is not stopped here.
        thread = new AnimationThread(this);
        thread.setStopped(false);
        thread.start();
    }

    @Override
    public void stop(boolean waitEnd) {
        if (thread != null) {
            try {
                // This only signals the thread. With waitEnd the caller blocks until run returns,
                // and an interrupt while joining is swallowed.
                thread.setStopped(true);
                if (waitEnd) {
                    thread.join();
                }
            } catch (Exception e) {
            }
        }
    }
}
