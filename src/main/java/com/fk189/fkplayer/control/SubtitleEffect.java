/*
 * Represents a subtitle as a text object. Database operations run on the base record first and
 * then on the subtitle record, with a failure in the base step short-circuiting the rest. Playback
 * runs on a SubtitleThread created by start. The finished and stopped queries report true whenever
 * no thread exists.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.SubtitleModel;

import java.io.File;

import app.database.FontDao;
import app.database.SubtitleDao;
import app.util.FileHelper;

public class SubtitleEffect extends TextObject {

	private SubtitleThread effectThread = null;
	private SubtitleModel subtitle;

	public SubtitleEffect(Context context, SubtitleModel subtitle) {
		super(context, subtitle);
		this.subtitle = subtitle;
	}
	
	/**
	 * 插入记录
	 */
	@Override
	public boolean insert(SQLiteDatabase db) {
		// Returns false without touching the subtitle record when the base insert fails. Otherwise
		// the result is whether the subtitle DAO call affected at least one row.
		if (!super.insert(db)) {
			return false;
		}
		SubtitleDao dao = new SubtitleDao(db);
		return dao.update(subtitle) > 0;
	}
	
	/**
	 * 获取模组
	 */
	public SubtitleModel getSubtitleModel() {
		return subtitle;
	}
	
    /**
     * 更新记录
     */
	@Override
    public boolean update(SQLiteDatabase db) {
		// The same short-circuit as insert: the subtitle DAO call runs only after the base update
		// succeeds.
		if (!super.update(db)) {
			return false;
		}
		SubtitleDao dao = new SubtitleDao(db);
		return dao.insert(subtitle) > 0;
    }

    @Override
    public void clearFiles() {
        // Deletes the object's whole data directory recursively.
        String dataDir = getDataDir();
        FileHelper.deleteRecursively(new File(dataDir));
    }
    
	/**
	 * 删除记录
	 */
	@Override
	public boolean delete(SQLiteDatabase db) {
		if (!super.delete(db)) {
			return false;
		}
		SubtitleDao dao = new SubtitleDao(db);
		return dao.delete(subtitle) > 0;
	}
	
	/**
	 * 控制线程
	 */

	/**
	 * 获取线程是否处理完成
	 */
	@Override
	public boolean isFinished() {
		// With no thread yet, the object counts as finished.
		if (effectThread != null) {
			return effectThread.isFinished();
		}
		return true;
	}
	
	@Override
	public boolean isStopped() {
		if (effectThread != null) {
			return effectThread.isStopped();
		}
		return true;
	}

	/**
	 * 数据准备
	 */
	@Override
	public void updateLayout(SQLiteDatabase db, Point offset, int screenWidth, int screenHeight) {
		super.updateLayout(db, offset, screenWidth, screenHeight);
		FontDao fontDao = new FontDao(db);
		font = fontDao.findById(subtitle.getFontID());
		// Casts the context to Activity, so this object must be built with an Activity context.
		setTypeface(((FkPlayerApp) ((Activity) context).getApplication()).getTypeface(context, font));
		setRotation(subtitle.getImageNum());
		// On a pending resize, sets the in-effects index to 2 and rebuilds the text effect. The
		// flag is then cleared so this runs once per resize.
		if (needsResize) {
			subtitle.setInEffectsIndex((byte) 2);
			initTextEffect();
			needsResize = false;
		}
	}

	/**
	 * 图像合成
	 */
	@Override
	public void draw(Canvas canvas, Paint paint, int zoom, int screenWidth, boolean drawing) {
		// Draws nothing while the drawing flag is true.
		if (drawing) return;
		super.drawTextEffect(scale, canvas, paint, zoom, screenWidth, drawing);
	}

	/**
	 * 启动线程
	 */
	@Override
	public void start() {
		// Each call creates a new thread and replaces the reference to any previous one.
		effectThread = new SubtitleThread(this);
		// 启动
		effectThread.setStopped(false);
		effectThread.start();
	}

	/**
	 * 停止线程
	 */
	@Override
	public void stop(boolean wait) {
		if (effectThread != null) {
			try {
				// Marks the thread stopped and joins it only when wait is true. Any exception,
				// including an interrupted join, is ignored.
				effectThread.setStopped(true);
				if (wait) effectThread.join();
			} catch (Exception e) {
			}
		}
	}

}
