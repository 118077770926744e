/*
 * Sets up a field of particles, each paired with a trail, for subclasses to animate. initialize
 * builds the palette through the superclass, then sizes particles from the inherited canvas width
 * and height and decides how many to make. It gives each particle and its trail the same random
 * position, sequence index, shape and colour.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ParticleScene extends ColorPalette
{
	/**
	 * One drawable point; a particle and its trail are separate instances that hold the same
	 * ShapeBuilder object.
	 */
	public class Particle
	{
		private int color = 0xffff0000;
		private float strokeWidth = 0.0f;
		private int x = 0;
		private int y = 0;
		private int alpha = 1;
		private int layer = 0;
		private int frameOffset = 0;
		private int depth = 1;
		private int sequenceIndex = 0;
		private ShapeBuilder shape;

		public int getX()
		{
			return x;
		}

		public int getY()
		{
			return y;
		}

		public int getColor()
		{
			return color;
		}

		public int getLayer()
		{
			return layer;
		}

		public int getSequenceIndex()
		{
			return sequenceIndex;
		}

		public ShapeBuilder getShape()
		{
			return shape;
		}

		public int getDepth()
		{
			return depth;
		}

		public float getStrokeWidth()
		{
			return strokeWidth;
		}

		public int getFrameOffset()
		{
			return frameOffset;
		}

		public int getAlpha()
		{
			return alpha;
		}

		public void setStrokeWidth(float width)
		{
			strokeWidth = width;
		}

		public void setColor(int color)
		{
			this.color = color;
		}

		public void setLayer(int layer)
		{
			this.layer = layer;
		}

		public void setSequenceIndex(int index)
		{
			sequenceIndex = index;
		}

		public void setShape(ShapeBuilder shape)
		{
			this.shape = shape;
		}

		public void setDepth(int depth)
		{
			this.depth = depth;
		}

		public void setAlpha(int alpha)
		{
			this.alpha = alpha;
		}

		public void setFrameOffset(int offset)
		{
			this.frameOffset = offset;
		}

		public void setX(int x)
		{
			this.x = x;
		}

		public void setY(int y)
		{
			this.y = y;
		}

		// the stored stroke width is handed to the shape as its rotation angle
		public void draw(Canvas canvas, float opacity, float data)
		{
            // opacity fills the size slot of ShapeBuilder.draw, so it sets how large the shape is
            // drawn.
            shape.draw(canvas, color, x, y, opacity, data, strokeWidth);
		}
	}

	protected List<Particle> particles = null;
	protected List<Particle> trails = null;
	protected int particleSize = 0;
	protected Random random = null;
	protected int count = 32;
	protected int variantsPerParticle = 32;
	protected int batchSize = 0;
	protected int fixedCount = 0;
	protected int speed = 1;
	protected List<PointF> sequences = new ArrayList<>();
	// Frames a particle stays on one step of its life before it moves to the next.
	protected int framesPerStep = 1;

    @Override
    protected void initialize()
	{
		super.initialize();

        particleSize = computeParticleSize();

		random = new Random();
		if (fixedCount == 0)
		{
            // One particle per 2048 square pixels plus one: a 320 by 240 canvas gives 76800 / 2048
            // = 37, so 38 particles and batchSize 38 / 6 = 6.
            count = ((width * height) / (16 * 128)) + 1;
		}
		else
		{
			count = fixedCount;
		}
		batchSize = (count / 6);
		int offset = 0;
		// Fewer than six particles would give zero, so batchSize is kept at least 1.
		if (batchSize < 1)
		{
			batchSize = 1;
		}
		List shapes = shape.randomBasicShapes(count * variantsPerParticle);
		particles = new ArrayList();
		trails = new ArrayList();
		offset = 0;
		for (int i = 0; i < count; i++)
		{
			Particle particle = new Particle();
			particles.add(particle);

            Particle trail = new Particle();
            trails.add(trail);

			// ensure entirely inside canvas boundaries (but do not actually intersect these)
			int xp = particleSize >> 1;
			// With particleSize 32, xp is 16 and x lies in [16, width - 16); Math.max keeps the
			// bound at least 1, because nextInt throws on zero when the canvas is narrower than a
			// particle.
			int x = random.nextInt(Math.max(1, width - xp * 2)) + xp;
			int y = random.nextInt(Math.max(1, height - xp * 2)) + xp;
			particle.setX(x);
			particle.setY(y);
            trail.setX(x);
            trail.setY(y);

			Random sr = new Random();
    		if (sequences.size() > 0)
        	{
	    		particle.setSequenceIndex(sr.nextInt(sequences.size()));
                trail.setSequenceIndex(particle.getSequenceIndex());
        	}

			// Type 1 gives each particle its own builder from the random list, taken in order
			// through offset; any other type shares the scene's single builder.
			if (shape.getShapeType() == 1)
			{
			    particle.setShape((ShapeBuilder)shapes.get(offset));
			    offset++;
			}
			else
			{
			    particle.setShape(shape);
			}
            trail.setShape(particle.getShape());

			if (randomColors)
			{
				particle.setColor(nextColor());
			}
			else
			{
				particle.setColor(color);
			}
            trail.setColor(particle.getColor());
		}
	}

    protected int computeParticleSize()
    {
        // A third of the shorter side, clamped to 16..32: a 240 by 320 canvas gives min(80, 32) =
        // 32, and a 30 pixel side gives max(16, 10) = 16.
        return Math.max(16, Math.min(((height < width) ? height : width) / 3, 32));
    }
}
