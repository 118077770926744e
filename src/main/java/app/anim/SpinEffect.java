/*
 * Moves randomly placed particles along a wave. Each frame shifts every particle right and up or
 * down according to its own phase plus a shared offset, and scales its drawn value down as that
 * angle nears 360. initialize fixes the particle count, positions, values, amplitudes and evenly
 * spaced start phases. render draws the particles and then adds angleStep to the shared offset.
 * isFinished ends the run after a full turn.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 环绕
 */
public class SpinEffect extends ParticleScene {
	
	protected int angleStep = 10;
    protected int minRadius = 8;
    protected int maxRadius = 16;

    private int waveWidth = 0;

    private int angleOffset = 0;

    private float degreesToRadians = (float)(Math.PI / 180.0);

    public SpinEffect(int width, int height, int depth, ContentModel model) {

        this.width = width;
        this.height = height;
        this.depth = depth;

        if(model.getRandomColor()) {
            this.randomColors = true;
        }
        else {
        	this.randomColors = false;
            this.color = model.getColor();
        }

        this.shape.setFromModel(model);

        initialize();
    }

    @Override
    public Bitmap render() {
        int rgb;
        int x, y, degree, alpha;
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(bmp);

        for (int i = 0; i < count; ++i) {

            // The stroke width field holds the particle's start phase. For phase 60 and offset 30
            // the angle is 90 degrees. With waveWidth 128 the particle moves 128 × 90 / 360 = 32
            // in x and layer / 2 in y. Its alpha value of 16 becomes 16 × 270 / 360 = 12 and is
            // passed twice to the shape's draw.
            degree = (((int)particles.get(i).getStrokeWidth() + angleOffset) %  360);
            x = particles.get(i).getX() + ( waveWidth * degree /  360);
            y = particles.get(i).getY()  + (int)(particles.get(i).getLayer() * Math.sin(degreesToRadians * degree) / 2);

            alpha =  particles.get(i).getAlpha() * (360 - degree) /  360;

            rgb = particles.get(i).getColor();
            particles.get(i).getShape().draw(c, rgb, x, y, alpha, alpha, degree);
        }

        // Adds 10 per frame, so isFinished becomes true after 36 frames, with offsets 0 to 350.
        angleOffset += angleStep;

        return bmp;
    }

    /**
     * 初始化粒子
     */
    @Override
    protected void initialize() {
        super.initialize();

        int y, x;
        int degreeInc;
        ParticleScene.Particle particle;

        this.random = new Random();
        this.count = 10;

        // Horizontal travel over a full turn, capped at 180 pixels.
        this.waveWidth = Math.min(180, this.width);

        if (this.width < this.maxRadius || this.height < this.maxRadius) {
            this.maxRadius = Math.min(this.width, this.height);
        }

        this.minRadius = Math.min(this.minRadius, this.maxRadius);

        // The count scales with area: (width + waveWidth / 2) × height / (8 × maxRadius²), raised
        // to at least 1. For width 128 and height 64: waveWidth is 128, and (128 + 64) × 64 / 2048
        // = 6 particles, with start phases 60 degrees apart.
        this.count = (this.width + (this.waveWidth / 2))* this.height  / (8 * this.maxRadius * this.maxRadius);
        if(this.count == 0) {
            this.count = 1;
        }

        List<ShapeBuilder> rshapes =  new ArrayList<ShapeBuilder>();
        if(this.shape.getShapeType() == 1) {
            rshapes = this.shape.randomShapes(this.count);
        }

        degreeInc = 360 / this.count;

        this.particles = new ArrayList<>();
        for(int i=0;i<this.count;++i) {

            particle = new Particle();
            // x ranges from -waveWidth / 2 to width - minRadius - 1, so a particle can start left
            // of the panel. For width 128 and minRadius 8 this is nextInt(184) - 64, which is -64
            // to 119.
            x = this.random.nextInt((this.width - this.minRadius + (this.waveWidth / 2))) - (this.waveWidth / 2);
            y = this.random.nextInt(this.height);
            particle.setX(x);
            particle.setY(y);
            // The value lies in [minRadius, maxRadius]. render scales it down by the current
            // angle.
            particle.setAlpha(this.random.nextInt(this.maxRadius + 1 - this.minRadius) + this.minRadius);
            // Wave amplitude is random in [maxRadius, height / 2 - 1] when height allows,
            // otherwise maxRadius. Height 64 gives 16 to 31.
            if(this.height / 2 > this.maxRadius) {
                particle.setLayer(this.random.nextInt(this.height / 2 - this.maxRadius) + this.maxRadius);
            }
            else {
                particle.setLayer(this.maxRadius);
            }
            particle.setStrokeWidth((float)(i * degreeInc));

            if (this.randomColors) {
                particle.setColor(nextColor());
            }
            else {
                particle.setColor(this.color);
            }

            if(this.shape.getShapeType() == 1) {
                particle.setShape(rshapes.get(i));
            }
            else {
                particle.setShape(shape);
            }

            this.particles.add(particle);
        }
    }

    public boolean isFinished() {
        return (angleOffset >= 360);
    }
	
}
