/*
 * FkObject for an HDMI-in item whose single content entry is stored on the model as a one-element
 * JSON list. The rendering is done by an HdmiThread that start() creates; draw only reads the PNG
 * that this thread saved as frame 0. Persistence runs the base FkObjectDao call first and then the
 * matching HdmiInDao call, and it stops at the first failure.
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

import app.database.HdmiInDao;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.StringUtils;

import com.fk189.fkplayer.model.HdmiInContentModel;
import com.fk189.fkplayer.model.HdmiInModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HdmiIn extends FkObject {
    public Uri uri;

    /**
     * The same object passed to the base constructor, kept here with its HdmiInModel type.
     */
    private HdmiInModel model;
    private HdmiInContentModel content;
    private HdmiThread thread;

    public HdmiIn(Context context, HdmiInModel model) {
        super(context, model);
        this.uri = null;
        this.content = null;
        this.thread = null;
        this.model = model;
    }

    @Override
    public boolean insert(SQLiteDatabase database) {
        if (!super.insert(database)) {
            return false;
        }
        return new HdmiInDao(database).update(this.model) > 0;
    }

    public HdmiInModel getHdmiInModel() {
        return this.model;
    }

    /**
     * Returns an empty Rect if the file can't be read or either metadata value fails to parse as
     * an integer; on success it spans (0,0) to the parsed width and height.
     */
    public Rect readVideoSize(String filePath) {
        Rect size = new Rect();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(18);
            String height = retriever.extractMetadata(19);
            size.set(0, 0, Integer.parseInt(width), Integer.parseInt(height));
        } catch (Exception ex) {
        }
        return size;
    }

    /**
     * Parses fileContent only while nothing is cached and keeps the first element. After that, the
     * cached value is returned until setContent replaces it.
     */
    public HdmiInContentModel getContent() {
        if (this.content == null && !StringUtils.isNullOrEmpty(this.model.getFileContent())) {
            List<HdmiInContentModel> contentList = (List) new Gson().fromJson(this.model.getFileContent(), new TypeToken<List<HdmiInContentModel>>() {
            }.getType());
            if (contentList != null && contentList.size() > 0) {
                this.content = contentList.get(0);
            }
        }
        return this.content;
    }

    public String serializeContent(HdmiInContentModel content) {
        List<HdmiInContentModel> contentList = new ArrayList<>();
        contentList.add(content);
        return new Gson().toJson(contentList, new TypeToken<List<HdmiInContentModel>>() {
        }.getType());
    }

    /**
     * Builds the bundled placeholder: the same asset as path and cover, fileType 0, type 1,
     * duration 6000, size 256x256, marked selected. It then stores it through setContent.
     */
    public void setDefaultContent() {
        HdmiInContentModel content = new HdmiInContentModel();
        content.setPath("uires/hdmiin/default.jpg");
        content.setFileType(0);
        content.setCover("uires/hdmiin/default.jpg");
        content.setType(1);
        content.setDuration(6000L);
        content.setWidth(256);
        content.setHeight(256);
        content.setSelected(true);
        setContent(content);
    }

    /**
     * Updates the cached entry and the model's JSON together, so getContent and HdmiThread see the
     * same content.
     */
    public void setContent(HdmiInContentModel content) {
        this.content = content;
        this.model.setFileContent(serializeContent(content));
    }

    @Override
    public boolean update(SQLiteDatabase database) {
        if (!super.update(database)) {
            return false;
        }
        return new HdmiInDao(database).insert(this.model) > 0;
    }

    @Override
    public byte getState() {
        if (StringUtils.isNullOrEmpty(this.model.getFileContent())) {
            return 2;
        }
        if (this.content == null || this.model.getDefaultMedia() || FileHelper.pathExists(this.content.getPath())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void clearFiles() {
        String dataDir = getDataDir();
        FileHelper.deleteRecursively(new File(dataDir));
    }

    @Override
    public boolean delete(SQLiteDatabase database) {
        if (!super.delete(database)) {
            return false;
        }
        return new HdmiInDao(database).delete(this.model) > 0;
    }

    @Override
    public boolean isFinished() {
        if (this.thread != null) {
            return this.thread.isFinished();
        }
        return true;
    }

    @Override
    public boolean isStopped() {
        if (this.thread != null) {
            return this.thread.isStopped();
        }
        return true;
    }

    @Override
    public void updateLayout(SQLiteDatabase database, Point frameSize, int width, int height) {
        super.updateLayout(database, frameSize, width, height);
        if (this.needsResize) {
            this.needsResize = false;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int positionX, int positionY, boolean occupied) {
        if (occupied) {
            return;
        }
        Bitmap bitmap = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 0, 1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (float) (positionX + this.model.getX()), (float) (positionY + this.model.getY()), paint);
        }
    }

    @Override
    public void start() {
        this.thread = new HdmiThread(this);
        this.thread.setStopped(false);
        this.thread.start();
    }

    @Override
    public void stop(boolean block) {
        if (this.thread != null) {
            try {
                this.thread.setStopped(true);
                if (block) {
                    this.thread.join();
                }
            } catch (Exception ex) {
            }
        }
    }
}
