package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

public class MeteorEffect extends ParticleScene {
	
	private int mFrameNumber = 0;
	
	public MeteorEffect(int width, int height, int speed, ContentModel model) {
		mWidth = width;
		mHeight = height;
		mSpeed = speed;
		mConfiguredBatch = model.getNumber();
		
		if(model.getRandomColor()) {
			mRandomColor = true;
		}
		else {
			mRandomColor = false;
			mColor = model.getColor();
		}
		mDrawer.setFromModel(model);
		
		initPoints();
		initialize();
	}
	
	/**
	 * Ten life steps. The y value scales the radius, from a third of the particle size times 0.111
	 * up to the full third.
	 */
	private void initPoints() {
		mSequences.add(new PointF(0.0f, 0.111f));
		mSequences.add(new PointF(0.0f, 0.222f));
		mSequences.add(new PointF(0.25f, 0.333f));
		mSequences.add(new PointF(0.3f, 0.444f));
		mSequences.add(new PointF(0.35f, 0.555f));
		mSequences.add(new PointF(0.4f, 0.666f));
		mSequences.add(new PointF(0.5f, 0.777f));
		mSequences.add(new PointF(0.6f, 0.888f));
		mSequences.add(new PointF(0.7f, 1.0f));
		mSequences.add(new PointF(0.8f, 1.0f));
	}

	@Override
	public Bitmap render() {
		int batch = mParticles.size();
		// The cap keeps the trail-restart window short: it starts after frame 36 - batch, which is
		// never earlier than frame 24.
		if(batch > 12) {
			batch = 12;
		}
		
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		for(int i = 0; i <  mParticles.size(); i++) {
			Particle particle = mParticles.get(i);
			
			// A particle past the last step respawns, either from its trail entry or at a random
			// spot inside the bitmap.
			if(particle.getSequenceIndex() >= mSequences.size()) {
				particle.setLayer(0);
				particle.setAlpha(1);
				
				// near the end of the cycle, restart from the trail positions
				if(mFrameNumber > 36 - batch) {
					int x = mTrails.get(i).getX();
					int y = mTrails.get(i).getY();
					particle.setX(x);
					particle.setY(y);
				
					// Rewind the trail's step by the frames left in the 36-frame cycle, wrapping
					// once around the ten steps. mTrails needs an entry per particle.
					int sequenceIndex = mTrails.get(i).getSequenceIndex() - (36 - mFrameNumber);
					if(sequenceIndex < 0) {
						sequenceIndex += 10;
					}
					particle.setSequenceIndex(sequenceIndex);
				}
				else {
					int btmOfRange = Math.max(1, mWidth - (mParticleSize >> 1) * 2);
					int left = mRandomizer.nextInt(btmOfRange);
					int topOfRange = Math.max(1, mHeight - (mParticleSize >> 1) * 2);
					int top = mRandomizer.nextInt(topOfRange) + (mParticleSize >> 1);
					
					particle.setX(left + (mParticleSize >> 1));
					particle.setY(top);
					particle.setSequenceIndex(0);
				}
			}
			
			PointF pt = mSequences.get(particle.getSequenceIndex());
			
			// Size 32 at step 8 gives radius 9.47 and height 5.68. At step 9 the radius is 10.67
			// and the height 6.4 is raised halfway, to 8.53.
			float radius = mParticleSize*1.0f/3 * pt.y;
			float height = radius * 3 / 5 ;
			if(particle.getSequenceIndex() == 9) {
				height = height + (radius - height)/2;
			}
			particle.draw(canvas, radius, height);
			particle.setFrameOffset(particle.getFrameOffset() + 1);
			if(particle.getFrameOffset() == mFramesPerStep) {
				particle.setSequenceIndex(particle.getSequenceIndex() + 1);
				particle.setFrameOffset(0);
			}
		}
		
		mFrameNumber++;
		
		return bmp;
	}
	
	@Override
	protected int computeParticleSize() {
		int size = mHeight < mWidth ? mHeight : mWidth;
		size = size / 3;
		// Both clamp bounds are 32, so the size is always 32 whatever the area.
		size = Math.max(32, Math.min(size, 32));
		
		return size;
	}
}
