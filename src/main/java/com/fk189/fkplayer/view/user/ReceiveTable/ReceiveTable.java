/*
 * Renders a zoomable, pannable map of rectangular cards grouped into numbered nets. It draws
 * rulers along the top and left, a dashed module grid, each net's order as arrows running from an
 * S card to an E card, and a dashed box around the selection. Card geometry stays in model units,
 * and the single matrix holds zoom and pan: every screen position is the model value times the
 * matrix scale plus its translation. Touches pass through onTouchEvent into the two gesture
 * detectors and the down, move and up handlers, which pan, zoom, select, drag selected cards or,
 * in path-edit mode, move cards from the buffer list at index 0 into the current net in tap order.
 * loadSetting must run before drawing or touching, because it sets the model, the current net, the
 * paints and the starting matrix.
 */
package com.fk189.fkplayer.view.user.ReceiveTable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ConnectItemModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;

import java.util.ArrayList;
import java.util.List;

public class ReceiveTable extends View {
    // 矩阵
    private Matrix matrix = new Matrix();
    /**
     * Dashed outline paint for the module grid cells.
     */
    private Paint gridPaint;
    /**
     * Shared by card fills, card labels and both rulers. Each user sets style, alignment and color
     * before drawing, so any new use must do the same.
     */
    private Paint itemPaint;
    /**
     * Draws the round start and end markers and their centered letters.
     */
    private Paint markerPaint;
    private Paint selectionPaint;
    /**
     * Its color is switched on every draw: red for link lines, yellow for arrowheads.
     */
    private Paint arrowPaint;
    /**
     * Cached once in initPaints from the text sizes. The vertical-centering formulas read top and
     * bottom from these, so they must be refreshed if a text size changes.
     */
    private Paint.FontMetrics itemFontMetrics;
    private Paint.FontMetrics markerFontMetrics;

    private int offsetX; // 网格之间的横向间距
    private int offsetY; // 网格之间的纵向间距
    /**
     * Pointer position from the previous touch event. onTouchEvent updates it after each handler
     * runs, so the move handler sees the delta since the prior event.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Ruler thickness in pixels (20 dp). Content is drawn and clipped to the right of and below
     * these margins.
     */
    private int marginLeft;
    private int marginTop;

    /**
     * True while a pinch is in progress. It makes handleTouchMove skip panning and makes
     * handleTouchUp ignore the release in edit mode.
     */
    private boolean scaling;
    private float pivotX; // 缩放中心 x
    private float pivotY; // 缩放中心 y
    /**
     * Set once more than one pointer is seen and cleared only on the next ACTION_DOWN, so panning
     * stays off for the rest of that gesture.
     */
    private boolean multiTouch;
    /**
     * Position of the first finger down, used for the 10 px slop check before panning starts.
     */
    private int downX;
    private int downY;
    /**
     * True when a press outside edit mode began inside the selection box. Moves then shift the
     * selected cards instead of panning. Cleared on ACTION_UP.
     */
    private boolean dragging;
    /**
     * Fractional model-unit part of the drag not yet applied. It is carried into the next move so
     * slow drags at high zoom still add up.
     */
    private float dragRemainderX;
    private float dragRemainderY;

    /**
     * Model being shown and edited; in path-edit mode it is the working copy. Index 0 of its net
     * list is the buffer net 0, and every other net is found by using its id as the list index.
     */
    private ConnectSettingModel settingModel = new ConnectSettingModel();
    /**
     * Original model parked while path-edit mode works on a copy. Set when edit mode is entered
     * and cleared by setEditPathMode(false).
     */
    private ConnectSettingModel savedSetting = null;
    /**
     * Card from the previous tap, compared on the next tap to detect a second tap on the same
     * card. In edit mode it holds the card under the finger.
     */
    private ConnectItemModel selectedItem = null;
    /**
     * Cards in the current selection. The methods that change it also rebuild selectionRect,
     * except setSelectedList.
     */
    private List<ConnectItemModel> selectedList = new ArrayList<>();
    /**
     * Net whose path is drawn on top, which receives new cards and whose control area
     * updateLcdSize writes. It is expected to be the entry for netId.
     */
    private ConnectModel currentConnect = null;
    /**
     * Id of the current net. Each constructor starts it at 1.
     */
    private int netId;
    private boolean editPathMode;
    /**
     * Read from the setting in loadSetting or set through setLongScreen.
     */
    private int longScreen = 0;
    // 缩放
    float scaleX = 1.0f;
    /**
     * Per-axis model-to-screen factors applied in getItemRect on top of the matrix zoom.
     * initPaints resets both to 1, and computeBounds relies on that to get model units back.
     */
    float scaleY = 1.0f;

    private OnTableListener listener;
    /**
     * Bounds of the selection in model units. toScreenRect maps it for drawing and for hit
     * testing.
     */
    private Rect selectionRect = new Rect();

    // 构造函数
    public ReceiveTable(Context context) {
        super(context);
        // Net 1 is the default current net until loadSetting or setNetId replaces it.
        netId = 1;
        editPathMode = false;
    }

    public ReceiveTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        netId = 1;
        editPathMode = false;
        init(context, attrs);
    }

    public ReceiveTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        netId = 1;
        editPathMode = false;
        init(context, attrs);
    }

    /**
     * 画选择框
     */
    private void drawSelection(Canvas canvas) {
        // Hidden in edit mode, where taps assign path order instead of selecting. The box is
        // mapped from model units on every frame, so it follows zoom and pan.
        if (!editPathMode && selectedList.size() > 0) {
            Path path = new Path();
            path.addRect(toScreenRect(selectionRect), Path.Direction.CW);
            canvas.drawPath(path, selectionPaint);
        }
    }

    /**
     * Nets 1 to 4 get their own fill colors. Buffer net 0 and any id above 4 fall back to gray.
     */
    private int colorForNetId(int netId) {
        switch (netId) {
            case 1:
                return Color.parseColor("#ff8000");
            case 2:
                return Color.parseColor("#c00000");
            case 3:
                return Color.parseColor("#80ffff");
            case 4:
                return Color.parseColor("#c000c0");
            default:
                return Color.GRAY;
        }
    }

    /**
     * Returns the net whose list index equals netId, first appending nets when the list is too
     * short. Example: with 2 entries and netId 3, the loop runs for i = 1 and 2 and appends nets
     * with ids 2 and 3 at indexes 2 and 3, each copying row and column from index 0. The returned
     * net also gets its id reset to netId and, if its row or column is 0, the row and column of
     * index 0. So a plain lookup can change the model.
     */
    private ConnectModel getConnectByNetId(int netId) {
        if (netId > settingModel.getConnectList().size() - 1) {
            // 需要新增连接项
            for (int i = settingModel.getConnectList().size() - 1; i < netId; i++) {
                ConnectModel newItem = new ConnectModel();
                if (i > 0) {
                    newItem.setRow(settingModel.getConnectList().get(0).getRow());
                    newItem.setColumn(settingModel.getConnectList().get(0).getColumn());
                }
                newItem.setNetId(i + 1);
                settingModel.getConnectList().add(newItem);
            }
        }

        ConnectModel connectModel = settingModel.getConnectList().get(netId);
        connectModel.setNetId(netId);
        if (connectModel.getColumn() == 0 || connectModel.getRow() == 0) {
            // 如果是个空对象，设置为默认数据
            connectModel.setRow(settingModel.getConnectList().get(0).getRow());
            connectModel.setColumn(settingModel.getConnectList().get(0).getColumn());
        }
        return connectModel;
    }

    /**
     * 边框 Rect 左上右下 取值计算-》上一层用于画边框+控件指针偏移计算
     */
    private Rect computeBounds(List<ConnectItemModel> list) {
        // Passing scale 1 (with the per-axis factors at 1) and subtracting the matrix translation
        // turns each screen rect back into model units, so the result does not depend on zoom or
        // pan. Example: a card at x 64, y 32 with size 128 by 64 gives bounds 64, 32, 192, 96. An
        // empty list returns an all-zero Rect. Right and bottom start at 0, so they never go
        // negative.
        Rect bounds = new Rect();
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;

        for (int i = 0; i < list.size(); i++) {
            RectF screenRect = getItemRect(list.get(i), 1);
            float offsetX = getTranslateX();
            float offsetY = getTranslateY();

            left = (int) Math.min(left, screenRect.left - offsetX);
            right = (int) Math.max(right, screenRect.right - offsetX);
            top = (int) Math.min(top, screenRect.top - offsetY);
            bottom = (int) Math.max(bottom, screenRect.bottom - offsetY);
        }

        if (list.size() > 0) {
            bounds = new Rect(left, top, right, bottom);
        }
        return bounds;
    }

    /**
     * 坐标计算-》实际尺寸转屏幕矩形坐标，转换+偏移+缩放
     */
    private RectF getItemRect(ConnectItemModel item, float scale) {
        // The scale argument multiplies on top of scaleX and scaleY. Callers pass the matrix scale
        // to get screen coordinates, or 1 to get model units once the translation is removed.
        // Example: matrix scale 2, translation 60, card x 50 and width 100 give left 160 and right
        // 360.
        float offsetX = getTranslateX();
        float offsetY = getTranslateY();
        float left = offsetX + item.getX() * scaleX * scale;
        float right = left + item.getWidth() * scaleX * scale;
        float top = offsetY + item.getY() * scaleY * scale;
        float bottom = top + item.getHeight() * scaleY * scale;
        return new RectF(left, top, right, bottom);
    }

    /**
     * int coord ->屏幕矩形坐标（带缩放和偏移）转换
     */
    private RectF toScreenRect(Rect rect) {
        // As a side effect this refreshes the shared scale field from the matrix.
        scale = getMatrixScaleX();
        // Uses only the matrix scale and translation, then truncates each edge to a whole pixel.
        // Example: a left edge of 64 at scale 2 with translation 60 maps to 188.
        float offsetX = getTranslateX();
        float offsetY = getTranslateY();

        float left = rect.left * scale + offsetX;
        float top = rect.top * scale + offsetY;
        float right = rect.right * scale + offsetX;
        float bottom = rect.bottom * scale + offsetY;

        return new RectF((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Resets grid gaps, per-axis factors, margins and all paints, then sets the starting zoom and
     * pan. It runs from loadSetting, so drawing depends on a prior load having created the paints
     * and font metrics.
     */
    private void initPaints() {
        offsetX = 0;
        offsetY = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;

        marginLeft = (int) dpToPx(20);
        marginTop = (int) dpToPx(20);

        //gridPaint
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        // 虚线分别是 ON 多长，OFF 多长
        DashPathEffect effects = new DashPathEffect(new float[]{0, 5, 5, 2}, 1);
        gridPaint.setPathEffect(effects);

        //selectionpaint
        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.parseColor("#0056bf"));
        // 虚线分别是 ON 多长，OFF 多长
        effects = new DashPathEffect(new float[]{20, 10}, 0);
        selectionPaint.setPathEffect(effects); // 设置 PathEffect
        selectionPaint.setStrokeWidth(8);

        // itempaint
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setStyle(Paint.Style.FILL);
        // Only display density is applied, so text size ignores the user's font scale.
        float px = 13 * getResources().getDisplayMetrics().density; // sp / dp 转 px
        itemPaint.setTextSize(px);
        itemFontMetrics = itemPaint.getFontMetrics();

        //markerpaint
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextAlign(Paint.Align.CENTER); // 设置文本水平居中对齐
        px = 14 * getResources().getDisplayMetrics().density; // sp / dp 转 px
        markerPaint.setTextSize(px); // 设置文本尺寸
        markerFontMetrics = markerPaint.getFontMetrics();

        // arrowpaint
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setStrokeWidth(8);

        // 初始矩阵
        if (settingModel.getWidth() > 200) {
            // Wide models start zoomed out: the current scale field (3 unless something has
            // overwritten it) is divided by width / 128 in integer math. Example: width 512 gives
            // 3 / 4 = 0.75, width 300 gives 1.5, and a width of 200 or less keeps 3.
            int exp = settingModel.getWidth() / 128;
            scale = scale / exp;
        }
        // setScale makes that value the absolute zoom. The translation then puts model origin 0,0
        // at the inner corner of the rulers.
        setScale(scale);
        matrix.postTranslate(marginLeft + offsetX, marginTop + offsetY);
    }

    // 初始化_StyleAttr
    private void init(Context context, AttributeSet attrs) {
        // 可在此解析自定义属性（TypedArray）
    }

    /**
     * 计算坐标的最小值
     */
    private int minX(List<ConnectItemModel> list) {
        // Smallest x among the cards, or -1 for an empty list. The -1 start also marks that no
        // value has been read yet.
        int min = -1;
        for (ConnectItemModel item : list) {
            if (min == -1) {
                min = item.getX();
            } else {
                min = Math.min(min, item.getX());
            }
        }
        return min;
    }

    /**
     * 计算坐标的最小值
     */
    private int minY(List<ConnectItemModel> list) {
        // Same scheme as minX, applied to y, and also -1 for an empty list.
        int min = -1;
        for (ConnectItemModel item : list) {
            if (min == -1) {
                min = item.getY();
            } else {
                min = Math.min(min, item.getY());
            }
        }
        return min;
    }

    /**
     * 小助手函数，获取手指按下位置对应的 item
     */
    private ConnectItemModel getItemAt(int screenX, int screenY) {
        // Hit test in screen pixels. Selected cards are checked first, so a selected card wins
        // where cards overlap. Then every net is checked in list order, buffer net 0 included, and
        // the first rect containing the point is returned. Returns null for an empty net list or
        // when nothing is hit.
        if (settingModel.getConnectList().size() == 0) {
            return null;
        }
        // Refreshes the shared scale field so getItemRect maps with the current zoom.
        scale = getMatrixScaleX();
        float offsetX = getTranslateX();
        float offsetY = getTranslateY();

        for (ConnectItemModel item : selectedList) {
            RectF screenRect = getItemRect(item, scale);
            if (screenRect.contains(screenX, screenY)) {
                return item;
            }
        }

        for (ConnectModel connectModel : settingModel.getConnectList()) {
            for (ConnectItemModel item : connectModel.getReceiveList()) {
                // 计算 item 的屏幕区域
                RectF screenRect = getItemRect(item, scale);
                if (screenRect.contains(screenX, screenY)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 缩放手势监听
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 防止过度放大或缩小
            scaling = true;
            // Clamps the resulting zoom to the range 0.5 to 10. Example: at zoom 8 a factor of 1.5
            // would give 12, so the factor becomes 10 / 8 = 1.25.
            float scaleFactor = detector.getScaleFactor();
            if (getMatrixScaleY() * scaleFactor > 10.0f) {
                scaleFactor = 10.0f / getMatrixScaleY();
            }
            if (getMatrixScaleY() * scaleFactor < 0.5) {
                scaleFactor = 0.5f / getMatrixScaleY();
            }
            // 缩放后矫正坐标
            float lastXFromMatrix = getTranslateX();
            float lastYFromMatrix = getTranslateY();
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            float currentXFromMatrix = getTranslateX();
            float currentYFromMatrix = getTranslateY();
            // Scaling about the pivot also shifts the translation. Adding the difference back
            // restores it, so the zoom is anchored at the screen point of the model origin rather
            // than at the pivot.
            matrix.postTranslate(lastXFromMatrix - currentXFromMatrix, lastYFromMatrix - currentYFromMatrix);
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep sending onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Cleared here so handleTouchMove may pan again and edit-mode releases count again.
            scaling = false;
        }
    });

    /**
     * 单击监听
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // 获取当前手指命中的 item，如果有更新 selectedItem
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Taps do nothing in edit mode; handleTouchUp handles those presses instead.
            if (!editPathMode) {
                ConnectItemModel foundItem = getItemAt(x, y);
                if (foundItem != null) {
                    // Tapping a card of another net switches the current net and reports the new
                    // id before the switch.
                    if (foundItem.getNetId() != netId) {
                        if (listener != null) {
                            listener.onNetIdChanged(foundItem.getNetId());
                        }
                    }
                    netId = foundItem.getNetId();
                    currentConnect = getConnectByNetId(netId);

                    // A tap on a card inside an existing multi-selection keeps the whole group, so
                    // it can then be dragged. Otherwise the selection becomes this card alone.
                    if (!selectedList.contains(foundItem)) {
                        selectedList.clear();
                        selectedList.add(foundItem);
                    }
                } else {
                    selectedList.clear();
                }
                if (selectedList.size() > 0) {
                    selectionRect = computeBounds(selectedList);
                } else {
                    selectionRect = new Rect();
                }

                // A second tap on the card that alone is selected is reported to the listener. Any
                // other tap just remembers the card, or null for empty space, for the next
                // comparison.
                if (foundItem != null && selectedItem == foundItem && selectedList.size() == 1) {
                    // 如果再次点击本接收卡，调用 listener.onItemSelected
                    if (listener != null) {
                        listener.onItemSelected(selectedItem);
                    }
                } else {
                    selectedItem = foundItem;
                }
                invalidate();
            }
            return super.onSingleTapConfirmed(event);
        }
    });

    /**
     * Working value of the matrix zoom. Several methods overwrite it from getMatrixScaleX before
     * use, and initPaints reads its current value as the starting zoom.
     */
    public float scale = 3.0f; // 初始缩放倍数
    Matrix tempMatrix = new Matrix();
    //Matrix
    float[] matrixValues = new float[9];

    /**
     * 矩阵取值 -》缩放
     */
    private float getMatrixScaleX() {
        // Each getter copies all nine matrix values into the shared matrixValues array and reads
        // one. Zoom here is always posted equally on both axes, so the X and Y scale match.
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float getMatrixScaleY() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_Y];
    }

    /**
     * 矩阵取值 -》偏移
     */
    private float getTranslateX() {
        // Screen position where model x 0 lands. getTranslateY gives the same for y.
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    private float getTranslateY() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * dp->px 转换
     */
    private float dpToPx(float dp) {
        // Example: 20 dp at density 3 gives 60 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dp * dm.density;
    }

    /**
     * 拖动选中接收卡时的偏移
     */
    private void moveItem(ConnectItemModel item, int dx, int dy) {
        // Moves by a delta already converted to model units. Positions are clamped at 0.
        int x = item.getX() + dx;
        int y = item.getY() + dy;

        y = y < 0 ? 0 : y;
        x = x < 0 ? 0 : x;

        item.setX(x);
        item.setY(y);
    }

    /**
     * Adds a card to its net. A net id of 0 takes the current net, the card is marked selected,
     * and an id of 0 takes the next sequence number, one more than the list size before the add.
     * Example: adding to a net with 3 cards gives id 4. The card is then removed from buffer net 0
     * if it was there. currentConnect must already be set.
     */
    private void addReceiveItem(ConnectItemModel item) {
        int addNetId = item.getNetId();
        if (addNetId == 0) {
            addNetId = this.netId;
            item.setNetId(addNetId);
        }
        ConnectModel targetConnect = currentConnect;
        if (targetConnect.getNetId() != addNetId) {
            targetConnect = getConnectByNetId(addNetId);
        }
        item.setSelected(true);
        if (item.getId() == 0) {
            item.setId(targetConnect.getReceiveList().size() + 1);
        }
        targetConnect.getReceiveList().add(item);
        // 从列表0删除当前 item，可能存在于0网内
        ConnectModel bufferConnect = getConnectByNetId(0);
        if (bufferConnect != null) {
            if (bufferConnect.getReceiveList().contains(item)) {
                bufferConnect.getReceiveList().remove(item);
            }
        }
    }

    /**
     * touch 监听相关事件
     */
    private void handleTouchDown(int x, int y) {
        // Outside edit mode, a press inside the screen box of the current selection starts a drag
        // with the remainders cleared. A press elsewhere leaves dragging false, so the move pans
        // instead. In edit mode the press only records the card under the finger.
        if (!editPathMode) {//非编辑模式
            if (selectedList.size() > 0) {
                RectF rectF = toScreenRect(selectionRect);
                if (rectF.contains(x, y)) {
                    dragging = true;
                    dragRemainderX = 0;
                    dragRemainderY = 0;
                }
            }
        } else {//编辑模式
            selectedItem = getItemAt(x, y);
        }
    }

    private void handleTouchMove(int x, int y) {
        if (scaling || dragging) {
            // 非编辑模式下拖动选中的接收卡
            if (!editPathMode && dragging && selectedList != null && selectedList.size() > 0) {
                // The screen delta is divided by the zoom to get model units, and the carried
                // fraction is added. Example: at zoom 4, two moves of 6 px give 1.5 and then 0.5 +
                // 1.5 = 2.0, so the cards move 1 unit and then 2.
                float moveX = (x - lastTouchX) / getMatrixScaleX() + dragRemainderX;
                float moveY = (y - lastTouchY) / getMatrixScaleX() + dragRemainderY;
                int dx = (int) moveX;
                int dy = (int) moveY;
                dragRemainderX = moveX - dx;
                dragRemainderY = moveY - dy;
                int minX = minX(selectedList); // 最小x值
                int minY = minY(selectedList); // 最小y值
                // The whole group stops at the left or top edge together, so the cards keep their
                // places relative to each other. Example: a leftmost x of 3 with dx -5 gives dx
                // -3.
                if (minX + dx < 0) dx = 0 - minX;
                if (minY + dy < 0) dy = 0 - minY;

                for (ConnectItemModel connectItemModel : selectedList) {
                    moveItem(connectItemModel, dx, dy);
                }
                updateLcdSize(); // 设置当前lcd偏移+更新大小
                selectionRect = computeBounds(selectedList); // 有元素大小变化可能
                invalidate();
            }
            // Returns even when no drag applies, so a pinch never also pans.
            return;
        }
        int dx = x - lastTouchX;
        int dy = y - lastTouchY;
        int tdx = Math.abs(x - downX);
        int tdy = Math.abs(y - downY);
        // Only the distance from the down point is checked. Once a finger is more than 10 px away
        // on either axis, each move pans by its delta since the previous event.
        if (Math.abs(tdx) <= 10 && Math.abs(tdy) <= 10) return; // 为啥要这样做，是为了防止手指一滑动就移动。
        if (multiTouch) return;  // 多点触摸时不平移

        // 位移
        matrix.postTranslate(dx, dy);
        float translateX = getTranslateX();
        float translateY = getTranslateY();
        // 防止内容被拖出标尺边界
        if (translateX > marginTop) {
            // Both axes compare against marginTop, which equals marginLeft since both are 20 dp.
            // Only panning right or down is limited, so the origin cannot pass the ruler corner;
            // panning left or up has no bound.
            matrix.postTranslate(marginTop - translateX, 0);
        }
        if (translateY > marginTop) {
            matrix.postTranslate(0, marginTop - translateY);
        }
        invalidate();
    }

    /**
     * 手指抬起动作
     */
    private void handleTouchUp(int x, int y) {
        // Only edit mode acts on release, and not while a pinch is active. Tapping a buffer card
        // (id 0) appends it to the current net with the next id, so tap order becomes path order.
        // Tapping a card that already has an id only clears the selection.
        if (editPathMode) {
            if (scaling) {
                return;
            }
            // 如果是编排模式，点击接收卡的时候，移动接收卡到另一个网内
            ConnectItemModel foundItem = getItemAt(x, y);
            selectedItem = foundItem;

            if (selectedItem != null) {
                if (selectedItem.getId() == 0) {
                    addReceiveItem(selectedItem);
                    updateLcdSize(); // 更新lcd大小以及位置
                    invalidate();
                }

                selectedList.clear();
                selectionRect = new Rect();
                selectedItem = null;

                // 如果列表0内已经没有任何东西，可以从编排模式退出
                ConnectModel bufferConnect = getConnectByNetId(0);
                // With the buffer empty and a listener set, edit mode ends by clearing the flag
                // directly rather than through setEditPathMode. The working copy therefore stays
                // as settingModel, savedSetting is left as it was, and the listener receives the
                // working copy.
                if (bufferConnect.getReceiveList().size() == 0) {
                    if (listener != null) {
                        editPathMode = false;
                        listener.onSettingChanged(settingModel);
                    }
                }
            }
        }
    }

    /**
     * onDraw触发的相关接口
     */
    void drawVerticalRuler(Canvas canvas) {
        // Draws one cell per 100 model units down the left strip, each labeled with its model
        // value and rotated 90 degrees. Cells ending above marginTop are skipped. The first
        // visible cell is cut at marginTop, and its label adds the hidden part, truncated into the
        // int. Example: zoom 2, translation -30 and marginTop 60 give cell 0 running from 60 to
        // 170 with label 45. Drawing stops once a cell starts below the canvas, or after 10000
        // cells.
        int gap = 100;
        int offsetY = (int) getTranslateY();
        float scaleY = getMatrixScaleY();
        float rulerWidth = marginLeft;
        float start = offsetY;
        float stop = start + gap * scaleY;
        Paint paint = itemPaint;

        // Switches the shared itemPaint to outline style and left alignment. drawItemIfVisible
        // sets fill and centering back before each card.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorLightGray));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.LEFT);

        boolean firstDraw = true;

        for (int i = 0; i < 10000; i++) {
            if (stop < marginTop) {
                start += gap * scaleY;
                stop += gap * scaleY;
                continue;
            }
            int value = i * gap;
            // 第一格被标尺截断时从 marginTop 开始画
            float top;
            if (firstDraw) {
                float offset = (marginTop - start) / scaleY;
                value += offset;
                top = marginTop;
            } else {
                top = start;
            }
            canvas.drawRect(new RectF(0, top, rulerWidth, stop), paint);
            canvas.save();
            canvas.translate(rulerWidth, top);
            canvas.rotate(90);
            float textX = 0;
            float offsetX = rulerWidth;
            Paint.FontMetrics fm = itemFontMetrics;
            // Centers the text across the ruler width in the rotated frame, using the font's top
            // and bottom.
            float textY = (textX + offsetX - fm.bottom - fm.top) / 2f;
            if (firstDraw) {
                // The cut first cell shows its label only if its remaining length fits the text
                // width.
                if ((stop - top) >= paint.measureText("" + value)) {
                    canvas.drawText("" + value, textX, textY, paint);
                }
                firstDraw = false;
            } else {
                canvas.drawText("" + value, textX, textY, paint);
            }

            canvas.restore();
            start += gap * scaleY;
            stop += gap * scaleY;
            if (start > canvas.getHeight()) {
                return;
            }
        }
    }

    /**
     * Same scheme as the vertical ruler, along the top strip and with unrotated labels. The left
     * cut uses marginTop, which equals marginLeft. Drawing stops once a cell starts past the
     * canvas width.
     */
    void drawHorizontalRuler(Canvas canvas) {
        int gap = 100;
        int offsetX = (int) getTranslateX();
        float scaleX = getMatrixScaleX();
        float rulerHeight = marginTop;
        float start = offsetX;
        float stop = start + gap * scaleX;
        Paint paint = itemPaint;

        float y = rulerHeight;
        Paint.FontMetrics fm = itemFontMetrics;
        // Baseline that centers the text vertically within the ruler height.
        float textY = (y + 0f - fm.bottom - fm.top) / 2f;

        boolean firstDraw = true;

        for (int i = 0; i < 10000; i++) {
            if (stop < marginTop) {
                start += gap * scaleX;
                stop += gap * scaleX;
                continue;
            }
            int value = i * gap;
            // 第一格被标尺截断时从 marginTop 开始画
            float left;
            if (firstDraw) {
                float offset = (marginTop - start) / scaleX;
                value += offset;
                left = marginTop;
            } else {
                left = start;
            }

            canvas.drawRect(new RectF(left, 0, stop, rulerHeight), paint);

            if (firstDraw) {
                if ((stop - left) >= paint.measureText("" + value)) {
                    canvas.drawText("" + value, left, textY, paint);
                }
                firstDraw = false;
            } else {
                canvas.drawText("" + value, left, textY, paint);
            }

            start += gap * scaleX;
            stop += gap * scaleX;
            if (start > canvas.getWidth()) {
                return;
            }
        }
    }

    /**
     * Draws one net's path in list order: a line with an arrowhead from each card's center to the
     * next card's, a circle marked S on the first card and one marked E on the last. A one-card
     * list gets only the S, since the i == 0 branch is checked first.
     */
    void drawReceiveItems(Canvas canvas, List<ConnectItemModel> list, RectF viewRect) {
        // Refreshes scale from the matrix so the rects match the current zoom.
        scale = getMatrixScaleX();
        for (int i = 0; i < list.size(); i++) {
            RectF screenRect = getItemRect(list.get(i), scale);
            // 判断是否可见
            if (screenRect.right + screenRect.width() < viewRect.left) continue;
            // Cards within one own width or height of the view still count, so their link lines
            // are drawn. A card more than its height below the view is skipped along with its
            // line, and later cards are still checked.
            if (screenRect.left - screenRect.width() > viewRect.right) continue;
            if (screenRect.bottom + screenRect.height() < viewRect.top) continue;
            if (screenRect.top - screenRect.height() > viewRect.bottom) {
                continue;
            }

            Paint.FontMetrics fm = itemFontMetrics;
            float textY = (screenRect.top + screenRect.bottom - fm.bottom - fm.top) / 2f;
            float centerX = screenRect.left + (screenRect.width() / 2f);
            float centerY = screenRect.top + (screenRect.height() / 2f);

            // The previous card's rect is recomputed even when that card was skipped as
            // off-screen, so a line entering the view still appears.
            if (i > 0) {
                RectF rc = getItemRect(list.get(i - 1), scale);
                float lastCenterX = rc.left + (rc.width() / 2f);
                float lastCenterY = rc.top + (rc.height() / 2f);
                // 画线段
                arrowPaint.setColor(Color.RED);
                canvas.drawLine(lastCenterX, lastCenterY, centerX, centerY, arrowPaint);
                // 画三角形
                arrowPaint.setColor(Color.YELLOW);
                // 计算线段中点
                float mx = lastCenterX + (centerX - lastCenterX) / 2f;
                float my = lastCenterY + (centerY - lastCenterY) / 2f;

                // 方向向量（从 p1 指向 p2）
                float dx = centerX - lastCenterX;
                float dy = centerY - lastCenterY;
                float len = (float) Math.sqrt(dx * dx + dy * dy);

                // 沿方向回退 20px 得到底部中点
                float backX = mx - (dx / len) * 20f;
                float backY = my - (dy / len) * 20f;

                // 垂直于方向的偏移分量
                float nx = dy / len;
                // (nx, -ny) is the unit normal to the direction, so the two base corners sit 10 px
                // either side of the point 20 px back from the tip. Example: a horizontal segment
                // with dx 100 and dy 0 gives nx 0 and ny 1, so the corners lie 10 px above and
                // below backY at backX.
                float ny = dx / len;

                // 底边半长
                float baseHalf = 10f;

                Path path = new Path();
                // 顶点：中点（箭头尖）
                path.moveTo(mx, my);
                // 腰点之一与之二
                path.lineTo(backX + nx * baseHalf, backY - ny * baseHalf);
                path.lineTo(backX - nx * baseHalf, backY + ny * baseHalf);
                path.close();

                // 填充箭头
                canvas.drawPath(path, arrowPaint);
            }

            if (i == 0) {
                markerPaint.setColor(Color.parseColor("#8809bb09"));
                // Used as the circle radius: half the ruler margin, halved in integer math.
                float dia = marginLeft / 2;
                canvas.drawCircle(centerX, centerY, dia, markerPaint);
                markerPaint.setColor(Color.WHITE);
                // Re-centers the letter vertically using the marker font's metrics.
                textY = (screenRect.top + screenRect.bottom - markerFontMetrics.bottom - markerFontMetrics.top) / 2f;
                canvas.drawText("S", screenRect.left + (screenRect.width() / 2f), textY, markerPaint);
            } else if (i == list.size() - 1) {
                markerPaint.setColor(Color.parseColor("#88ff00ff"));
                float dia = marginLeft / 2;
                canvas.drawCircle(centerX, centerY, dia, markerPaint);
                markerPaint.setColor(Color.WHITE);
                textY = (screenRect.top + screenRect.bottom - markerFontMetrics.bottom - markerFontMetrics.top) / 2f;
                canvas.drawText("E", screenRect.left + (screenRect.width() / 2f), textY, markerPaint);
            }
        }
    }

    /**
     * Draws one dashed cell per module, width by height model units, starting at the model origin
     * and clipped to the area past the rulers. Nothing is drawn if either size is 0. Rows above
     * the view are skipped and the first row below it ends the loop; columns do the same within
     * each row. Example: width 128, zoom 2 and translation 60 put column 0 at 60 and column 1 at
     * 316.
     */
    void drawGrid(Canvas canvas) {
        if (settingModel.getWidth() == 0 || settingModel.getHeight() == 0) return;
        // 绘制灰色网格
        RectF viewRect = new RectF(marginLeft, marginTop, canvas.getWidth(), canvas.getHeight());
        canvas.save();
        canvas.clipRect(viewRect);

        scale = getMatrixScaleX();
        float offsetX = getTranslateX();
        float offsetY = getTranslateY();

        for (int x = 0; x < 10000; x++) {
            // this.offsetY is the gap between grid rows (0 after initPaints). The local offsetY is
            // the matrix translation.
            float y = settingModel.getHeight() * x * scaleY * scale + this.offsetY * x * scale + offsetY;

            if (y + settingModel.getHeight() * scaleY * scale < viewRect.top) continue; // 太靠上
            if (y > viewRect.bottom) break; // 超过可视区，直接终止外循环，无需后续行
            for (int i = 0; i < 10000; i++) {
                float left = settingModel.getWidth() * i * scaleX * scale + this.offsetX * i * scale + offsetX;

                if (left + settingModel.getWidth() * scaleX * scale < viewRect.left) continue;
                if (left > viewRect.right) break;

                tempMatrix.setTranslate(left, y);
                tempMatrix.postScale(scaleX, scaleY, left, y);
                tempMatrix.postScale(scale, scale, left, y);
                Path path = new Path();
                path.addRect(left, y, left + settingModel.getWidth() * scale, y + settingModel.getHeight() * scale, Path.Direction.CW);
                canvas.drawPath(path, gridPaint);
            }
        }
        canvas.restore();
    }

    /**
     * The culling check uses the scale field before refreshing it. In onDraw, drawGrid has already
     * set that field to the current zoom whenever it got past its size check. Cards fully outside
     * the view are skipped. The fill is inset 1 px per side and colored by net. The id is drawn
     * centered only when nonzero, so buffer cards stay unlabeled.
     */
    private void drawItemIfVisible(Canvas canvas, ConnectItemModel item, RectF viewRect) {
        RectF screenRect = getItemRect(item, scale);
        if (screenRect.right < viewRect.left) return;
        if (screenRect.left > viewRect.right) return;
        if (screenRect.bottom < viewRect.top) return;
        if (screenRect.top > viewRect.bottom) return;

        scale = getMatrixScaleX();
        RectF rc = new RectF(
                screenRect.left + 1,
                screenRect.top + 1,
                screenRect.left + item.getWidth() * scale - 1,
                screenRect.top + item.getHeight() * scale - 1);

        itemPaint.setStyle(Paint.Style.FILL);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(colorForNetId(item.getNetId()));
        canvas.drawRect(rc, itemPaint);

        if (item.getId() != 0) {
            itemPaint.setColor(Color.BLACK);
            float textY = (screenRect.top + screenRect.bottom - itemFontMetrics.bottom - itemFontMetrics.top) / 2f;
            canvas.drawText("" + item.getId(), screenRect.left + item.getWidth() * scale / 2f, textY, itemPaint);
        }
    }

    /**
     * 更新当前网络的控制区域以及LCD大小（所有接收卡的外框）
     */
    private void updateLcdSize() {
        // Stores the current net's bounds in model units as its control area, all zero when the
        // net is empty. It then sets both the LCD size and the display size to the right and
        // bottom edges over every card in every net, buffer included, so the size runs from the
        // origin to the furthest edge. Example: cards covering x 64 to 320 and y 0 to 128 give 320
        // by 128.
        Rect connectBounds = computeBounds(currentConnect.getReceiveList());
        currentConnect.setControlX(connectBounds.left);
        currentConnect.setControlY(connectBounds.top);
        currentConnect.setControlWidth(connectBounds.right - connectBounds.left);
        currentConnect.setControlHeight(connectBounds.bottom - connectBounds.top);

        List<ConnectItemModel> allItem = new ArrayList<>();
        for (ConnectModel connectModel : settingModel.getConnectList()) {
            if (connectModel.getReceiveList().size() > 0) {
                allItem.addAll(connectModel.getReceiveList());
            }
        }
        Rect lcdBounds = computeBounds(allItem);
        settingModel.setLcdWidth(lcdBounds.right);
        settingModel.setLcdHeight(lcdBounds.bottom);
        settingModel.setUiDisplayWidth(lcdBounds.right);
        settingModel.setUiDisplayHeight(lcdBounds.bottom);
    }

    /**
     * 取值接口
     */
    public ConnectSettingModel getConnectModel() {
        // Returns the model this view edits, which is the working copy while edit mode runs.
        return settingModel;
    }

    /**
     * Returns the list itself. Changes made through it do not update selectionRect.
     */
    public List<ConnectItemModel> getSelectedList() {
        return selectedList;
    }

    public boolean getEditPathMode() {
        return editPathMode;
    }

    /**
     * 初始化矩阵和初始绘制接口，设置连接信息以及网络ID
     */
    public void loadSetting(ConnectSettingModel setting, int netId) {
        // Adopts the given model as is, selects the net (appending entries if the list is short),
        // then rebuilds the paints and the starting matrix.
        settingModel = setting;

        this.netId = netId;
        currentConnect = getConnectByNetId(this.netId);

        longScreen = setting.getLongScreen();

        initPaints();

        invalidate();
    }

    /**
     * Sets a card's geometry in model units and draws the selection box around that card alone,
     * leaving selectedList unchanged. Then recomputes the LCD size and the current net's control
     * area.
     */
    public void setItemBounds(ConnectItemModel connectItem, int x, int y, int width, int height) {
        connectItem.setX(x);
        connectItem.setY(y);
        connectItem.setWidth(width);
        connectItem.setHeight(height);

        List<ConnectItemModel> list = new ArrayList<>();
        list.add(connectItem);
        selectionRect = computeBounds(list);
        updateLcdSize(); // 更新LCD宽度
        invalidate();
    }

    /**
     * Makes newScale the absolute zoom by posting its ratio to the current zoom about (pivotX,
     * pivotY). Example: going from 1.5 to 3 posts a factor of 2.
     */
    public void setScale(float newScale) {
        float preScale = getMatrixScaleX();
        float ratio = newScale / preScale;
        matrix.postScale(ratio, ratio, pivotX, pivotY);
        invalidate();
    }

    /**
     * 触摸逻辑处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int x = (int) event.getX();

        // The detectors run before the switch, so scaling is already set when handleTouchMove
        // checks it.
        super.onTouchEvent(event);

        // 缩放和单击手势检测
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (event.getPointerCount() > 1) {
            // 多点触控
            multiTouch = true;
        }

        // getAction is not masked, so a second finger's pointer-down and pointer-up events match
        // no case and only feed the detectors.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                // 记录按下位置
                downX = x;
                downY = y;
                handleTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(x, y);

                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                // Ends any drag on release. dragging stays false until the next press inside the
                // selection.
                dragging = false;
                break;
        }
        // Saved after the handlers so the next move measures from this event.
        lastTouchY = y;
        lastTouchX = x;
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 主绘制函数
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the layering: background, rulers and grid, then inside the clip the
        // buffer cards, each net's cards, the other nets' paths, the current net's path on top,
        // and the selection box last.
        canvas.drawColor(Color.WHITE);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.background_color));
        canvas.drawRect(marginLeft, marginTop, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        drawVerticalRuler(canvas);
        drawHorizontalRuler(canvas);
        drawGrid(canvas);

        // With no nets, only the rulers and grid appear; the remaining steps need currentConnect.
        if (settingModel.getConnectList() == null || settingModel.getConnectList().size() == 0)
            return;

        RectF viewRect = new RectF(marginLeft, marginTop, canvas.getWidth(), canvas.getHeight());
        canvas.save();
        // 裁剪掉 RectF的标尺对应的坐标轴，只在矩阵区域内绘制
        canvas.clipRect(viewRect);

        ConnectModel bufferConnect = getConnectByNetId(0); // 0时只是作为临时列表
        if (bufferConnect != null) {
            for (ConnectItemModel item : bufferConnect.getReceiveList()) {
                drawItemIfVisible(canvas, item, viewRect);
            }
        }
        // The entry with id 0 is skipped here because the buffer was already drawn first,
        // underneath the nets.
        for (ConnectModel connectModel : settingModel.getConnectList()) {
            if (connectModel.getNetId() == 0) continue;
            List<ConnectItemModel> connectItems = connectModel.getReceiveList();
            if (connectItems.size() == 0) continue;

            // 画网络内的接收卡
            for (ConnectItemModel item : connectItems) {
                drawItemIfVisible(canvas, item, viewRect);
            }

            if (connectModel.getNetId() == 0) continue;

            // 画非当前网络的连线
            if (connectModel.getNetId() != this.netId) {
                drawReceiveItems(canvas, connectModel.getReceiveList(), viewRect);
            }
        }

        // 画当前网络的连线
        drawReceiveItems(canvas, currentConnect.getReceiveList(), viewRect);
        drawSelection(canvas);

        canvas.restore();
    }

    /**
     * 测量（确定view最终大小）-》一般用来设置最小最大值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default measuring, so the size comes from the layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 输出接口 -》切换编排模式
     */
    public void setEditPathMode(boolean enabled) {
        // Entering edit mode builds a working copy with the scalar settings copied. Entering again
        // while already in edit mode restarts the current net's order instead. Leaving it discards
        // the copy. Every path that gets past the early return ends by clearing the selection.
        if (enabled) {
            if (!editPathMode) {
                // 进入编辑模式
                ConnectSettingModel setting = new ConnectSettingModel();
                setting.setWidth(settingModel.getWidth());
                setting.setHeight(settingModel.getHeight());
                setting.setModuleWidth(settingModel.getModuleWidth());
                setting.setModuleHeight(settingModel.getModuleHeight());
                setting.setLcdWidth(settingModel.getLcdWidth());
                setting.setLcdHeight(settingModel.getLcdHeight());
                setting.setLongScreen(settingModel.getLongScreen());
                setting.setFoldLength(settingModel.getFoldLength());
                setting.setUiDisplayWidth(settingModel.getUiDisplayWidth());
                setting.setUiDisplayHeight(settingModel.getUiDisplayHeight());

                for (ConnectModel connectModel : settingModel.getConnectList()) {
                    ConnectModel newConnectModel = new ConnectModel();
                    // The id 0 entry becomes a fresh empty buffer, so any cards it held are left
                    // out of the copy. It must be the first entry, since list index 0 later
                    // receives the current net's cards.
                    if (connectModel.getNetId() == 0) {
                        setting.getConnectList().add(newConnectModel);
                        continue;
                    }

                    newConnectModel.setControlX(connectModel.getControlX());
                    newConnectModel.setControlY(connectModel.getControlY());
                    newConnectModel.setControlWidth(connectModel.getControlWidth());
                    newConnectModel.setControlHeight(connectModel.getControlHeight());
                    newConnectModel.setRow(connectModel.getRow());
                    newConnectModel.setColumn(connectModel.getColumn());

                    if (this.netId != connectModel.getNetId()) {
                        newConnectModel.setNetId(connectModel.getNetId());
                    } else {
                        // The current net's copy gets id 0 and stays empty; the getConnectByNetId
                        // call after the loop sets its id back to netId.
                        newConnectModel.setNetId(0);
                    }
                    for (ConnectItemModel connectItemModel : connectModel.getReceiveList()) {
                        ConnectItemModel newConnectItemModel = new ConnectItemModel();
                        newConnectItemModel.setX(connectItemModel.getX());
                        newConnectItemModel.setY(connectItemModel.getY());
                        newConnectItemModel.setWidth(connectItemModel.getWidth());
                        newConnectItemModel.setHeight(connectItemModel.getHeight());

                        // Other nets keep their cards with ids and net ids. The current net's
                        // cards go into the buffer with geometry only.
                        if (this.netId != connectModel.getNetId()) {
                            // 把所有非本接收卡网内的项目放到新编排对象中
                            newConnectItemModel.setNetId(connectItemModel.getNetId());
                            newConnectItemModel.setId(connectItemModel.getId());
                            newConnectModel.getReceiveList().add(newConnectItemModel);
                        } else {
                            // 把本接收卡网内的项目放到列表0内
                            setting.getConnectList().get(0).getReceiveList().add(newConnectItemModel);
                        }
                    }
                    setting.getConnectList().add(newConnectModel);
                }

                // The original is parked and the copy becomes the model, so all later edits touch
                // only the copy.
                savedSetting = settingModel;
                settingModel = setting;
                currentConnect = getConnectByNetId(this.netId);
            } else {
                // 重新编排：把当前网络内的项目放回列表0
                for (ConnectItemModel item : currentConnect.getReceiveList()) {
                    // Resets id and net id to 0 so each card counts as unassigned again and gets a
                    // fresh id when tapped.
                    item.setId(0);
                    item.setNetId(0);
                    settingModel.getConnectList().get(0).getReceiveList().add(item);
                }
                currentConnect.getReceiveList().clear();
            }
        } else {
            // 退出编排模式，恢复原设置
            if (savedSetting == null) return;

            // 放弃编辑
            for (ConnectModel connectModel : settingModel.getConnectList()) {
                // Restores the original and looks up currentConnect again in it. Without a parked
                // original the method has already returned early, leaving the mode flag and the
                // selection untouched.
                connectModel.getReceiveList().clear();
            }
            settingModel.getConnectList().clear();

            settingModel = savedSetting;
            currentConnect = getConnectByNetId(this.netId);

            savedSetting = null;
        }

        editPathMode = enabled;
        this.selectedList.clear();
        selectionRect = new Rect();
        invalidate();
    }

    public void setListener(OnTableListener listener) {
        this.listener = listener;
    }

    public void setLongScreen(int value) {
        longScreen = value;
    }

    /**
     * 切换当前网络
     */
    public void setNetId(int value) {
        // Selects every card of the new net as a fresh list, so the selection box covers the whole
        // net. When value equals the current id, currentConnect is kept as it is.
        if (this.netId != value) {
            currentConnect = getConnectByNetId(value);
        }
        this.netId = value;
        selectedList.clear();
        selectedList = new ArrayList<>(currentConnect.getReceiveList());
        selectionRect = computeBounds(currentConnect.getReceiveList());
        invalidate();
    }

    /**
     * 设置选中列表
     */
    public void setSelectedList(List<ConnectItemModel> list) {
        // Clears the selected flag on the old cards, then adopts the caller's list itself.
        // selectionRect is not recomputed here, so the box stays until another call updates it.
        for (ConnectItemModel item : selectedList) {
            item.setSelected(false);
        }
        selectedList.clear();
        selectedList = list;
        invalidate();
    }

    /**
     * Keeps single-row nets in step: with row 0 or 1 the column count becomes the card count after
     * this add, and row 0 becomes 1. Example: an empty net with row 0 ends with 1 column and 1
     * row. The card is then added, the LCD size is updated, and the selection becomes this card
     * alone.
     */
    public void addItem(ConnectItemModel item) {
        if (currentConnect.getNetId() != this.netId) {
            currentConnect = getConnectByNetId(this.netId);
        }
        if (currentConnect.getRow() == 0 || currentConnect.getRow() == 1) {
            currentConnect.setColumn(currentConnect.getReceiveList().size() + 1);
        }
        if (currentConnect.getRow() == 0) {
            currentConnect.setRow(1);
        }
        addReceiveItem(item);
        updateLcdSize();
        selectedList.clear();
        selectedList.add(item);
        selectionRect = computeBounds(selectedList);
        invalidate();
    }

    /**
     * Removes the selected cards from the current net only; selected cards belonging to other nets
     * stay. An emptied net gets row and column 0, which getConnectByNetId replaces with those of
     * index 0 on the next lookup.
     */
    public void deleteSelected() {
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }

        for (int i = 0; i < selectedList.size(); i++) {
            currentConnect.getReceiveList().remove(selectedList.get(i));
        }
        updateLcdSize();

        selectedList.clear();
        selectionRect = new Rect();

        // 当前网络已空时重置行列
        if (currentConnect.getReceiveList().size() == 0) {
            currentConnect.setRow(0);
            currentConnect.setColumn(0);
        }

        invalidate();
        updateLcdSize();
    }

    /**
     * 表格事件回调
     */
    public interface OnTableListener {
        void onItemSelected(ConnectItemModel connectItem); // 再次点击已选中的接收卡时调用

        void onSettingChanged(ConnectSettingModel setting); // 编排完成时调用

        void onNetIdChanged(int netId); // 点击其他网络的接收卡时调用
    }
}
