/*
 * Animates a set of shapes that drift down through a width-by-height area and wrap back above the
 * top, returning one new bitmap per render call. The constructor copies the size, count, colour
 * and shape settings from the model, then calls initialize. initialize works out the shape count,
 * a per-frame speed from computeSpacing, and a random start position, angle and colour for each
 * bubble. render draws every bubble where it is and then moves it by mSpeed, so positions carry
 * over from one call to the next.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleEffect extends ColorPalette {
	/**
	 * Per-shape state: x stays fixed after setup and y advances every frame. drawer is either the
	 * shared builder or one entry from a random shape list.
	 */
	private class Bubble {
		public int x;
		public float y;
		public int radius;
		public int offset;
		public int angle;
		public int color;
		public ShapeBuilder drawer;
	}
	
	private ShapeBuilder mDrawer = new ShapeBuilder();
	private List<ShapeBuilder> mDrawers = null;
	private List<Bubble> mBubbles = null;
	
	/**
	 * initialize overwrites mBubbleNumber, mSpeed and the alpha pair. mMaxAlpha becomes the wrap
	 * margin, capped by the smaller side of the area.
	 */
	protected int mBubbleNumber = 10;
	protected float mSpeed = 1.0f;
	protected int mMinAlpha = 8;
	protected int mMaxAlpha = 16;
	/**
	 * Zero means initialize derives the count from the area; any other value is used directly as
	 * the count.
	 */
	protected int mConfiguredBatch = 0;
	
	protected boolean mRandomColor = true;
	
	private Random mRandomizer;
	private int mScrollOffset = 0;
	private int mPixelsScrollInVertical = 0;
	
	public BubbleEffect(int width, int height, int speed, ContentModel model) {
		this.width = width;
		this.height = height;
		// The constructor's third value (the writer's colour depth) goes to the base field. Render
		// moves bubbles by this class's mSpeed, which initialize computes.
		super.depth = speed;
		mConfiguredBatch = model.getNumber();
		
		if(model.getRandomColor()) {
			mRandomColor = true;
		}
		else {
			mRandomColor = false;
			color = model.getColor();
		}
		mDrawer.setFromModel(model);
		
		// initialize reads width, height, the model count and the shape type, so it has to run
		// after the assignments above.
		initialize();
	}
	
	// number of frames a bubble needs to cross the area, at roughly 32 pixels per step
	public static int computeSpacing(int w, int h) {
		// refSize copies the mMaxAlpha clamp in initialize, so h + 2 * refSize equals the travel
		// distance there. Integer division runs before Math.round. For height 64 this gives 96 / 3
		// = 32.
		int refSize = 16;
		if(w < refSize || h < refSize) {
			refSize = Math.min(w, h);
		}
		
		h = h + refSize * 2;
		int vertPixels = Math.round(h / 32);
		
		// Guards the division below. For a 10x8 area, refSize becomes 8 and h becomes 24; 24 / 32
		// is 0, so dy is 1 and the spacing is 24.
		int dy = vertPixels <= 0 ? 1 : vertPixels;
		int step = h / dy;
		
		return Math.round(step);
	}

	@Override
	public Bitmap render() {
		Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
		Canvas canvas = new Canvas(bmp);
		
		
		for(int i = 0; i < mBubbleNumber; i++) {
			Bubble bubble = mBubbles.get(i);
			bubble.drawer.draw(canvas, bubble.color, bubble.x + bubble.offset, bubble.y, bubble.radius, bubble.radius, bubble.angle);
			bubble.y += mSpeed;
			// A bubble wraps once it is mMaxAlpha past the bottom and restarts mMaxAlpha above the
			// top, so it travels height + 2 * mMaxAlpha.
			if(bubble.y > height + mMaxAlpha) {
				bubble.y = -mMaxAlpha;
			}
		}
		
		mScrollOffset += mSpeed;
		
		return bmp;
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		mBubbles = new ArrayList<BubbleEffect.Bubble>();
		mDrawers = new ArrayList<ShapeBuilder>();
		mRandomizer = new Random();
		
		// Caps the margin by the smaller side. Width and height must be positive: a zero side
		// makes the divisor below zero, and nextInt needs a positive bound.
		if(width < mMaxAlpha || height < mMaxAlpha) {
			mMaxAlpha = Math.min(width, height);
		}
		mMinAlpha = Math.min(mMinAlpha, mMaxAlpha);
		
		if(mConfiguredBatch == 0) {
			// Example: a 128x64 area with margin 16 gives 8192 / 2048 = 4 bubbles.
			mBubbleNumber = width * height / (mMaxAlpha * mMaxAlpha * 8);
			if(mBubbleNumber == 0) {
				mBubbleNumber = 1;
			}
		}
		else {
			mBubbleNumber = mConfiguredBatch;
		}
		
		mPixelsScrollInVertical = computeSpacing(width, height);
		// In the same example the spacing is 32, so the speed is (64 + 32) / 32 = 3 pixels per
		// frame and a bubble covers its travel in 32 frames.
		mSpeed = (float)((height + 0.0 + mMaxAlpha * 2) / mPixelsScrollInVertical);
		if(mSpeed <= 0.0f) {
			mSpeed = 1.0f;
		}
		
		if(mDrawer.getShapeType() == 1) {
			// randomShapes must return at least mBubbleNumber builders, because the loop below
			// reads one per index.
			mDrawers = mDrawer.randomShapes(mBubbleNumber);
		}
		
		int radius = defaultRadius();
		
		for(int i = 0; i < mBubbleNumber; i++) {
			Bubble bubble = new Bubble();
			
			int left = mRandomizer.nextInt(width);
			int top = mRandomizer.nextInt(height);
			Math.max(1, mMaxAlpha - mMinAlpha);
			
			bubble.x = left;
			bubble.y = top;
			// defaultRadius is clamped to 16..32, so each bubble gets a radius of 4 to 8. For
			// 128x64 it is 64 / 4 = 16, which gives 4.
			bubble.radius = radius/4;
			bubble.offset = 0;
			bubble.angle = mRandomizer.nextInt(360);
			
			if(mRandomColor) {
				bubble.color = nextColor();
			}
			else {
				bubble.color = color;
			}
			
			if(mDrawer.getShapeType() == 1) {
				bubble.drawer = mDrawers.get(i);
			}
			else {
				bubble.drawer = mDrawer;
			}
			mBubbles.add(bubble);
		}
	}
	
	protected int defaultRadius() {
		int size = height < width ? height : width;
		size = size / 4;
		size = Math.max(16, Math.min(size, 32));
		
		return size;
	}
}
