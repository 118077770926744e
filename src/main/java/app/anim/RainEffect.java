package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Particles grow and then fade. The layer value is the state, and 0 means the particle has just
 * respawned.
 */
public class RainEffect extends ParticleScene {
	
	public RainEffect(int width, int height, int speed, ContentModel model) {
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
		
		initialize();
	}

	@Override
	public Bitmap render() {
		int halfOfParticle = mParticleSize / 4;
		int visibleParticles = 0;
		
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		for(int i = 0; i < mParticles.size(); i++) {
			Particle particle = mParticles.get(i);
			
			int state = particle.getLayer(); 
			// Past the size minus a quarter (24 for size 32), growth stops and alpha drops each
			// frame until the particle respawns.
			if(state > mParticleSize - halfOfParticle) {
				particle.setDepth(0);
				particle.setAlpha(particle.getAlpha() - 1);
				if(particle.getAlpha() < 1) {
					state = 0;
					particle.setLayer(state);
					particle.setAlpha(1);;
					particle.setDepth(1);;
					
					// nextInt needs a positive bound, so the range is floored at 1. The half-size
					// shift keeps the particle inside the bitmap.
					int btmOfRange = Math.max(1, mWidth - (mParticleSize >> 1) * 2);
					int left = mRandomizer.nextInt(btmOfRange);
					int topOfRange = Math.max(1,  mHeight - (mParticleSize >> 1) * 2);
					int top = mRandomizer.nextInt(topOfRange);
					top = top + (mParticleSize >> 1);
					
					particle.setX(left + (mParticleSize >> 1));
					particle.setY(top);
				}
			}
			else if(state == 0) {
				visibleParticles++;
			}
			
			// Once more than mVisibleLimit fresh particles are counted, later ones are neither
			// drawn nor advanced this frame.
			if(visibleParticles <= mVisibleLimit) {
				particle.draw(canvas, particle.getAlpha(), particle.getLayer());
				
				// Layer follows twice the alpha and never shrinks.
				if(particle.getAlpha() * 2 > particle.getLayer()) {
					particle.setLayer(particle.getAlpha() * 2);
				}
				particle.setFrameOffset(particle.getFrameOffset() + 1);
				if(particle.getFrameOffset() == mFramesPerStep) {
					if(particle.getDepth() == 1) {
						particle.setAlpha(particle.getAlpha() + 1);
					}
					else{
						particle.setAlpha(particle.getAlpha() - 1);
					}
					particle.setFrameOffset(0);
				}
			}
		}
		
		return bmp;
	}
}
