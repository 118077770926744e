/*
 * Animates drops that swell at a random spot and then fade; each particle's layer, alpha, depth
 * and frame offset carry its state between render calls. While depth is 1, alpha grows by one
 * every framesPerStep frames and layer follows twice the alpha. Once layer passes particleSize
 * minus a quarter of it, depth turns 0 and alpha falls every frame. When alpha drops below 1, the
 * particle is reset and moved to a new random point.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

public class RainEffect extends ParticleScene {
	
	public RainEffect(int width, int height, int speed, ContentModel model) {
		this.width = width;
		this.height = height;
		this.speed = speed;
		fixedCount = model.getNumber();
		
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
		int halfOfParticle = particleSize / 4;
		int visibleParticles = 0;
		
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		for(int i = 0; i < particles.size(); i++) {
			Particle particle = particles.get(i);
			
			int state = particle.getLayer(); 
			// With particleSize 32 the threshold is 32 - 8 = 24, so fading begins once alpha
			// reaches 13 and layer reaches 26.
			if(state > particleSize - halfOfParticle) {
				particle.setDepth(0);
				particle.setAlpha(particle.getAlpha() - 1);
				if(particle.getAlpha() < 1) {
					state = 0;
					particle.setLayer(state);
					particle.setAlpha(1);;
					particle.setDepth(1);;
					
					int btmOfRange = Math.max(1, width - (particleSize >> 1) * 2);
					int left = random.nextInt(btmOfRange);
					int topOfRange = Math.max(1,  height - (particleSize >> 1) * 2);
					int top = random.nextInt(topOfRange);
					top = top + (particleSize >> 1);
					
					particle.setX(left + (particleSize >> 1));
					particle.setY(top);
				}
			}
			else if(state == 0) {
				// Counts particles at layer 0 in list order. Once the count exceeds batchSize,
				// this particle and every later one is neither drawn nor advanced for the rest of
				// the frame.
				visibleParticles++;
			}
			
			if(visibleParticles <= batchSize) {
				particle.draw(canvas, particle.getAlpha(), particle.getLayer());
				
				if(particle.getAlpha() * 2 > particle.getLayer()) {
					// layer only grows, so it keeps the peak size while alpha falls and keeps the
					// particle on the fading branch.
					particle.setLayer(particle.getAlpha() * 2);
				}
				particle.setFrameOffset(particle.getFrameOffset() + 1);
				if(particle.getFrameOffset() == framesPerStep) {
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
