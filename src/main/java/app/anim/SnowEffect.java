package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

public class SnowEffect extends ParticleScene {
	
	public SnowEffect(int width, int height, int speed, ContentModel model) {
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
			
			// Layer counts down. Below zero the flake respawns at full size (size minus a quarter,
			// 24 for size 32) at a random spot kept inside the bitmap.
			int state = particle.getLayer(); 
			if(state < 0) {
				state = mParticleSize - halfOfParticle;
				particle.setLayer(state);
				
				int btmOfRange = Math.max(1, mWidth - (mParticleSize >> 1) * 2);
				int left = mRandomizer.nextInt(btmOfRange);
				int topOfRange = Math.max(1,  mHeight - (mParticleSize >> 1) * 2);
				int top = mRandomizer.nextInt(topOfRange);
				top = top + (mParticleSize >> 1);
				
				particle.setX(left + (mParticleSize >> 1));
				particle.setY(top);
			}
			else if(state == mParticleSize - halfOfParticle) {
				visibleParticles++;
			}
			
			if(visibleParticles <= mVisibleLimit) {
				particle.draw(canvas, particle.getLayer() >> 1, particle.getLayer());
				particle.setFrameOffset(particle.getFrameOffset() + 1);
				if(particle.getFrameOffset() == mFramesPerStep) {
					// Shrinking by 2 from 24 gives 13 drawn sizes before a respawn.
					particle.setLayer(particle.getLayer() - 2);
					particle.setFrameOffset(0);
				}
			}
		}
		
		return bmp;
	}
}
