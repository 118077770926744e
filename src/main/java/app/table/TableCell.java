/*
 * Models one spreadsheet cell for a Sheet2 and draws it onto a Canvas. The cell holds a style id
 * that it resolves through the sheet's style registry, display text built from a RichTextSource
 * with its font style applied at the sheet's zoom, and an optional merged range set by the sheet.
 * Drawing is split into background, text, border and image passes chosen by a bit mask. Text is
 * laid out once into a StaticLayout that stays cached until refresh() drops it, so a width or text
 * change must be followed by refresh.
 */
package app.table;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import spreadsheet.action.CellAction;
import spreadsheet.format.CellFormat;
import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.RichTextSource;
import spreadsheet.grid.Sheet2;
import spreadsheet.render.AlignmentMapper;
import decoration.CellDecoration;
import spreadsheet.render.SpanStyler;
import spreadsheet.style.CellStyle2;
import spreadsheet.style.FontStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableCell implements Cell2 {
    private Sheet2 table;
    /**
     * 文本内容
     */
    protected CharSequence textValue;
    /**
     * The source last passed to setTextSource; textValue holds its built, styled form.
     */
    private RichTextSource text;
    /**
     * 样式ID
     */
    protected String styleId;
    /**
     * 单元格样式
     */
    protected CellStyle2 cellStyle;
    /**
    * 文本渲染
    */
    protected Layout layout;
    /**
     * 合并
     */
    protected CellRange mergedRange;
    /**
     * 文本画笔
     */
    protected TextPaint textPaint;
    /**
     * 动作
     */
    private CellAction action;
    /**
     * Reset before each text draw and passed to Layout.draw as an empty highlight path.
     */
    protected Path clipPath;
    /**
     * Semi-transparent grey fill, used only as the highlight paint in drawText.
     */
    protected Paint backgroundPaint;

    private List images;
    /**
     * While true, a merged cell with a transparent background is filled opaque white.
     */
    protected boolean showBackground = true;

    /**
     * Horizontal insets used for the wrap width and the text offsets. Nothing in this class
     * changes them from 0.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private final Matrix scaleMatrix = new Matrix();

    /**
     * Starts with empty text, a black text paint and the sheet's first registered style, obtained
     * through getName.
     */
    public TableCell(Sheet2 table) {
        this.table = table;
        this.textValue = "";
        this.textPaint = new TextPaint();
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.linkColor = Color.BLUE;
        this.textPaint.setAntiAlias(false);
        this.textPaint.setDither(true);
        this.textPaint.setSubpixelText(true);

        this.clipPath = new Path();
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(0x88CCCCCC);
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        setText(table.getName());
        this.images = new ArrayList();

        scaleMatrix.setScale(5f, 5f);
    }

    /**
     * Returns an empty string for a missing source or missing text. Otherwise it copies the text
     * and spans its full length with the font style of the cell's style, scaled by zoom; cells
     * without a style keep plain text.
     */
    private CharSequence buildText(RichTextSource textSource, int zoom) {
        if (textSource == null || textSource.getText() == null) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder(textSource.getText());
        int length = builder.length();
        if (length > 0 && getCellStyle() != null) {
            FontStyle style = table.getFontRegistry().findByName(getCellStyle().getFontStyleId());
            SpanStyler.applySpans(style, 0, length, builder, zoom);
        }
        if (textSource.getCount() > 0) {
            textSource.getRun(0);
            throw null;
        }
        return builder;
    }

    /**
     * Does nothing when the style is not resolved. -1 is opaque white in ARGB, so a transparent
     * merged cell paints over the grid beneath it while showBackground is true.
     */
    private void drawBackground(Canvas canvas, Paint paint, Rect bounds) {
        CellStyle2 style = this.cellStyle;
        if (style == null) return;
        int color = style.getBackColor();
        if (showBackground && color == Color.TRANSPARENT && isMerged()) {
            color = -1;
            bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        } else {
            bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        setupPaint(paint, color);
        canvas.drawRect(bounds, paint);
    }

    /**
     * Widens the current clip by 10 px on each side. REPLACE is only used below API 28, where
     * Android still accepts clip operations that enlarge the clip; restoreToCount undoes the save.
     */
    private void drawBorders(Canvas canvas, Paint paint, Rect bounds, CellDecoration dispatcher) {
        if (cellStyle == null) return;
        Rect clipRect = canvas.getClipBounds();
        clipRect.inset(-10, -10);
        int clip = canvas.save();
        if (Build.VERSION.SDK_INT < 28) {
            canvas.clipRect(clipRect, Region.Op.REPLACE);
        }
        if (dispatcher != null)
            dispatcher.dispatch(2);

        Path path = new Path();

        cellStyle.getBorder(1);
        cellStyle.getBorder(2);
        cellStyle.getBorder(4);
        cellStyle.getBorder(8);

        canvas.restoreToCount(clip);
    }

    private void drawImages(Canvas canvas, Rect bounds) {
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        Iterator iterator = images.iterator();
        if (!iterator.hasNext()) {
            canvas.restoreToCount(save);
            return;
        }
        iterator.next();
        canvas.save();
        Point point = CellFormat.getOffset(null, bounds.width(), bounds.height());
        canvas.translate(point.x, point.y);
        throw null;
    }

    /**
     * Works in a translated frame with the cell's top-left at the origin, and the final restore
     * undoes it.
     */
    private void drawText(Canvas canvas, Rect bounds) {
        canvas.save();
        canvas.translate(bounds.left, bounds.top);

        Layout layout = obtainLayout(bounds.width());

        float translateX, translateY;
        int height = layout.getHeight();
        // 1 = vertically centred, 2 = bottom, anything else = top
        int verticalAlign = cellStyle == null
                ? 1 : cellStyle.getVAlign();

        switch (verticalAlign) {
            case 1:
                // Bounds 40 high and a layout 20 high give an offset of 10.
                translateY = (bounds.height() - height) / 2.0f;
                break;
            case 2:
                translateY = bounds.height() - height;
                break;
            default:
                translateY = 0;
                break;
        }

        boolean wrap = isWrapped();
        Layout.Alignment alignment = layout.getAlignment();
        // A wrapped layout is already sized to the cell, so only the paddings shift it.
        if (wrap) {
            if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                translateX = paddingLeft;
            } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                translateX = -paddingRight;
            } else {
                translateX = 0;
            }
        } else {
            // An unwrapped layout is at least as wide as the cell, and any overflow is placed by
            // alignment. With bounds 40 and a layout 60 wide, centring gives -10 and right
            // alignment gives -20 - paddingRight.
            int width = layout.getWidth();
            if (width > bounds.width()) {
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    translateX = paddingLeft;
                } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                    translateX = (bounds.width() - width) / 2;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    translateX = bounds.width() - width - paddingRight;
                } else {
                    translateX = 0;
                }
            } else {
                // When the layout is no wider than the cell, StaticLayout aligns the text inside
                // it and only the paddings apply.
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    translateX = paddingLeft;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    translateX = -paddingRight;
                } else {
                    translateX = 0;
                }
            }
        }
        int indent = cellStyle == null ? 0 : cellStyle.getIndent();
        // A positive indent replaces the horizontal offset. A negative vertical offset, from text
        // taller than the cell, is clamped to 0 so the text starts at the top edge.
        canvas.translate(indent > 0 ? indent : translateX, translateY < 0 ? 0 : translateY);

        clipPath.reset();
        // Draws the cached field that obtainLayout just filled; the last argument is the vertical
        // cursor offset, 0 here.
        this.layout.draw(canvas, clipPath,
                this.backgroundPaint, 0);

        canvas.restore();
    }

    /**
     * Goes through getCellStyle, so it may resolve the style lazily.
     */
    private boolean isWrapped() {
        Object object = this.getCellStyle();
        return object != null && ((CellStyle2) object).isWrapText();
    }

    /**
     * Resets the shared paint first so settings from earlier passes don't carry into the fill.
     */
    private void setupPaint(Paint paint, int color) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * The argument is a style id. It is resolved at once and gives null if the id is not
     * registered yet, in which case getCellStyle tries again later.
     */
    @Override
    public void setText(String source) {
        this.styleId = source;
        this.cellStyle = table.getStyleRegistry().findByName(source);
    }

    /**
     * Rebuilds textValue at the sheet's current zoom. The cached layout is kept, so refresh() is
     * needed before the new text shows.
     */
    @Override
    public void setTextSource(RichTextSource textSource) {
        this.text = textSource;
        this.textValue = buildText(textSource, table.getZoom());
    }

    @Override
    public CellFormat getFormat(int index) {
        this.images.get(index);
        return null;
    }

    /**
     * Returns the style id; SheetTable.setPrinter saves it as each cell's style ID.
     */
    @Override
    public String getFormula() {
        return styleId;
    }

    @Override
    public void setAction(CellAction action) {
        this.action = action;
    }

    @Override
    public RichTextSource getTextSource() {
        return text;
    }

    // type is a bit mask: 1 background, 4 text, 2 borders, 8 images
    @Override
    public void draw(Canvas canvas, Paint paint, Rect bounds, int type, CellDecoration dispatcher) {
        if ((type & 1) == 1)
            drawBackground(canvas, paint, bounds);
        if ((type & 4) == 4)
            drawText(canvas, bounds);
        if ((type & 2) == 2)
            drawBorders(canvas, paint, bounds, dispatcher);
        if ((type & 8) == 8)
            drawImages(canvas, bounds);
    }

    @Override
    public CellAction getAction() {
        return action;
    }

    /**
     * Resolves the style from styleId when setText found nothing, so a style interned after the
     * cell was created is picked up on first use.
     */
    @Override
    public CellStyle2 getCellStyle() {
        if (cellStyle == null) cellStyle = table.getStyleRegistry().findByName(styleId);
        return cellStyle;
    }

    @Override
    public Layout getLayout() {
        return this.layout;
    }

    @Override
    public CharSequence getTextValue() {
        return this.textValue;
    }

    @Override
    public CellRange getRange() {
        return mergedRange;
    }

    @Override
    public void setRange(CellRange range) {
        this.mergedRange = range;
    }

    @Override
    public boolean isMerged() {
        return this.mergedRange != null;
    }

    @Override
    public int getRowSpan() {
        return this.images.size();
    }

    /**
     * Drops the cached layout; the next drawText rebuilds it for the width it is then given.
     */
    @Override
    public void refresh() {
        layout = null;
    }

    /**
     * Wrapped text is laid out at the cell width minus paddings. Unwrapped text is laid out at the
     * larger of its desired width and the cell width, so it stays on one line: 60 px of text in a
     * 40 px cell gives a 60 px layout. Any indent is then taken off that width. The cellStyle
     * field is read directly, so only an already resolved style counts.
     */
    protected Layout createLayout(int width) {
        int textWidth = Math.round(Layout.getDesiredWidth(textValue, textPaint));
        int layoutWidth = isWrapped() ? width - paddingLeft - paddingRight
                : Math.max(textWidth, width);
        Layout.Alignment alignment = createAlignment();
        int indent = cellStyle == null ? 0 : cellStyle.getIndent();
        layoutWidth -= indent;
        return new StaticLayout(textValue, textPaint, layoutWidth,
                alignment, 1.0f, 0.0f, false);
    }

    /**
     * A positive indent forces ALIGN_NORMAL, matching drawText, which then offsets the text by the
     * indent from the left edge.
     */
    protected Layout.Alignment createAlignment() {
        Layout.Alignment alignment = cellStyle == null ? Layout.Alignment.ALIGN_NORMAL
                : AlignmentMapper.toLayoutAlignment(cellStyle.getAlign());
        int indent = cellStyle == null ? 0 : cellStyle.getIndent();
        return indent > 0 ? Layout.Alignment.ALIGN_NORMAL : alignment;
    }

    /**
     * The width only matters when no layout is cached.
     */
    protected Layout obtainLayout(int width) {
        if (layout == null)
            layout = createLayout(width);
        return layout;
    }

    public Sheet2 getTable() {
        return table;
    }
}
