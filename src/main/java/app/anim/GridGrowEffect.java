/*
 * Draws a grid with one particle centred in each square cell and passes a frame index, rising by
 * one per frame, to each particle's draw. It stops once twice that index reaches the cell size
 * minus a quarter-cell margin. The constructor reads colour and shape settings from the model
 * before initialize lays out the grid. render draws every particle and then advances the index,
 * while isFinished compares the largest doubled index drawn with the cell size. Callers check
 * isFinished before each render, as EffectFrameWriter does.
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
 * 网格放大
 */
public class GridGrowEffect extends ParticleScene {
	
	/**
	 * Both counts are overwritten in initialize from the panel size and the cell size.
	 */
	private int rowCount = 4;
    private int columnCount = 8;

    /**
     * Twice the largest frame index drawn so far. isFinished compares it with particleSize -
     * count.
     */
    private int maxExtent = 0;

    private int frameIndex = 0;

   
    public GridGrowEffect(int width, int height, int depth, ContentModel model) {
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

    /**
     * 渲染一个帧
     * @return 返回渲染后的帧
     */
    @Override
    public Bitmap render() {
        int i, j;
        Particle particle;

        Bitmap bmp = Bitmap.createBitmap(this.width, this.height, AppConst.BITMAP_CONFIG);
        Canvas c = new Canvas(bmp);

        for(i=0;i<this.rowCount;++i) {
            for(j=0;j< this.columnCount;++j) {
                particle = this.particles.get(i * this.columnCount + j);
                // frameIndex is passed as both numeric arguments of draw, and the same value is
                // used for every particle in the frame.
                particle.draw(c, this.frameIndex, this.frameIndex);

                if(this.frameIndex * 2 > this.maxExtent) {
                    this.maxExtent = this.frameIndex * 2;
                }
            }
        }

        // Advanced after drawing, so the first frame uses 0.
        this.frameIndex++;

        return bmp;
    }

    /**
     * 初始化粒子
     */
    @Override
    protected void initialize() {
        super.initialize();

        int i, j, idx, rlen;
        Particle particle;
        List<ShapeBuilder> rshapes;

        this.random = new Random();
        this.particleSize = computeParticleSize();

        // count holds a quarter of the cell size here, which is the margin isFinished subtracts. A
        // 32-pixel cell gives 8, so rendering stops once 2 × frameIndex ≥ 24, after frames 0 to
        // 12, which is 13 frames.
        this.count = this.particleSize / 4;

        // Floor division drops any cell that does not fit fully, leaving the right and bottom
        // remainder empty. Both counts are then raised to at least 1.
        this.columnCount = this.width / this.particleSize;
        this.rowCount = this.height / this.particleSize;

        if( this.columnCount < 1) {
            this.columnCount = 1;
        }

        if( this.rowCount < 1) {
            this.rowCount = 1;
        }

        rlen = this.columnCount * this.rowCount;
        rshapes = this.shape.randomBasicShapes(rlen);

        this.particles = new ArrayList<>();
        for(i = 0; i < this.rowCount; ++i) {
            for(j = 0; j < this.columnCount; ++j) {

                particle = new Particle();

                this.particles.add(particle);

                // Places the particle at its cell centre. With a 32-pixel cell, column 1 sits at x
                // = 32 + 16 = 48.
                particle.setX(j * this.particleSize + (this.particleSize >> 1));
                particle.setY(i * this.particleSize + (this.particleSize >> 1));

                // Shape type 1 gives each cell its own shape from randomBasicShapes, indexed
                // row-major like particles. Any other type shares the model's shape.
                if(this.shape.getShapeType() == 1) {
                    idx = (i * this.columnCount + j);
                    particle.setShape(rshapes.get(idx));
                }
                else {
                    particle.setShape(shape);
                }

                if(this.randomColors) {
                    particle.setColor(nextColor());
                }
                else {
                    particle.setColor(this.color);
                }
            }
        }
    }

    /**
     * 计算点的大小
     * @return 返回点大小
     */
    @Override
    protected int computeParticleSize()
    {
        // Prefers a size that divides height evenly, trying 32, 24, 20, 16 and 8 in that order.
        // Height 48 gives 24 and 40 gives 20. Height 36 fits none of them and falls back to 32
        // because it is at least 32. The result is then capped at the smaller of width and height.
        int size = 32;

        if(this.height % 32 != 0) {
            if(this.height % 24 == 0) {
                size = 24;
            }
            else if(this.height % 20 != 0) {
                if(this.height % 16 == 0) {
                    size = 16;
                }
                else if(this.height % 8 == 0) {
                    size = 8;
                }
                else {
                    if(this.height >= 32) {
                        size = 32;
                    }
                    else if(this.height >= 20) {
                        size = 20;
                    }
                    else if(this.height >= 16) {
                        size = 16;
                    }
                    else if(this.height >= 8) {
                        size = 8;
                    }
                    else {
                        size = this.height;
                    }
                }
            }
            else {
                size = 20;
            }
        }

        if(this.width < size || this.height < size) {
            size = Math.min(this.width, this.height);
        }

        return size;
    }

    public boolean isFinished() {
        return this.maxExtent >= this.particleSize - this.count;
    }
	
}
