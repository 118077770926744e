/*
 * Renders an analog clock object onto a canvas and keeps its clock-specific database row and data
 * files in step with the shared object record handled by the superclass. draw() is the entry
 * point: it paints a cached face bitmap, then rotates three cached hand bitmaps around the box
 * centre from the current time plus a configured offset, then paints the caption and date and
 * lunar fields. When a text-effect mask exists, the caption and fields go through an offscreen
 * bitmap instead. The face and hand bitmaps load lazily on first draw and stay cached until
 * releaseBitmaps(). start() and stop() drive a ClockThread, which also answers isFinished() and
 * isStopped().
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import app.database.ClockDao;
import app.database.FontDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Clock extends DateObject{

	/**
	 * Flag that is only stored and returned here; nothing in this class reads it.
	 */
	private boolean ready;
	
	/**
	 * Face and hand bitmaps are loaded once on first use and then reused on every redraw; a null
	 * means either not yet loaded or the file was missing.
	 */
	private Bitmap baseBitmap;
	private Bitmap hourHand;
	private Bitmap minuteHand;
	private Bitmap secondHand;
	
	/**
	 * Null until start() is called; isFinished() and isStopped() report true while it is null.
	 */
	private ClockThread clockThread;
	
	/**
	 * The same model passed to the superclass, kept with its ClockModel type so clock-only getters
	 * can be used without casting.
	 */
	private ClockModel clockModel;
	
	public Clock(Context context, ClockModel model) {
		super(context, model);
		
		ready = false;
		baseBitmap = null;
		hourHand = null;
		minuteHand = null;
		secondHand = null;
		clockThread = null;
		
		clockModel = model;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	/**
	 * 绘制底图
	 * @param canvas
	 * @param paint
	 * @param dx 偏移X
	 * @param dy 偏移Y
	 * @param forPreview 是否是用于预览
	 */
	private void drawBase(Canvas canvas, Paint paint, int dx, int dy, boolean forPreview) {
		// When forPreview is true the face is neither loaded nor drawn.
		if (forPreview) return;
		
		if (baseBitmap==null) {
			baseBitmap = BitmapUtils.loadBitmapFile(this.getBitmapDir(""), this.getFilePrefix("", -1), 18, 1);
		}
		if (baseBitmap!=null) {
			canvas.drawBitmap(baseBitmap, clockModel.getX() + dx, clockModel.getY() + dy, paint);
		}
	}
	
	/**
	 * 绘制文字
	 * @param canvas
	 * @param dx 偏移X
	 * @param dy 偏移Y
	 * @param paint
	 */
	private void drawText(Canvas canvas, int dx, int dy, Paint paint) {
		// Clipping keeps the caption inside the clock box; save/restore undoes the clip so later
		// drawing on the same canvas is not limited by it.
		canvas.save();
		
		canvas.clipRect(clockModel.getX()+dx, clockModel.getY()+dy, clockModel.getX()+dx+clockModel.getWidth(), clockModel.getY()+dy+clockModel.getHeight());
		
		if (clockModel.getTextSelect()) {
			String text = clockModel.getTextValue();
			if (!text.equals("")) {
				applyFont(paint, 1);
				int tx = clockModel.getX() + clockModel.getTextX() + dx;
				int ty = clockModel.getY() + clockModel.getTextY() + getTextBaseline(paint) + dy;
				canvas.drawText(text, tx, ty, paint);
				// applyFont sets bold, underline and skew on the caller's Paint, so they are reset
				// here to avoid leaking into whatever is drawn next with it.
				paint.setFakeBoldText(false);
				paint.setUnderlineText(false);
				paint.setTextSkewX(0);
			}
		}
		
		canvas.restore();
	}
	
	/**
	 * 绘制时针、分针、秒针
	 * @param canvas
	 * @param paint
	 * @param dx 偏移X
	 * @param dy 偏移Y
	 * @param forPreview 是否是用于预览
	 */
	@SuppressWarnings("deprecation")
	private void drawHands(Canvas canvas, Paint paint, int dx, int dy, boolean forPreview) {
		
		canvas.save();
		
		canvas.clipRect(clockModel.getX()+dx, clockModel.getY()+dy, clockModel.getX()+dx+clockModel.getWidth(), clockModel.getY()+dy+clockModel.getHeight());

		paint.setStyle(Paint.Style.FILL);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR is 0–11, so the hour stays in 12-hour form.
		int h = calendar.get(Calendar.HOUR);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		
		// The configured offset is subtracted when equationSelect is set and added otherwise; e.g.
		// h=3 with equationHour=5 gives (3-5+24)%12=10 when subtracting and (3+5)%12=8 when
		// adding. Seconds are never shifted.
		if (clockModel.getEquationSelect()) {
			h = (h - clockModel.getEquationHour() + 24) % 12;
			m = (m - clockModel.getEquationMinute() + 60) % 60;
		} else {
			h = (h + clockModel.getEquationHour()) % 12;
			m = (m + clockModel.getEquationMinute()) % 60;
		}
		
		if (forPreview) return;
		
		// When the box is wider than tall, hands start from the left edge of the centred square;
		// e.g. width 200, height 100 gives adjustX 50.
		float adjustX = 0;
		if (clockModel.getWidth()>clockModel.getHeight()) {
			adjustX = Math.abs(clockModel.getWidth() - clockModel.getHeight()) / 2.0F;
		}
		
		if (hourHand==null) {
			hourHand = BitmapUtils.loadBitmapFile(this.getBitmapDir(""), this.getFilePrefix("", -1), 15, 1);
		}
		canvas.save();
		// Each hour is 30 degrees and each minute adds half a degree, so 3:30 rotates
		// 3*30+30*0.5=105 degrees about the box centre.
		canvas.rotate((float)h*30 + (float)m*0.5F, clockModel.getX() + dx + clockModel.getWidth()/2.0F, clockModel.getY() + dy + clockModel.getHeight()/2.0F);
		if (hourHand!=null) {
			// The hand is drawn unrotated as if pointing along the horizontal, vertically centred
			// on the box; the surrounding rotate turns it into place.
			canvas.drawBitmap(hourHand, clockModel.getX() + dx + adjustX, 
					clockModel.getY() + dy + clockModel.getHeight()/2.0F - hourHand.getHeight()/2.0F, paint);
		}
		canvas.restore();
		
		if (minuteHand==null) {
			minuteHand = BitmapUtils.loadBitmapFile(this.getBitmapDir(""), this.getFilePrefix("", -1), 16, 1);
		}
		canvas.save();
		// Minutes and seconds both map to 6 degrees per unit, so 60 units make a full turn.
		canvas.rotate(m*6, clockModel.getX() + dx + clockModel.getWidth()/2.0F, clockModel.getY() + dy + clockModel.getHeight()/2.0F);
		if (minuteHand!=null) {
			canvas.drawBitmap(minuteHand, clockModel.getX() + dx + adjustX, 
					clockModel.getY() + dy + clockModel.getHeight()/2.0F - minuteHand.getHeight()/2.0F, paint);
		}
		canvas.restore();
		
		if (secondHand==null) {
			secondHand = BitmapUtils.loadBitmapFile(this.getBitmapDir(""), this.getFilePrefix("", -1), 17, 1);
		}
		canvas.save();
		canvas.rotate(s*6, clockModel.getX() + dx + clockModel.getWidth()/2.0F, clockModel.getY() + dy + clockModel.getHeight()/2.0F);
		if (secondHand!=null) {
			canvas.drawBitmap(secondHand, clockModel.getX() + dx + adjustX, 
					clockModel.getY() + dy + clockModel.getHeight()/2.0F - secondHand.getHeight()/2.0F, paint);
		}
		canvas.restore();
		
		canvas.restore();
	}

	/**
	 * 绘制待蒙版的内容图片
	 * @param paint
	 * @param forPreview
	 * @return
	 */
	private Bitmap renderContent(Paint paint, boolean forPreview) {
		// Offscreen bitmap the size of the clock box; passing -x and -y as offsets moves the box
		// origin to (0,0), e.g. a clock at (40,20) draws its caption at 40-40=0.
		Bitmap bitmap = Bitmap.createBitmap(clockModel.getWidth(), clockModel.getHeight(),
				AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bitmap);
		drawText(canvas, 0 - clockModel.getX(), 0 - clockModel.getY(), paint);
		drawDateFields(canvas, paint, 0 - clockModel.getX(), 0 - clockModel.getY(), forPreview, 0);
		drawLunarFields(canvas, paint, 0 - clockModel.getX(), 0 - clockModel.getY(), forPreview);
		
		return bitmap;
	}
	
	/**
	 * Dropping the cached bitmaps makes the next draw reload them from files, which picks up a
	 * changed face or hands.
	 */
	public void releaseBitmaps() {
		baseBitmap = null;
		hourHand = null;
		minuteHand = null;
		secondHand = null;		
	}
	
	/**
	 * 插入子对象
	 * @param db
	 */
	@Override
	public boolean insert(SQLiteDatabase db) {

		if (!super.insert(db)) return false;
		ClockDao clockDao = new ClockDao(db);
		return clockDao.update(clockModel) > 0;	
	}

	/**
	 * 更新子对象
	 * @param db
	 */
	@Override
	public boolean update(SQLiteDatabase db) {

		if (!super.update(db)) return false;
		ClockDao clockDao = new ClockDao(db);
		return clockDao.insert(clockModel) > 0;		
	}
	
	/**
	 * 清除文件数据
	 */
	@Override
	public void clearFiles() {
		String filePath = getDataDir();
		FileHelper.deleteRecursively(new File(filePath));
	}
	
	/**
	 * 删除子对象
	 * @param db
	 */
	@Override
	public boolean delete(SQLiteDatabase db) {

		// The clock row is only deleted after the superclass delete succeeds; otherwise false is
		// returned and the clock row is left alone.
		if (!super.delete(db)) return false;
		ClockDao clockDao = new ClockDao(db);
		return clockDao.delete(clockModel) > 0;		
	}
	
	@Override
	public boolean isFinished() {
		if (clockThread!=null) {
			return clockThread.isFinished();
		}
		return true;
	}
	
	@Override
	public boolean isStopped() {
		if (clockThread!=null) {
			return clockThread.isStopped();
		}
		return true;
	}
	
	public ClockModel getModel2() {
		return clockModel;
	}
	
	/**
	 * 获取表盘内容列表
	 * @return
	 */
	public List getDialContents() {
		// Parses the dial list stored as JSON; if it is empty or absent, a single default selected
		// dial is built and written back into the model, so later calls parse it instead of
		// rebuilding.
		Gson gson = new Gson();
		List contents = gson.fromJson(getModel2().getDialName(), new TypeToken<List<ContentModel>>() {}.getType());
		if ((contents == null) || (contents.size()==0)) {
			contents = new ArrayList<ContentModel>();
			
			ContentModel content = new ContentModel();
			content.setType(0);
			content.setName("SLS1.png");
			content.setPath("uires/clock" + File.separator + "SLS1.png");
			content.setCover("uires/clock" + File.separator + "SLS1.png");
			content.setSelected(true);
			contents.add(content);
			
			getModel2().setDialName(gson.toJson(contents, new TypeToken<List<ContentModel>>() {}.getType()));
		}
		
		return contents;
	}
	
	/**
	 * 获取文字基线偏移
	 * @param paint
	 * @return
	 */
	public int getTextBaseline(Paint paint) {
		// FontMetrics.top is negative (above the baseline), so negating it gives the distance from
		// the top of the text box down to the baseline; e.g. top=-30 yields 30.
		return 0 - paint.getFontMetricsInt().top;
	}
	
	/**
	 * 获取文字高度
	 * @param paint
	 * @return
	 */
	public int getTextHeight(Paint paint) {
		// Line height is descent minus ascent (ascent is negative) plus leading, rounded up to a
		// whole pixel.
		return (int)Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent + paint.getFontMetrics().leading);
	}

	/**
	 * 获取文字宽度
	 * @param text
	 * @param paint
	 * @return
	 */
	public int getTextWidth(String text, Paint paint) {
		return (int)paint.measureText(text);
	}
	
	/**
	 * 文字居中
	 */
	public void centerText() {
		Paint paint = new Paint();
		applyFont(paint, 1);
		int textWidth = getTextWidth(clockModel.getTextValue(), paint);
		// Centres horizontally in the scaled width, clamped at 0 when the text is wider; e.g.
		// width 200 and text 80 gives x=60. The vertical position is a quarter of the scaled
		// height.
		int x = (scaleWidth(1) - textWidth) / 2;
		if (x<0) x = 0;
		clockModel.setTextX(x);
		clockModel.setTextY(scaleHeight(1)/4);
	}
	
	/**
	 * 移动文字
	 * @param dx 偏移X
	 * @param dy 偏移Y
	 */
	public void moveText(int dx, int dy) {
		if (dx!=0) {
			int textX = clockModel.getTextX() + dx;
			// The lower clamp is applied first and the upper one last, so text wider than the area
			// ends up with a negative x; e.g. 150+10=160 with text 80 in width 200 is pulled back
			// to 120.
			if (textX<0) textX = 0;
			Paint paint = new Paint();
			applyFont(paint, 1);
			int textWidth = this.getTextWidth(clockModel.getTextValue(), paint);
			if (textX + textWidth > scaleWidth(1))
				textX = scaleWidth(1) - textWidth;
			clockModel.setTextX(textX);
		}
		
		if (dy!=0) {
			int textY = clockModel.getTextY() + dy;
			if (textY<0) textY = 0;
			Paint paint = new Paint();
			applyFont(paint, 1);
			int textHeight = this.getTextHeight(paint);
			// Same clamping vertically, using the full line height from getTextHeight.
			if (textY + textHeight > scaleHeight(1))
				textY = scaleHeight(1) - textHeight;
			clockModel.setTextY(textY);
		}
		
	}
	
	/**
	 * 应用字体样式
	 * @param paint
	 * @param factor
	 */
	public void applyFont(Paint paint, int factor) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor((int)clockModel.getTextFontColorRGB());
		paint.setTypeface(getDateTypeface());
		// factor scales the configured size; every call here passes 1.
		paint.setTextSize(clockModel.getDateFontSize()*factor);
		paint.setFakeBoldText(clockModel.getDateFontBold());
		paint.setUnderlineText(clockModel.getDateFontUnderline());
		if (clockModel.getDateFontItalic())
			paint.setTextSkewX(-0.5F);
		else paint.setTextSkewX(0);
	}
	
	@Override
	public void updateLayout(SQLiteDatabase db, Point offset, int devInnerWidth, int devInnerHeight) {
		super.updateLayout(db, offset, devInnerWidth, devInnerHeight);
		
		FontDao fontDao = new FontDao(db);
		textFont = fontDao.findById(clockModel.getTextFontID());
		// The context must be an Activity whose application is FkPlayerApp, otherwise the casts
		// throw.
		Typeface typeface = ((FkPlayerApp)((Activity)context).getApplication()).getTypeface(context, textFont);
		setBaseTypeface(typeface);
		
		// Recentres the caption only once after a resize was flagged, then clears the flag so
		// manual text moves are kept on later layouts.
		if (needsResize) {
			centerText();
			needsResize = false;
		}
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint, int dx, int dy,
			boolean forPreview) {

		// Nothing at all is drawn for previews.
		if (forPreview) return;
		
		drawBase(canvas, paint, dx, dy, forPreview);
		drawHands(canvas, paint, dx, dy, forPreview);
		
		// With a text effect, the caption and fields are drawn offscreen and masked; if the mask
		// file cannot be loaded, none of them appear.
		if (!clockModel.getTextEffectContent().isEmpty()) {
			Bitmap mask = BitmapUtils.loadBitmapFile(this.getBitmapDir("texteffect"), 
					this.getFilePrefix("C", 0), 0, 1);
			if (mask!=null) {
				Bitmap bitmap = renderContent(paint, forPreview);
				if (bitmap!=null) {
					Bitmap clipBitmap = BitmapUtils2.applyMask(mask, bitmap);
					if (clipBitmap!=null) {
						canvas.drawBitmap(clipBitmap, clockModel.getX() + dx, clockModel.getY() + dy,  paint);
					}
				}
			}
		} else {
			drawText(canvas, dx, dy, paint);
			drawDateFields(canvas, paint, dx, dy, forPreview, 0);
			drawLunarFields(canvas, paint, dx, dy, forPreview);
		}
	}
	
	@Override
	public void start() {
		// A new thread is created on each call; the stopped flag is cleared before start so the
		// thread does not see a stale stop request.
		clockThread = new ClockThread(this);
		clockThread.setStopped(false);
		clockThread.start();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void stop(boolean wait) {
		if (clockThread!=null) {
			try {
				// Stopping only sets the flag; with wait the caller blocks until the thread ends,
				// and any exception, such as an interrupt during join, is ignored.
				clockThread.setStopped(true);
				if (wait)
					clockThread.join();
			} catch (Exception ex) {
			}
		}
	}	
}
