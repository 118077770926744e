/*
 * Draws a grid of evenly spaced solid lines, each sliding across one stripe cell, returning one
 * bitmap per render call in one of four directions chosen by mode. initialize builds one particle
 * per cell through initHorizontal or initVertical and stores the cell origin in x and y. It reuses
 * alpha as the line's right extent and layer as its bottom edge. Each draw method places an
 * mLineSize-thick line at mOffset inside every cell, splits it across the cell edge when it would
 * run over, and then adds mStep. isFinished turns true once the offset has covered a whole cell.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;

public class StripeEffect extends ParticleScene {
	/**
	 * Cell width for modes 0 and 1, at most the area width. initVertical replaces it with 12,
	 * capped by the height.
	 */
	public int mStripeSize = 16;
	public int mLineSize = 2;
	public int mStep = 1;
	
	private int mOffset = 0;
	private Paint mPaint;
	
	/**
	 * Set in the constructor before initialize, because the switch there reads it.
	 */
	protected int mMode;
	
	public StripeEffect(int width, int height, int speed, ContentModel model, int mode) {
		this.width = width;
		this.height = height;
		this.speed = speed;
		mMode = mode;
		
		if(model.getRandomColor()) {
			randomColors = true;
		}
		else {
			randomColors = false;
			color = model.getColor();
		}
		shape.setFromModel(model);
		
		initialize();
	}
	
	private void initHorizontal() {
		mStripeSize = Math.min(width, mStripeSize);
		// One extra cell covers the remainder: width 100 gives 100 / 16 + 1 = 7 cells spanning
		// 0..112.
		batchSize = width / mStripeSize + 1;
			
		particles = new ArrayList<Particle>();
		for(int i = 0; i < batchSize; i++) {
			Particle particle = new Particle();
			particle.setX(i * mStripeSize);
			particle.setY(0);
			particle.setAlpha(mLineSize);
			// layer holds the bottom edge, so each line spans the full height.
			particle.setLayer(height);
			if(randomColors) {
				particle.setColor(nextColor());
			}
			else {
				particle.setColor(color);
			}
			particles.add(particle);
		}
	}
	
	private void initVertical() {
		mStripeSize = 12;
		mStripeSize = Math.min(height, mStripeSize);
		batchSize = height / mStripeSize + 1;
		
		particles = new ArrayList<Particle>();
		for(int i = 0; i < batchSize; i++) {
			Particle particle = new Particle();
			particle.setX(0);
			particle.setY(i * mStripeSize);
			// alpha holds the right edge, so each line spans the full width.
			particle.setAlpha(width);
			particle.setLayer(mLineSize);
			if(randomColors) {
				particle.setColor(nextColor());
			}
			else {
				particle.setColor(color);
			}
			particles.add(particle);
		}
	}

	@Override
	protected void initialize() {
		super.initialize();
		// One paint is shared across all frames; only its colour changes for each particle.
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		
		batchSize = 10;
		
		// modes 0 and 1 use vertical stripes across the width, 2 and 3 horizontal ones
		switch(mMode) {
		case 0:
		case 1:
			initHorizontal();
			break;
			
		case 2:
		case 3:
			initVertical();
			break;
		}
	}
	
	public Bitmap drawSlideRight() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		// With the defaults the line fits inside the cell for offsets 0..14. At 15 it splits into
		// [x+15, x+16) and [x, x+1), keeping the 2-pixel total.
		if(mOffset <= mStripeSize - mLineSize) {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX() + mOffset,  particles.get(i).getY(),
						particles.get(i).getX() + mOffset + mLineSize, particles.get(i).getLayer(), mPaint);
			}
		}
		else {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
						particles.get(i).getX() + mStripeSize - mOffset, particles.get(i).getLayer(), mPaint);
				canvas.drawRect(particles.get(i).getX() + mOffset, particles.get(i).getY(),
						particles.get(i).getX() + mOffset + mOffset + mLineSize - mStripeSize, particles.get(i).getLayer(), mPaint);
			}
		}
		
		mOffset+=mStep;
		
		return bmp;
	}

	public Bitmap drawSlideLeft() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		// Moves the line leftward, from x+14 at offset 2 down to x+1 at offset 15.
		if(mOffset >= mLineSize) {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX() + mStripeSize - mOffset,  particles.get(i).getY(),
						particles.get(i).getX() + mStripeSize - mOffset + mLineSize, particles.get(i).getLayer(), mPaint);
			}
		}
		else {
			// Offset 0 draws the line at the cell start. Offset 1 draws one pixel there and one at
			// the cell end, wrapping the line leftward.
			if(mOffset == 0) {
				for(int i = 0; i < particles.size(); i++) {
					mPaint.setColor(particles.get(i).getColor());
					canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
							particles.get(i).getX() + mLineSize, particles.get(i).getLayer(), mPaint);
				}
			}
			else {
				for(int i = 0; i < particles.size(); i++) {
					mPaint.setColor(particles.get(i).getColor());
					canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
							particles.get(i).getX() + mLineSize - mOffset, particles.get(i).getLayer(), mPaint);
					canvas.drawRect(particles.get(i).getX() + mStripeSize - mOffset, particles.get(i).getY(),
							particles.get(i).getX() + mStripeSize, particles.get(i).getLayer(), mPaint);
				}
			}
		}
		
		mOffset+=mStep;
		
		return bmp;
	}
	
	public Bitmap drawSlideVertical() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		// The same split as drawSlideRight on the y axis. With 12-pixel cells, offsets 0..10 draw
		// one band, and offset 11 splits it into [y+11, y+12) and [y, y+1).
		if(mOffset <= mStripeSize - mLineSize) {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY() + mOffset,
						particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mOffset + mLineSize, mPaint);
			}
		}
		else {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
						particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mStripeSize - mOffset, mPaint);
				canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY() + mOffset,
						particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mOffset * 2 + mLineSize - mStripeSize, mPaint);
			}
		}
		
		mOffset+=mStep;
		
		return bmp;
	}
	
	public Bitmap drawScrollVertical() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		// Mirrors drawSlideLeft on the y axis, so the line moves upward from y+10 at offset 2.
		if(mOffset >= mLineSize) {
			for(int i = 0; i < particles.size(); i++) {
				mPaint.setColor(particles.get(i).getColor());
				canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY() + mStripeSize - mOffset,
						particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mStripeSize - mOffset + mLineSize, mPaint);
			}
		}
		else {
			if(mOffset == 0) {
				for(int i = 0; i < particles.size(); i++) {
					mPaint.setColor(particles.get(i).getColor());
					canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
							particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mLineSize, mPaint);
				}
			}
			else {
				for(int i = 0; i < particles.size(); i++) {
					mPaint.setColor(particles.get(i).getColor());
					canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY(),
							particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mLineSize - mOffset, mPaint);
					canvas.drawRect(particles.get(i).getX(),  particles.get(i).getY() + mStripeSize - mOffset,
							particles.get(i).getX() + particles.get(i).getAlpha(), particles.get(i).getY() + mStripeSize, mPaint);
				}
			}
		}
		
		mOffset+=mStep;
		
		return bmp;
	}
	
	/** The next frame in the direction of the mode: 0 right, 1 left, 2 down, 3 up. */
	@Override
	public Bitmap render() {
		switch (mMode) {
		case 1:
			return drawSlideLeft();
		case 2:
			return drawSlideVertical();
		case 3:
			return drawScrollVertical();
		default:
			return drawSlideRight();
		}
	}

	public boolean isFinished() {
		// With the defaults, the horizontal-cell modes finish after 16 frames (offsets 0..15) and
		// the vertical ones after 12.
		return mOffset >= mStripeSize;
	}
}
