/*
 * Animates flashes that grow through a ten-step size sequence at points scattered over the area,
 * returning one bitmap per render call. The constructor copies size, speed, count, colour and
 * shape settings, fills sequences through initPoints, and only then calls initialize. Each render
 * draws every particle at the size its sequence entry gives and advances it one entry every
 * framesPerStep frames. Once a particle runs past the last entry it respawns, either at a random
 * point or, late in the cycle, from the matching trails entry.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

public class MeteorEffect extends ParticleScene {
	
	private int mFrameNumber = 0;
	
	public MeteorEffect(int width, int height, int speed, ContentModel model) {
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
		
		initPoints();
		initialize();
	}
	
	private void initPoints() {
		// render reads only the y of each point, as a scale on the radius from 0.111 up to 1.0;
		// the last two entries both scale to full size.
		sequences.add(new PointF(0.0f, 0.111f));
		sequences.add(new PointF(0.0f, 0.222f));
		sequences.add(new PointF(0.25f, 0.333f));
		sequences.add(new PointF(0.3f, 0.444f));
		sequences.add(new PointF(0.35f, 0.555f));
		sequences.add(new PointF(0.4f, 0.666f));
		sequences.add(new PointF(0.5f, 0.777f));
		sequences.add(new PointF(0.6f, 0.888f));
		sequences.add(new PointF(0.7f, 1.0f));
		sequences.add(new PointF(0.8f, 1.0f));
	}

	@Override
	public Bitmap render() {
		// batch is capped at 12 and sets the late-cycle window: with 12 or more particles,
		// respawns after frame 24 copy from trails.
		int batch = particles.size();
		if(batch > 12) {
			batch = 12;
		}
		
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		for(int i = 0; i <  particles.size(); i++) {
			Particle particle = particles.get(i);
			
			// This check runs before sequences.get, so index 10 is never read.
			if(particle.getSequenceIndex() >= sequences.size()) {
				particle.setLayer(0);
				particle.setAlpha(1);
				
				// near the end of the cycle, restart from the trail positions
				if(mFrameNumber > 36 - batch) {
					int x = trails.get(i).getX();
					int y = trails.get(i).getY();
					particle.setX(x);
					particle.setY(y);
				
					// Starts the particle behind the trails entry by the number of frames left to
					// 36, wrapping negatives by 10. At frame 30 with batch 12, a trails index of 3
					// gives 3 - 6 = -3, which becomes 7.
					int sequenceIndex = trails.get(i).getSequenceIndex() - (36 - mFrameNumber);
					if(sequenceIndex < 0) {
						sequenceIndex += 10;
					}
					particle.setSequenceIndex(sequenceIndex);
				}
				else {
					// Keeps the centre half a particle in from each edge. With particleSize 32 and
					// width 128, left is 0..95 and x is 16..111. Math.max keeps the bound at least
					// 1 on narrow areas.
					int btmOfRange = Math.max(1, width - (particleSize >> 1) * 2);
					int left = random.nextInt(btmOfRange);
					int topOfRange = Math.max(1, height - (particleSize >> 1) * 2);
					int top = random.nextInt(topOfRange) + (particleSize >> 1);
					
					particle.setX(left + (particleSize >> 1));
					particle.setY(top);
					particle.setSequenceIndex(0);
				}
			}
			
			PointF pt = sequences.get(particle.getSequenceIndex());
			
			// With particleSize 32, entry 8 gives a radius of 32 / 3 * 1.0 = 10.67 and a height of
			// 6.4. Entry 9 raises the height halfway to the radius, to 8.53.
			float radius = particleSize*1.0f/3 * pt.y;
			float height = radius * 3 / 5 ;
			if(particle.getSequenceIndex() == 9) {
				height = height + (radius - height)/2;
			}
			particle.draw(canvas, radius, height);
			particle.setFrameOffset(particle.getFrameOffset() + 1);
			if(particle.getFrameOffset() == framesPerStep) {
				particle.setSequenceIndex(particle.getSequenceIndex() + 1);
				particle.setFrameOffset(0);
			}
		}
		
		mFrameNumber++;
		
		return bmp;
	}
	
	@Override
	protected int computeParticleSize() {
		// For a 128x64 area, 64 / 3 = 21, and the clamp then returns 32.
		int size = height < width ? height : width;
		size = size / 3;
		size = Math.max(32, Math.min(size, 32));
		
		return size;
	}
}
