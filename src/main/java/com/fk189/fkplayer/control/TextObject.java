/*
 * Base for text items drawn from prepared frame bitmaps. drawTextEffect loads the bitmap for the
 * current frame from the object's bitmap directory, falling back to frame 0 when that file is
 * missing. It draws the bitmap offset by the effect model's X and Y. When the effect model has
 * text-effect content, a mask from the texteffect directory is applied through
 * BitmapUtils2.applyMask and only the masked result is drawn.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import com.fk189.fkplayer.model.EffectModel;
import com.fk189.fkplayer.model.FontModel;

public abstract class TextObject extends FkObject {
	protected FontModel font = null;
	private Typeface typeface = Typeface.DEFAULT;
	private Bitmap cachedBitmap = null;
	private EffectModel effectModel = null;

	public TextObject(Context context,EffectModel effectModel) {
		super(context,effectModel);
		this.effectModel = effectModel;
	}

	public void clearCache() {
		cachedBitmap = null;
	}

	protected void drawTextEffect(int frameIndex, Canvas cvs, Paint paint,
			int w, int h, boolean isPart) {
		// When isPart is set, nothing is drawn.
		if (isPart)
			return;
		int frameNum = 1, elemIndex = -1;
		Bitmap bmp = BitmapUtils.loadBitmapFile(getBitmapDir(""),
				getFilePrefix("", elemIndex), frameIndex - 1, frameNum);
		if (bmp == null)
			bmp = BitmapUtils.loadBitmapFile(getBitmapDir(""),
					getFilePrefix("", elemIndex), 0, frameNum);
		if (bmp != null) {
			// 加载遮罩效果文件进行遮罩处理
			if (!effectModel.getTextEffectContent().isEmpty()) {
				frameNum = 1;
				elemIndex = 0;
				Bitmap bmpMask = BitmapUtils.loadBitmapFile(
						getBitmapDir("texteffect"), getFilePrefix("C", elemIndex),
						0, frameNum);
				if (bmpMask != null) {
					// If the mask or the masked bitmap is null, nothing is drawn, not even the
					// plain bitmap.
					Bitmap bmpEffect = BitmapUtils2.applyMask(bmpMask, bmp);
					if (bmpEffect != null)
						cvs.drawBitmap(bmpEffect, w + this.effectModel.getX(), h + this.effectModel.getY(),
								paint);
				}
			} else {
				cvs.drawBitmap(bmp, w + this.effectModel.getX(), h + this.effectModel.getY(), paint);
			}
		}
	}

	public EffectModel getEffectModel() {
		return effectModel;
	}

	public FontModel getFont() {
		return font;
	}

	public Typeface getTypeface() {
		return typeface;
	}


	public void setFont(FontModel font) {
		this.font = font;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

}
