/*
 * Text item that extends TextObject with its own text table row and a background renderer thread.
 * Its persistence methods first run the TextObject step and then write the text row through
 * TextDao, returning true only when both succeed. start, stop, isFinished and isStopped drive a
 * TextBitmapRenderer built from this object. draw paints the text effect through the parent.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.FontDao;
import app.database.TextDao;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.TextModel;
import app.util.FileHelper;

import java.io.File;

public class TextArea extends TextObject {

    private TextModel textModel;
    private TextBitmapRenderer thread = null;

    public TextArea(Context context, TextModel model) {
        super(context, model);
        textModel = model;
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        // The parent row is removed first. If that fails, the text row is left untouched and false
        // is returned.
        if (super.delete(db) == false) return false;
        TextDao textDao = new TextDao(db);
        if (textDao.deleteText(textModel) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        if (super.update(db) == false) return false;

        long text_id = new TextDao(db).insertText(textModel);
        if (text_id > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        if (super.insert(db) == false) return false;
        TextDao textDao = new TextDao(db);
        if (textDao.updateText(textModel) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point p, int sw, int sh) {
        super.updateLayout(db, p, sw, sh);
        // Requires context to be an Activity, because the typeface is looked up through the
        // application object. The font row is re-read on every layout update.
        font = new FontDao(db).findById(textModel.getFontID());
        FkPlayerApp app = (FkPlayerApp) ((Activity) context).getApplication();
        setTypeface(app.getTypeface(context, font));
        setRotation(textModel.getImageNum());
        if (needsResize) {
            needsResize = false;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int sw, int sh, boolean reset) {
        // A reset pass draws nothing.
        if (reset) return;
        super.drawTextEffect(scale, canvas, paint,  sw,  sh,  reset);
    }

    public TextModel getTextModel() {
        return textModel;
    }

    @Override
    public boolean isFinished() {
        // With no renderer started, the item counts as finished, and likewise as stopped.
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
    public void clearFiles() {
        String path = getDataDir();
        FileHelper.deleteRecursively(new File(path));
    }

    @Override
    public void start() {
        // Each start creates a new renderer; any earlier one is not stopped here.
        thread = new TextBitmapRenderer(this);
        thread.setStopped(false);
        thread.start();
    }

    @Override
    public void stop(boolean isForce) {
        if (thread != null) {
            try {
                thread.setStopped(true);
                // Without isForce, the call only flags the renderer and returns at once; with it,
                // the caller waits until the thread exits. Exceptions from the join are swallowed.
                if (isForce) thread.join();
            } catch (Exception err) {

            }
        }
    }
}
