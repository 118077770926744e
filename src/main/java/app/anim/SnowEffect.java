/*
 * Animates flakes that appear at a random point and shrink away, with each particle's layer
 * counting its size down between render calls. A particle whose layer drops below zero is reset to
 * particleSize minus a quarter of it and moved to a new random point. Otherwise its layer falls by
 * 2 every framesPerStep frames.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

public class SnowEffect extends ParticleScene {
	
	public SnowEffect(int width, int height, int speed, ContentModel model) {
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
			if(state < 0) {
				// With particleSize 32 the start is 24; 13 steps of 2 take it to -2, and the
				// particle is then respawned.
				state = particleSize - halfOfParticle;
				particle.setLayer(state);
				
				int btmOfRange = Math.max(1, width - (particleSize >> 1) * 2);
				int left = random.nextInt(btmOfRange);
				int topOfRange = Math.max(1,  height - (particleSize >> 1) * 2);
				int top = random.nextInt(topOfRange);
				top = top + (particleSize >> 1);
				
				particle.setX(left + (particleSize >> 1));
				particle.setY(top);
			}
			else if(state == particleSize - halfOfParticle) {
				// Only particles at the start size are counted. Once more than batchSize are
				// counted, this particle and every later one is skipped for the frame.
				visibleParticles++;
			}
			
			if(visibleParticles <= batchSize) {
				// Drawn at half the layer by the full layer, so a layer of 24 draws as 12 by 24.
				particle.draw(canvas, particle.getLayer() >> 1, particle.getLayer());
				particle.setFrameOffset(particle.getFrameOffset() + 1);
				if(particle.getFrameOffset() == framesPerStep) {
					particle.setLayer(particle.getLayer() - 2);
					particle.setFrameOffset(0);
				}
			}
		}
		
		return bmp;
	}
}
