/*
 * Builds and paints one particle shape as an Android Path. Each ShapeBuilder holds a shape type
 * and a fill flag. draw gets a Path from makeShape, which picks one of the make builders for the
 * given centre, extent and angle, then paints it, adding extra drawing for types 13 and 14.
 * randomShapes and randomBasicShapes make lists of builders whose types cycle through a shuffled
 * pool, and setFromModel sets type and fill from a model's meta index.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fk189.fkplayer.model.ContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShapeBuilder 
{
	private boolean filled = false;
	/**
	 * Selects the builder in makeShape; 1 yields an empty path, and ParticleScene reads it as a
	 * request for per-particle random shapes.
	 */
	private int shapeType = 1;
	/**
	 * Paints the path from makeShape with a fresh Paint; particleSize is the extent handed to the
	 * builder, and data is read only by type 13.
	 */
	public void draw(Canvas canvas, int color, float x, float y, float particleSize, float data, float angle) 
	{
		Paint paint = new Paint();
		Path path = makeShape(x, y, particleSize, angle);

		paint.setColor(color);
		if (filled)
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);
		switch (shapeType) 
		{
			case 13:
				{
					canvas.drawPath(path, paint);
					// DST_OUT with an opaque fill clears what is already on the canvas inside a
					// circle of radius data around the centre, hollowing the asterisk's middle and
					// erasing anything beneath it there.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xff000000);
					canvas.drawCircle(x, y, data, paint);
				}
				break;

			case 14:
				{
					paint.setAntiAlias(false);
					paint.setStrokeWidth(1.0f);
					canvas.drawPath(path, paint);

					// Half-side of an inner square, 0.7 of the circle radius times sin 45 degrees:
					// for particleSize 10 it is about 4.95, so the square spans 9.9 pixels inside
					// the radius-10 circle.
					float a = (float)((7.0f * particleSize) / 10.0f * Math.sin(Math.PI / 4.0f));

					paint.setAntiAlias(false);
					canvas.drawRect(x - a, y - a, x + a, y + a, paint);
				}
				break;

			default:
				canvas.drawPath(path, paint);
				break;
		}
	}

	/**
	 * Builds an arrow inside an r by r box, r = a / 2, with its tip at (r, r2) pointing along +x,
	 * then moves the box centre onto (x, y) and turns it by angle + 90 degrees, so at angle 0 the
	 * tip points down the screen. For a = 32: r 16, r2 8, and the marks round to left 1, top 4,
	 * wedge 5, width 7, tail 2, giving points (1,8) (0,4) (11,6) (9,0) (16,8) (9,16) (11,10)
	 * (0,12).
	 */
	public Path makeDart(float x, float y, float a, float angle) 
	{
		float r = (float)((a + 0.0) / 2.0f);
		float r2 = (float)((r + 0.0) / 2.0f); // bounding rect is [r][r]

		// Marks are rounded to whole pixels, so small sizes collapse: at a = 4, left and tail both
		// become 0.
		int left = (int)Math.round((0.08 * r));      // 8% mark
		int top = (int)Math.round((0.25 * r));   // 25% mark
		int wedge = (int)Math.round((0.30 * r)); // 30% mark
		int width = (int)Math.round((0.45 * r)); // 45% mark
		int tail = (int)Math.round((0.13 * r));  // 13% mark

		Path path = new Path();

		path.moveTo(left, r2);
		path.lineTo(0, r2 - top);
		path.lineTo(r - wedge, r2 - tail);
		path.lineTo(r - width, 0);
		path.lineTo(r, r2);
		path.lineTo(r - width, r);
		path.lineTo(r - wedge, r2 + tail);
		path.lineTo(0, r2 + top);	
		path.lineTo(left, r2);
		path.close();

		// transform each point with matrix
		Matrix matrix = new Matrix();
		matrix.setTranslate(x - r2, y - r2);
		matrix.postRotate(angle + 90.0f, x, y);
		path.transform(matrix);

	    return path;
	}

	/**
	 * Same outline as makeDart turned by angle + 180 degrees, so at angle 0 the tip points left.
	 */
	public Path makeInvertedDart(float x, float y, float a, float angle) 
	{
		float r = (float)((a + 0.0) / 2.0f);
		float r2 = (float)((r + 0.0) / 2.0f); // bounding rect is [r][r]

		int left = (int)Math.round((0.08 * r));      // 8% mark
		int top = (int)Math.round((0.25 * r));   // 25% mark
		int wedge = (int)Math.round((0.30 * r)); // 30% mark
		int width = (int)Math.round((0.45 * r)); // 45% mark
		int tail = (int)Math.round((0.13 * r));  // 13% mark

		Path path = new Path();

		path.moveTo(left, r2);
		path.lineTo(0, r2 - top);
		path.lineTo(r - wedge, r2 - tail);
		path.lineTo(r - width, 0);
		path.lineTo(r, r2);
		path.lineTo(r - width, r);
		path.lineTo(r - wedge, r2 + tail);
		path.lineTo(0, r2 + top);	
		path.lineTo(left, r2);
		path.close();

		// transform each point with matrix
		Matrix matrix = new Matrix();
		matrix.setTranslate(x - r2, y - r2);
		matrix.postRotate(angle + 180.0f, x, y);
		path.transform(matrix);

	    return path;
	}

	/**
	 * Same outline with no added turn: at angle 0 the tip points right and the rotation step is
	 * skipped.
	 */
	public Path makeDartAt(float x, float y, float a, float angle) 
	{
		float r = (float)((a + 0.0) / 2.0f);
		float r2 = (float)((r + 0.0) / 2.0f); // bounding rect is [r][r]

		int left = (int)Math.round((0.08 * r));      // 8% mark
		int top = (int)Math.round((0.25 * r));   // 25% mark
		int wedge = (int)Math.round((0.30 * r)); // 30% mark
		int width = (int)Math.round((0.45 * r)); // 45% mark
		int tail = (int)Math.round((0.13 * r));  // 13% mark

		Path path = new Path();

		path.moveTo(left, r2);
		path.lineTo(0, r2 - top);
		path.lineTo(r - wedge, r2 - tail);
		path.lineTo(r - width, 0);
		path.lineTo(r, r2);
		path.lineTo(r - width, r);
		path.lineTo(r - wedge, r2 + tail);
		path.lineTo(0, r2 + top);	
		path.lineTo(left, r2);
		path.close();

		// transform each point with matrix
		Matrix matrix = new Matrix();
		matrix.setTranslate(x - r2, y - r2);
		if (angle != 0)
		{
			matrix.postRotate(angle, x, y);
		}
		path.transform(matrix);

	    return path;
	}

	/**
	 * Same outline turned by angle + 270 degrees, so at angle 0 the tip points up the screen.
	 */
	public Path makeSideDart(float x, float y, float a, float angle) 
	{
		float r = (float)((a + 0.0) / 2.0f);
		float r2 = (float)((r + 0.0) / 2.0f); // bounding rect is [r][r]

		int left = (int)Math.round((0.08 * r));      // 8% mark
		int top = (int)Math.round((0.25 * r));   // 25% mark
		int wedge = (int)Math.round((0.30 * r)); // 30% mark
		int width = (int)Math.round((0.45 * r)); // 45% mark
		int tail = (int)Math.round((0.13 * r));  // 13% mark

		Path path = new Path();

		path.moveTo(left, r2);
		path.lineTo(0, r2 - top);
		path.lineTo(r - wedge, r2 - tail);
		path.lineTo(r - width, 0);
		path.lineTo(r, r2);
		path.lineTo(r - width, r);
		path.lineTo(r - wedge, r2 + tail);
		path.lineTo(0, r2 + top);	
		path.lineTo(left, r2);
		path.close();

		// transform each point with matrix
		Matrix matrix = new Matrix();
		matrix.setTranslate(x - r2, y - r2);
		matrix.postRotate(angle + 270.0f, x, y);
		path.transform(matrix);

	    return path;
	}

	public Path makeCircle(float x, float y, float a, float angle) 
	{
		Path path = new Path();

		path.addCircle(x, y, a, Path.Direction.CW);

	    return path;
	}

	/**
	 * Horizontal and vertical arms reach a from the centre, the diagonals only r = a / 2 along
	 * each axis, so for a = 16 the diagonal arms are about 11.3 long against 16.
	 */
	public Path makeCross(float x, float y, float a, float angle) 
	{
		float r = (float)((a + 0.0) / 2.0f);

		Path path = new Path();
		Path horiz = new Path();
		Path vert = new Path();
		Path diag0 = new Path();
		Path diag1 = new Path();
		vert.moveTo(x, y - a);
		vert.lineTo(x, y + a);
		horiz.moveTo(x - a, y);
		horiz.lineTo(x + a, y);
		diag0.moveTo(x + r, y - r);
		diag0.lineTo(x - r, y + r);
		diag1.moveTo(x - r, y - r);
		diag1.lineTo(x + r, y + r);
		path.addPath(vert);
		path.addPath(horiz);
		path.addPath(diag0);
		path.addPath(diag1);

		if (angle != 0)
		{
			// transform each point with matrix
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, x, y);
			path.transform(matrix);
		}

	    return path;
	}

	/**
	 * Corners lie a from the centre on the axes, so the diamond spans 2a, like the square from
	 * makeSquare.
	 */
	public Path makeDiamond(float x, float y, float a, float angle)
	{
        Path path = new Path();
        path.moveTo(x, y - a);
        path.lineTo(x + a, y);
        path.lineTo(x, y + a);
        path.lineTo(x - a, y);
        path.close();

        if (angle != 0)
        {
        	Matrix matrix = new Matrix();
        	matrix.setRotate(angle, x, y);
        	path.transform(matrix);
        }

		return path;
	}

	public Path makeAsterisk(float x, float y, float a, float angle) 
	{
		// a times sin 45 degrees, rounded, makes the diagonal arms about as long as the straight
		// ones: a = 16 gives r = 11 and a diagonal arm of about 15.6.
		float r = (float)(Math.round(a *  Math.sin(Math.PI / 4.0f)));

		Path path = new Path();
		Path horiz = new Path();
		Path vert = new Path();
		Path diag0 = new Path();
		Path diag1 = new Path();
		vert.moveTo(x, y - a);
		vert.lineTo(x, y + a);
		horiz.moveTo(x - a, y);
		horiz.lineTo(x + a, y);
		diag0.moveTo(x + r, y - r);
		diag0.lineTo(x - r, y + r);
		diag1.moveTo(x - r, y - r);
		diag1.lineTo(x + r, y + r);
		path.addPath(vert);
		path.addPath(horiz);
		path.addPath(diag0);
		path.addPath(diag1);

		if (angle != 0)
		{
			// transform each point with matrix
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, x, y);
			path.transform(matrix);
		}

	    return path;
	}

	/**
	 * Samples a parametric heart at 361 points one degree apart, so the last point meets the
	 * first; x runs from x - a to x + a, the top notch at t = 0 is 5a/16 above y and the bottom
	 * point at t = pi is 17a/16 below.
	 */
	public Path makeHeart(float x, float y, float a, float angle) 
	{
		Path path = new Path();

        for (int i = 0; i < 361; i++)
        {
            double t = (i * 2 * Math.PI) / 360.0;
            double px = a * Math.pow(Math.sin(t), 3);
            double py = a * (13.0 * Math.cos(t) - 5 * Math.cos(2.0 * t) - 2 * Math.cos(3.0 * t) - Math.cos(4 * t)) / 16.0;
            if (i == 0)
            {
            	// py is subtracted because screen y grows downward, which keeps the heart's point
            	// at the bottom.
            	path.moveTo((float)px + x, y - (float)py);
            }
            path.lineTo((float)px + x, y - (float)py);
        }
		// With angle 0 the matrix stays identity and the transform leaves the path as it is.
		Matrix matrix = new Matrix();
		if (angle != 0.0f)
		{
			matrix.postRotate(angle, x, y);
		}
		path.transform(matrix);

        return path;
	}

	/**
	 * Returns count new builders whose types cycle through a shuffled pool of types 2 to 14 from a
	 * random start, so any 13 consecutive shapes have distinct types; fill is a coin flip per
	 * shape.
	 */
	public List randomShapes(int count)
	{
    	Random random = new Random();

        List types = new ArrayList();
        List pool = new ArrayList();
        for (int type = 2; type < 15; type++)
        {
        	types.add(type);
        }
        while (types.size() > 0)
		{
        	int index = random.nextInt(types.size() + 1) % types.size();
        	pool.add(types.get(index));
        	types.remove(index);
		}
        int index = random.nextInt(pool.size() + 1) % pool.size();

    	List shapes = new ArrayList();

		for (int i = 0; i < count; i++)
		{
			ShapeBuilder shape = new ShapeBuilder();

			shapes.add(shape);

        	shape.setShapeType((Integer)pool.get(index));
        	index = (index + 1) % pool.size();

        	if (random.nextInt(2) == 0)
        	{
            	shape.setFilled(false);
        	}
        	else
        	{
        		shape.setFilled(true);
        	}

        	// The cross and the asterisk have no area to fill, so they are always stroked.
        	if (shape.getShapeType() == 6 || shape.getShapeType() == 13)
        	{
        		shape.setFilled(false);	
        	}
		}

		return shapes;
	}

	/**
	 * Like randomShapes but over types 2 to 8 only, circle through heart, so with count 10, shapes
	 * 0 to 6 all differ and 7 to 9 repeat the types of the first three.
	 */
	public List randomBasicShapes(int count)
	{
    	Random random = new Random();

        List types = new ArrayList();
        List pool = new ArrayList();
        for (int type = 2; type < 9; type++)
        {
        	types.add(type);
        }
        while (types.size() > 0)
		{
        	int index = random.nextInt(types.size() + 1) % types.size();
        	pool.add(types.get(index));
        	types.remove(index);
		}
        int index = random.nextInt(pool.size() + 1) % pool.size();

    	List shapes = new ArrayList();

		for (int i = 0; i < count; i++)
		{
			ShapeBuilder shape = new ShapeBuilder();

			shapes.add(shape);

        	shape.setShapeType((Integer)pool.get(index));
        	index = (index + 1) % pool.size();

        	if (random.nextInt(2) == 0)
        	{
            	shape.setFilled(false);
        	}
        	else
        	{
        		shape.setFilled(true);
        	}

        	// The cross, type 6, is the one stroke-only type in this range, so it is forced
        	// unfilled.
        	if (shape.getShapeType() == 6)
        	{
        		shape.setFilled(false);	
        	}
		}

		return shapes;
	}

	/**
	 * Maps shapeType to a builder, all taking the same centre, extent and angle; type 1 and any
	 * unlisted type return an empty Path, and types 2 and 14 both build a plain circle, draw
	 * adding the difference.
	 */
	public Path makeShape(float x, float y, float particleSize, float angle) 
	{
		Path path = new Path();
		switch (shapeType)
		{
		    case 1:    // random
				break;

			case 2:
				path = makeCircle(x, y, particleSize, angle);
				break;

			case 3:
				path = makeDiamond(x, y, particleSize, angle);
				break;

			case 4:
				path = makeSquare(x, y, particleSize, angle);
				break;

			case 5:
				path = makePentagram(x, y, particleSize, angle);
				break;

			case 6:
				path = makeCross(x, y, particleSize, angle);
				break;

			case 7:
				path = makeSevenPointStar(x, y, particleSize, angle);
				break;

			case 8:
				path = makeHeart(x, y, particleSize, angle);
				break;

			case 9:
				path = makeDartAt(x, y, particleSize, angle);
				break;

			case 10:
				path = makeInvertedDart(x, y, particleSize, angle);
				break;

			case 11:
				path = makeSideDart(x, y, particleSize, angle);
				break;

			case 12:
				path = makeDart(x, y, particleSize, angle);
				break;

			case 13:
			    path = makeAsterisk(x, y, particleSize, angle);
				break;

			case 14:
			    path = makeCircle(x, y, particleSize, angle);
				break;
		}

		return path;
	}

	/**
	 * a is half the side, so the square spans 2a and its corners lie a times the square root of 2
	 * from the centre.
	 */
	public Path makeSquare(float x, float y, float a, float angle) 
	{
		Path path = new Path();

		path.addRect(x - a, y - a, x + a, y + a, Path.Direction.CW);

		if (angle != 0)
		{
			// transform each point with matrix
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, x, y);
			path.transform(matrix);
		}

	    return path;
	}

	/**
	 * Alternates seven outer points at radius a with seven inner points at radius r, stepping
	 * 51.42857 degrees; for a = 32 the inner radius truncates to 11. Outer point 0 sits straight
	 * above the centre, and each inner point lies half a step before its outer point, so the path
	 * zigzags round the star. Coordinates are rounded to whole pixels.
	 */
	public Path makeSevenPointStar(float x, float y, float a, float angle) 
	{
		Path path = new Path();
		int r = (int)(Math.cos(1.3463968f) * a / Math.cos(0.89759785f));
		int[] finalXO = new int[7];
		int[] finalYO = new int[7];
		int[] finalXI = new int[7];
		int[] finalYI = new int[7];
		for (int i = 0; i < 7; i++)
		{
			// angles in degrees, converted with a float factor
			float step = i * 51.42857f;
			double outer = (step + 90.0f) * 0.017453292f;
			double inner = (step + 64.28571f) * 0.017453292f;
			finalXO[i] = (int)Math.round(x + Math.cos(outer) * a);
			finalYO[i] = (int)Math.round(y - Math.sin(outer) * a);
			finalXI[i] = (int)Math.round(x + Math.cos(inner) * r);
			finalYI[i] = (int)Math.round(y - r * Math.sin(inner));
		}
		path.moveTo(finalXI[0], finalYI[0]);
		path.lineTo(finalXO[0], finalYO[0]);
		path.lineTo(finalXI[1], finalYI[1]);
		path.lineTo(finalXO[1], finalYO[1]);
		path.lineTo(finalXI[2], finalYI[2]);
		path.lineTo(finalXO[2], finalYO[2]);
		path.lineTo(finalXI[3], finalYI[3]);
		path.lineTo(finalXO[3], finalYO[3]);
		path.lineTo(finalXI[4], finalYI[4]);
		path.lineTo(finalXO[4], finalYO[4]);
		path.lineTo(finalXI[5], finalYI[5]);
		path.lineTo(finalXO[5], finalYO[5]);
		path.lineTo(finalXI[6], finalYI[6]);
		path.lineTo(finalXO[6], finalYO[6]);
		path.lineTo(finalXI[0], finalYI[0]);
		path.lineTo(finalXO[0], finalYO[0]);
		path.close();

		if (angle != 0)
		{
			// transform each point with matrix
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, x, y);
			path.transform(matrix);
		}

	    return path;
	}

	/**
	 * Same scheme with five outer points at radius a, 72 degrees apart, and each inner point 36
	 * degrees before its outer one; here coordinates are truncated, not rounded. For a = 32 at
	 * (100, 100), r is 12 and inner point 0 lands at (107, 90).
	 */
	public Path makePentagram(float x, float y, float a, float angle) 
	{
		Path path = new Path();
		int r = (int)(Math.sin(0.31415927f) * a / Math.cos(0.62831855f));
		int[] finalXO = new int[5];
		int[] finalYO = new int[5];
		int[] finalXI = new int[5];
		int[] finalYI = new int[5];
		for (int i = 0; i < 5; i++)
		{
			// angles in degrees, converted with a float factor
			int step = i * 72;
			double outer = (step + 90) * 0.017453292f;
			double inner = (step + 54) * 0.017453292f;
			finalXO[i] = (int)(x + Math.cos(outer) * a);
			finalYO[i] = (int)(y - Math.sin(outer) * a);
			finalXI[i] = (int)(x + Math.cos(inner) * r);
			finalYI[i] = (int)(y - r * Math.sin(inner));
		}
		path.moveTo(finalXI[0], finalYI[0]);
		path.lineTo(finalXO[0], finalYO[0]);
		path.lineTo(finalXI[1], finalYI[1]);
		path.lineTo(finalXO[1], finalYO[1]);
		path.lineTo(finalXI[2], finalYI[2]);
		path.lineTo(finalXO[2], finalYO[2]);
		path.lineTo(finalXI[3], finalYI[3]);
		path.lineTo(finalXO[3], finalYO[3]);
		path.lineTo(finalXI[4], finalYI[4]);
		path.lineTo(finalXO[4], finalYO[4]);
		path.lineTo(finalXI[0], finalYI[0]);
		path.lineTo(finalXO[0], finalYO[0]);
		path.close();

		if (angle != 0)
		{
			// transform each point with matrix
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, x, y);
			path.transform(matrix);
		}

	    return path;
	}

	public int getShapeType() 
	{
		return shapeType;
	}

	public void setFilled(boolean filled) 
	{
		this.filled = filled;
	}

	public void setShapeType(int shapeType) 
	{
		this.shapeType = shapeType;
	}

	/**
	 * Sets type and fill from the model's meta index 0 to 23; index 0 selects type 1 and leaves
	 * filled as it was, and an index outside that range changes neither field. The cross and the
	 * asterisk are offered only unfilled, and index 2 picks type 14, which draw renders as a thin
	 * circle with a square inside.
	 */
	public void setFromModel(ContentModel model)
	{
		switch (model.getMetaIndex())
		{
			case 0:  // random
				shapeType = 1;
				break;

			case 1:  // asterisk
				shapeType = 13;
				filled = false;
				break;

			case 2:  // circle
				shapeType = 14;
				filled = false;
				break;

			case 3:  // empty circle
				shapeType = 2;
				filled = false;
				break;

			case 4:  // empty diamond
				shapeType = 3;
				filled = false;
				break;

			case 5:  // empty square
				shapeType = 4;
				filled = false;
				break;

			case 6:  // empty pentagram
				shapeType = 5;
				filled = false;
				break;

			case 7:  // empty cross
				shapeType = 6;
				filled = false;
				break;

			case 8:  // empty seven-point star
				shapeType = 7;
				filled = false;
				break;

			case 9:  // empty heart
				shapeType = 8;
				filled = false;
				break;

			case 10:  // empty dart
				shapeType = 9;
				filled = false;
				break;

			case 11:  // empty inverted dart
				shapeType = 10;
				filled = false;
				break;

			case 12:  // empty three-quarter-turned dart
				shapeType = 11;
				filled = false;
				break;

			case 13:  // empty quarter-turned dart
				shapeType = 12;
				filled = false;
				break;

			case 14:  // filled circle
				shapeType = 2;
				filled = true;
				break;

			case 15:  // filled diamond
				shapeType = 3;
				filled = true;
				break;

			case 16:  // filled square
				shapeType = 4;
				filled = true;
				break;

			case 17:  // filled pentagram
				shapeType = 5;
				filled = true;
				break;

			case 18:  // filled seven-point star
				shapeType = 7;
				filled = true;
				break;

			case 19:  // filled heart
				shapeType = 8;
				filled = true;
				break;

			case 20:  // filled dart
				shapeType = 9;
				filled = true;
				break;

			case 21:  // filled inverted dart
				shapeType = 10;
				filled = true;
				break;

			case 22:  // filled three-quarter-turned dart
				shapeType = 11;
				filled = true;
				break;

			case 23:  // filled quarter-turned dart
				shapeType = 12;
				filled = true;
				break;
		}
	}
}
