package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each particle spirals in over one turn at 10 degrees per frame, so the effect ends after 36
 * frames.
 */
public class OrbitEffect extends ParticleScene {
	protected int mDegreeStep = 10;
	protected int mMinAlpha = 8;
	protected int mMaxAlpha = 16;
	protected int mTrailLength = 5;
	
	private int mOffset = 0;
	private float PAI_DIV_180 = (float)(Math.PI/180);
	
	public OrbitEffect(int width, int height, int speed, ContentModel model) {
		mWidth = width;
		mHeight = height;
		mSpeed = speed;
		
		if(model.getRandomColor()) {
			mRandomColor = true;
		}
		else {
			mRandomColor = false;
			mColor = model.getColor();
		}
		mDrawer.setFromModel(model);
		
		initialize();
	}

	@Override
	public Bitmap render() {
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		int x = 0, y = 0;
		int radius = mMaxAlpha * 2;
		int angle = 0;
		int alpha = 0;
		
		for(int i = 0; i < mBatch; i++) {
			angle = ((int)mParticles.get(i).getStrokeWidth() + mOffset) % 360;
			// Distance shrinks with the angle. With radius 32, angle 0 is 32 pixels out and angle
			// 90 is 24. Alpha fades by the same factor.
			x = mParticles.get(i).getX() + (int)( (double)(360-angle) * radius * Math.cos(PAI_DIV_180 * angle)/360L);
			y = mParticles.get(i).getY() + (int)( (double)(360-angle) * radius * Math.sin(PAI_DIV_180 * angle)/360L);
			
			alpha = (int)(360-angle) * mParticles.get(i).getAlpha()/360;

			mParticles.get(i).getShape().draw(canvas, mParticles.get(i).getColor(), x, y, alpha, alpha, angle);
		}
		
		mOffset+=mDegreeStep;
		
		return bmp;
	}
	
	public boolean isFinished() {
		return mOffset >= 360;
	}
	
	
	@Override
	protected void initialize() {
		super.initialize();
		mRandomizer = new Random();
		
		mBatch = 10;
		// Clamp mMaxAlpha to the smaller side first. At 128x64 the count is 8192 / 2048 = 4
		// particles, and never fewer than 1.
		if(mWidth < mMaxAlpha || mHeight < mMaxAlpha) {
			mMaxAlpha = Math.min(mWidth, mHeight);
		}
		mMinAlpha = Math.min(mMinAlpha, mMaxAlpha);
		
		mBatch = mWidth * mHeight / (mMaxAlpha * mMaxAlpha * 8);
		if(mBatch == 0) {
			mBatch = 1;
		}
		List<ShapeBuilder> drawers = new ArrayList<ShapeBuilder>();
		if(mDrawer.getShapeType() == 1) {
			drawers = mDrawer.randomShapes(mBatch);
		}

		int degree = 360 / mBatch;
		mParticles = new ArrayList<Particle>();
		for(int i = 0; i < mBatch; i++) {
			Particle particle = new Particle();
			
			int left = mRandomizer.nextInt(mWidth);
			int top = mRandomizer.nextInt(mHeight);
			
			particle.setX(left);
			particle.setY(top);
			
			int alpha = mRandomizer.nextInt(mMaxAlpha - mMinAlpha) + mMinAlpha;
			particle.setAlpha(alpha);
			
			// The start angle is kept in the stroke width. Four particles start at 0, 90, 180 and
			// 270 degrees.
			particle.setStrokeWidth(i * degree);
			
			if(mRandomColor) {
				particle.setColor(nextColor());
			}
			else {
				particle.setColor(mColor);
			}
			
			// Shape type 1 gives each particle its own random shape, one per index.
			if(mDrawer.getShapeType() == 1) {
				particle.setShape(drawers.get(i));
			}
			else {
				particle.setShape(mDrawer);
			}
			mParticles.add(particle);
		}
	}
}
