/*
 * Base for per-item text effects: holds the item list, the area size, a background colour and one
 * shared Paint, and gives each item a line number and x position that subclass render calls read
 * back. layoutItems wraps items left to right into lines numbered from 1, at most three, and
 * centres each line in the width; for font type 2 or 3 it also reverses the bitmaps within each
 * line. Subclasses call layoutItems from their constructor, then use firstIndexOfLine and
 * lastIndexOfLine to pick the items of the line a frame shows.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CoolRenderer {
     /**
      * Set only when the effect content is empty; otherwise it keeps the int default 0, which as
      * an ARGB colour is fully transparent.
      */
     protected int backgroundColor;
     CoolModel model;
     protected ArrayList items;
     protected int halfHeight;
     protected int height;
     protected int width;
     /**
      * -1 means no spacing was given; layoutItems turns it into 0.
      */
     private int spacing = -1;
     protected float offset = 0.0F;
     private List lines = new ArrayList();
     protected int lineCount = 1;
     private Paint paint;

    protected CoolRenderer(CoolModel model, ArrayList items, int width, int height, int spacing) {
        this.spacing = spacing;
        this.model = model;
        this.width = width;
        this.height = height;
        this.halfHeight = height / 2;
        this.items = items;
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setDither(true);
        this.applyColor();
    }

    /** Draws one frame; what offset means (line, frame or angle) is up to the effect. */
    public abstract Bitmap render(float offset);

    /** Starts the effect over, for effects that run once per line. */
    public void reset() {
    }

    public Bitmap getFrame(float offset) {
        return render(offset);
    }

    /** One cycle per laid-out line. */
    public int getCycleCount() {
        return lineCount;
    }

    private void applyColor() {
        if (this.model.getTextEffectContent().isEmpty()) {
            this.backgroundColor = (int) this.model.getPartitionColorRGB();
        }

    }

    protected void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        canvas.drawBitmap(bitmap, x, y, this.paint);
    }

    protected void drawBitmapMatrix(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        canvas.drawBitmap(bitmap, matrix, this.paint);
    }

    protected void drawBitmapRect(Canvas canvas, Bitmap bitmap, Rect rect, RectF dest) {
        canvas.drawBitmap(bitmap, rect, dest, this.paint);
    }

    /**
     * The mirror scale moves the image to negative coordinates and the translate brings it back:
     * vertically a point y maps to height - y, so for height 10 row 0 lands at 10 and row 10 at 0.
     */
    protected Bitmap flipBitmap(Bitmap bitmap, boolean vertical) {
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flippedBitmap);
        Matrix matrix = new Matrix();
        if (vertical) {
            matrix.setScale(1.0F, -1.0F);
            matrix.postTranslate(0.0F, (float) bitmap.getHeight());
        } else {
            matrix.setScale(-1.0F, 1.0F);
            matrix.postTranslate((float) bitmap.getWidth(), 0.0F);
        }

        canvas.drawBitmap(bitmap, matrix, this.paint);
        return flippedBitmap;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    /**
     * Scans from the end for the last item on the line; when no item has that line it returns 0,
     * as firstIndexOfLine does, so render then draws item 0 alone.
     */
    public int lastIndexOfLine(int line) {
        int index = 0;

        for(int i = this.items.size() - 1; i >= 0; --i) {
            if (((CoolItemModel)this.items.get(i)).getLine() == line) {
                index = i;
                break;
            }
        }

        return index;
    }

     public int firstIndexOfLine(int line) {
        int index = 0;

        for(int i = 0; i < this.items.size(); ++i) {
            if (((CoolItemModel)this.items.get(i)).getLine() == line) {
                index = i;
                break;
            }
        }

        return index;
    }

    // Wraps the items into at most three lines and centres each finished line horizontally.
    protected void layoutItems() {
        if (this.items.size() != 0) {
            this.lines.clear();
            this.lineCount = 1;
            if (this.spacing == -1) {
                this.spacing = 0;
            }

            float x = 0.0F;

            for(int i = 0; i < this.items.size(); ++i) {
                boolean insertLine = false;
                int currentLine = this.lineCount;
                // The check runs before the item is placed, so any item after the third line keeps
                // whatever line and x it had, and lineCount is capped at 3.
                if (currentLine > 3) {
                    this.lineCount = 3;
                    break;
                }

                ((CoolItemModel)this.items.get(i)).setLine(this.lineCount);
                // takenSpace is the item's right edge and nextX is where the next item would start
                // after the gap.
                float takenSpace = x + (float)((CoolItemModel)this.items.get(i)).getMeta().getWidth();
                ((CoolItemModel)this.items.get(i)).setX(x);
                float nextX = takenSpace + (float)this.spacing;
                if (takenSpace > (float)this.width) {
                    // The item does not fit: the line ends before it and the item is laid out again.
                    takenSpace = x - (float)this.spacing;
                    // takenSpace now ends at the previous item's right edge, and this item moves
                    // to the next line before centring, so the closed line is centred without it.
                    ++this.lineCount;
                    ((CoolItemModel)this.items.get(i)).setLine(this.lineCount);
                    x = 0.0F;
                    // Stepping i back re-places this item at x 0 on the new line; an item wider
                    // than the area fails on every line, so lineCount climbs until the check above
                    // ends the layout.
                    --i;
                    insertLine = true;
                } else if (nextX > (float)this.width) {
                    insertLine = true;
                    if (i < this.items.size() - 1) {
                        ++this.lineCount;
                    }

                    x = 0.0F;
                } else if (i == this.items.size() - 1) {
                    insertLine = true;
                }

                if (insertLine) {
                    // Worked case, width 100, spacing 10, two 30-pixel items: the second sits at
                    // 40 and ends at 70, so offsetX is 15 and the items move to 15 and 55.
                    float offsetX = ((float)this.width - takenSpace) / 2.0F;
                    ArrayList lineItems = new ArrayList();

                    for(int j = 0; j < this.items.size(); ++j) {
                        if (((CoolItemModel)this.items.get(j)).getLine() == currentLine) {
                            CoolItemModel item = (CoolItemModel)this.items.get(j);
                            item.setX(item.getX() + offsetX);
                            lineItems.add((CoolItemModel)this.items.get(j));
                        }
                    }

                    float nx;
                    // Font types 3 and 2 run the same steps: swap bitmaps end to end so the line
                    // reads reversed, then re-place x from the first item's x, advancing by each
                    // new bitmap's width plus spacing, so the line keeps its centred span. An
                    // empty line returns from layoutItems at once, leaving later items unplaced.
                    if (this.model.getFontT() == 3) {
                        if (lineItems.size() == 0) {
                            return;
                        }

                        nx = ((CoolItemModel)lineItems.get(0)).getX();

                        int j;
                        for(j = 0; j < lineItems.size(); ++j) {
                            if (j < lineItems.size() / 2 && j != lineItems.size() - 1 - j) {
                                Bitmap swapped = ((CoolItemModel)lineItems.get(j)).getMeta();
                                ((CoolItemModel)lineItems.get(j)).setMeta(((CoolItemModel)lineItems.get(lineItems.size() - 1 - j)).getMeta());
                                ((CoolItemModel)lineItems.get(lineItems.size() - 1 - j)).setMeta(swapped);
                            }

                            ((CoolItemModel)lineItems.get(j)).setX(nx);
                            nx += (float)(((CoolItemModel)lineItems.get(j)).getMeta().getWidth() + this.spacing);
                        }
                    } else if (this.model.getFontT() == 2) {
                        if (lineItems.size() == 0) {
                            return;
                        }

                        nx = ((CoolItemModel)lineItems.get(0)).getX();

                        int j;
                        for(j = 0; j < lineItems.size(); ++j) {
                            if (j < lineItems.size() / 2 && j != lineItems.size() - 1 - j) {
                                Bitmap swapped = ((CoolItemModel)lineItems.get(j)).getMeta();
                                ((CoolItemModel)lineItems.get(j)).setMeta(((CoolItemModel)lineItems.get(lineItems.size() - 1 - j)).getMeta());
                                ((CoolItemModel)lineItems.get(lineItems.size() - 1 - j)).setMeta(swapped);
                            }

                            ((CoolItemModel)lineItems.get(j)).setX(nx);
                            nx += (float)(((CoolItemModel)lineItems.get(j)).getMeta().getWidth() + this.spacing);
                        }
                    }
                } else {
                    x = nextX;
                }
            }

        }
    }
}
