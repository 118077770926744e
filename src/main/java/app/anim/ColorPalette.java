/*
 * Keeps a shuffled palette of opaque colours that subclasses hand out in turn. initialize calls
 * buildPalette, which collects seven fixed colours and thirty hue steps and moves them in random
 * order into colors. nextColor reads from that list, so it needs the palette built first.
 */
package app.anim;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ColorPalette extends CommandBatch
{
	protected ShapeBuilder shape = new ShapeBuilder();
	protected int size = 8;

	protected int color = 0xffff0000;
	protected boolean randomColors = true;

	private int colorIndex = 0;

	private List colors = new ArrayList();
	/**
	 * Returns the entries in shuffled order and wraps to the start, so with 37 entries the 38th
	 * call gives the first again.
	 */
	public int nextColor()
	{
		if (colorIndex >= colors.size())
		{
			colorIndex = 0;
		}

		int next = (Integer)colors.get(colorIndex);
		colorIndex++;

		return next;
	}

    protected void initialize()
	{
		buildPalette();
	}

	public void buildPalette()
	{
		List colorList = new ArrayList();
		colorList.add(0xffff0000);
		colorList.add(0xff00ff00);
		colorList.add(0xffffff00);
		colorList.add(0xff0000ff);
		colorList.add(0xffff00ff);
		colorList.add(0xff00ffff);
		colorList.add(0xffffffff);

		float delta = 360.0f / 29;
		float hue = 0.0f;
		for (int i = 0; i < 30; i++)
		{
			float[] hsv = { hue, 1.0f, 1.0f };
			int c = Color.HSVToColor(hsv);
			colorList.add(c);
			hue += delta;
			if (hue > 360.0f)
			{
				hue = 360.0f;
			}
		}

		colors.clear();

		Random random = new Random();
		while (colorList.size() > 0)
		{
			// nextInt(size + 1) % size gives 0 to size - 1, with size folded onto 0; each pass
			// moves one entry until colorList is empty.
			int index = random.nextInt(colorList.size() + 1) % colorList.size();
			colors.add(colorList.get(index));
			colorList.remove(index);
		}
	}
}
