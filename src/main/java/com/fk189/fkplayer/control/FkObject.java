/*
 * Wraps an FkObjectModel with runtime playback state (display mode, frame index, scale, rotation,
 * active flag) and derives every on-disk location from the model's display, program, partition and
 * object IDs. Persistence calls go through FkObjectDao, and the shown subclass writes its own
 * table only after the base call reports success. Text-effect content is kept on the model as a
 * JSON list of ContentModel and is parsed lazily into a cached list. Subclasses supply drawing,
 * the start/stop lifecycle and the stopped/finished queries.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.FkObjectDao;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FkObject {
    protected boolean needsResize = false;
    protected boolean active = false;

    private boolean enabled = false;
    private boolean dirty = false;

    protected int displayMode = 0;
    protected int frameIndex = 0;
    protected int scale = 1;
    protected int rotation = 1;

    /**
     * Cache of parsed text-effect entries; a worker thread sets it through the synchronized
     * setter, and getTextEffectList refills it from the model's JSON when it is null or empty.
     */
    private List textEffectList = null;

    protected Refreshable callback = null;
    protected Context context;
    private FkObjectModel model;

    private boolean loaded = false;
    private boolean released = false;

    public abstract boolean isStopped();

    public abstract boolean isFinished();

    public FkObject(Context context, FkObjectModel model) {
        this.context = context;
        this.model = model;
    }

    public boolean matches(String mimeTypes) {
        return false;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCallback(Refreshable callback) {
        this.callback = callback;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Turns the text effect on and replaces any existing text-effect content with a one-entry JSON
     * list naming the bundled SCS3.gif asset with type 0, the type that
     * FkObjectThread.processTextEffects hands to EffectFrameWriter.
     */
    protected void initTextEffect() {
        getModel().setTextEffectFlag(true);
        List<ContentModel> list = new ArrayList<>();
        ContentModel content = new ContentModel();
        content.setType(0);
        content.setName("SCS3.gif");
        content.setPath("uires/texteffect" + File.separator + "SCS3.gif");
        content.setCover("uires/texteffect" + File.separator + "SCS3.gif");
        list.add(content);
        this.model.setTextEffectContent(new Gson().toJson(list, new TypeToken<List<ContentModel>>() {
        }.getType()));
    }

    /**
     * Integer division truncates: height 100 with divisor 3 stores 33; a divisor of 0 throws
     * ArithmeticException. setScaledWidth follows the same rule.
     */
    public void setScaledHeight(int originalHeight, int divisor) {
        this.model.setHeight(originalHeight / divisor);
    }

    /** Marks the object as edited since it was loaded. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNeedsResize(boolean needsResize) {
        this.needsResize = needsResize;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public synchronized void setTextEffectList(List textEffectList) {
        this.textEffectList = textEffectList;
    }

    public void setScaledWidth(int originalWidth, int divisor) {
        this.model.setWidth(originalWidth / divisor);
    }

    /**
     * Writes the model through FkObjectDao.update and counts it as success only when the returned
     * row count is above zero; HdmiIn runs its own write only if this returns true.
     */
    public boolean insert(SQLiteDatabase database) {
        return new FkObjectDao(database).update(this.model) > 0;
    }

    /**
     * Returns "" rather than "[]" for a null or empty list, so stored content stays empty and
     * isNullOrEmpty checks treat it as absent.
     */
    public String toJson(List contents) {
        if (contents == null || contents.size() == 0) {
            return "";
        }
        return new Gson().toJson(contents, new TypeToken<List<ContentModel>>() {
        }.getType());
    }

    /**
     * Same success rule as insert, but routed through FkObjectDao.insert.
     */
    public boolean update(SQLiteDatabase database) {
        return new FkObjectDao(database).insert(this.model) > 0;
    }

    /**
     * Base objects always report state 0; HdmiIn overrides this with checks on its content.
     */
    public byte getState() {
        return 0;
    }

    /**
     * Removes the whole data directory, including every bitmap subdirectory that the worker
     * threads fill.
     */
    public void clearFiles() {
        FileHelper.deleteRecursively(new File(getDataDir()));
    }

    public boolean delete(SQLiteDatabase database) {
        return new FkObjectDao(database).delete(this.model) > 0;
    }

    /**
     * For bitmapDirectory "texteffect", object ID 42 and frame 3, this decodes
     * <dataDir>/texteffect/42_3.png, the same naming that FkObjectThread uses when it saves
     * frames.
     */
    protected Bitmap loadBitmap(String bitmapDirectory, int frameIndex) {
        return BitmapUtils2.decodeIfExists(getDataDir() + File.separator + bitmapDirectory + File.separator + this.model.getObjectID() + "_" + frameIndex + ".png");
    }

    public int getRotation() {
        return this.rotation;
    }

    public Refreshable getCallback() {
        return this.callback;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public Context getContext() {
        return this.context;
    }

    public FkObjectModel getModel() {
        return this.model;
    }

    public int scaleHeight(int factor) {
        return this.model.getHeight() * factor;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * "" gives <dataDir>/bitmap, while "texteffect" gives <dataDir>/texteffect/bitmap; the worker
     * threads clear and refill these directories.
     */
    public String getBitmapDir(String subDirectory) {
        if (subDirectory.equals("")) {
            return getDataDir() + File.separator + "bitmap";
        }
        return getDataDir() + File.separator + subDirectory + File.separator + "bitmap";
    }

    /**
     * With prefix "C", object ID 42 and frame 2 the result is "C42_2_"; passing -1 drops the frame
     * part and gives "C42_".
     */
    public String getFilePrefix(String namePrefix, int frameIndex) {
        if (frameIndex == -1) {
            return namePrefix + this.model.getObjectID() + "_";
        }
        return namePrefix + this.model.getObjectID() + "_" + frameIndex + "_";
    }

    public int getScale() {
        return this.scale;
    }

    /**
     * Parses lazily, and parses again whenever the cached list is null or empty, so an empty list
     * is never kept; the result can still be null if Gson finds nothing in the stored content.
     */
    public List getTextEffectList() {
        List list = this.textEffectList;
        if (list == null || list.size() == 0) {
            this.textEffectList = (List) new Gson().fromJson(this.model.getTextEffectContent(), new TypeToken<List<ContentModel>>() {
            }.getType());
        }
        return this.textEffectList;
    }

    public int scaleWidth(int factor) {
        return this.model.getWidth() * factor;
    }

    /**
     * Layout is <filesDir>/<displayID>/<programID>/<partitionID>/<objectID>, so each object has
     * its own directory, and clearFiles deletes exactly that directory.
     */
    public String getDataDir() {
        return this.context.getFilesDir().getAbsolutePath() + File.separator + this.model.getDisplayID() + File.separator + this.model.getProgramID() + File.separator + this.model.getPartitionID() + File.separator + this.model.getObjectID();
    }

    /**
     * Applies only while needsResize is set: the model takes the new width and height and is
     * positioned from point. The flag is left unchanged here; HdmiIn clears it after calling this
     * method.
     */
    public void updateLayout(SQLiteDatabase database, Point point, int width, int height) {
        if (this.needsResize) {
            this.model.setWidth(width);
            this.model.setHeight(height);
            this.model.setX(point.x + (width - this.model.getWidth()));
            this.model.setY(point.y);
        }
    }

    public abstract void draw(Canvas canvas, Paint paint, int xOffset, int yOffset, boolean disposed);

    public abstract void start();

    public abstract void stop(boolean block);
}
