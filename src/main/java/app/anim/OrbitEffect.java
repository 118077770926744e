/*
 * Draws shapes that spiral in toward fixed anchor points while shrinking, over one 360-degree
 * sweep. initialize picks a count from the area and gives each particle a random anchor, a random
 * size between the two alpha bounds, and a starting angle spaced evenly around the circle, stored
 * in the stroke width field. Each render turns every particle by mOffset and places it at a
 * distance from its anchor that falls linearly with angle. Its size falls the same way, then
 * mOffset grows by mDegreeStep. isFinished reports the sweep done after 36 calls.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OrbitEffect extends ParticleScene {
	protected int mDegreeStep = 10;
	protected int mMinAlpha = 8;
	protected int mMaxAlpha = 16;
	protected int mTrailLength = 5;
	
	private int mOffset = 0;
	private float PAI_DIV_180 = (float)(Math.PI/180);
	
	public OrbitEffect(int width, int height, int speed, ContentModel model) {
		this.width = width;
		this.height = height;
		this.speed = speed;
		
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

	@Override
	public Bitmap render() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		int x = 0, y = 0;
		// The largest distance from the anchor: 32 when the margin stays 16.
		int radius = mMaxAlpha * 2;
		int angle = 0;
		int alpha = 0;
		
		for(int i = 0; i < batchSize; i++) {
			angle = ((int)particles.get(i).getStrokeWidth() + mOffset) % 360;
			// The distance is (360 - angle) / 360 of radius. At angle 0 the shape is 32 pixels
			// right of its anchor, at angle 90 it is 24 pixels below, and near 360 it reaches the
			// anchor.
			x = particles.get(i).getX() + (int)( (double)(360-angle) * radius * Math.cos(PAI_DIV_180 * angle)/360L);
			y = particles.get(i).getY() + (int)( (double)(360-angle) * radius * Math.sin(PAI_DIV_180 * angle)/360L);
			
			// The scaled alpha is passed as both size arguments, so a size-12 particle is drawn at
			// size 6 at angle 180.
			alpha = (360-angle) * particles.get(i).getAlpha()/360;

			particles.get(i).getShape().draw(canvas, particles.get(i).getColor(), x, y, alpha, alpha, angle);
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
		random = new Random();
		
		batchSize = 10;
		if(width < mMaxAlpha || height < mMaxAlpha) {
			mMaxAlpha = Math.min(width, height);
		}
		mMinAlpha = Math.min(mMinAlpha, mMaxAlpha);
		
		// A 128x64 area gives 8192 / 2048 = 4 particles, so degree below is 90 and the particles
		// start a quarter turn apart.
		batchSize = width * height / (mMaxAlpha * mMaxAlpha * 8);
		if(batchSize == 0) {
			batchSize = 1;
		}
		List<ShapeBuilder> drawers = new ArrayList<ShapeBuilder>();
		if(shape.getShapeType() == 1) {
			drawers = shape.randomShapes(batchSize);
		}

		int degree = 360 / batchSize;
		particles = new ArrayList<Particle>();
		for(int i = 0; i < batchSize; i++) {
			Particle particle = new Particle();
			
			int left = random.nextInt(width);
			int top = random.nextInt(height);
			
			particle.setX(left);
			particle.setY(top);
			
			// The size is 8..15 with the default bounds. If the area forced both bounds equal,
			// every particle takes that single size and nextInt is not called with 0.
			int alpha = mMaxAlpha > mMinAlpha ? random.nextInt(mMaxAlpha - mMinAlpha) + mMinAlpha : mMinAlpha;
			particle.setAlpha(alpha);
			
			particle.setStrokeWidth(i * degree);
			
			if(randomColors) {
				particle.setColor(nextColor());
			}
			else {
				particle.setColor(color);
			}
			
			if(shape.getShapeType() == 1) {
				particle.setShape(drawers.get(i));
			}
			else {
				particle.setShape(shape);
			}
			particles.add(particle);
		}
	}
}
