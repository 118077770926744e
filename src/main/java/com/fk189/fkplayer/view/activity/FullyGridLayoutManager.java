/*
 * GridLayoutManager that computes its own size from its items. onMeasure calls measureItem once
 * per item, and measureItem writes the width and height of a measured item view, margins included,
 * into the shared measuredSize array. Along the orientation, one size is added for each line of
 * span items, the cross size comes from the first measurement, and an EXACTLY spec replaces either
 * computed value.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 根据子项目尺寸计算自身大小的GridLayoutManager
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Holds width then height, margins included; each measureItem overwrites it, and it keeps
     * earlier values when a measurement is skipped or fails.
     */
    private int[] measuredSize = new int[2];

    final RecyclerView.State measureState;

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        measureState = new RecyclerView.State();
    }

    private void measureItem(RecyclerView.Recycler recycler, int position,
                             int widthUsed, int heightUsed, int[] view_size) {
        // Past the item count the size array is left unchanged.
        if (position >= getItemCount()) {
            return;
        }

        try {
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                // getChildMeasureSpec combines the given spec, the padding and the item's layout
                // width or height into the spec the view is measured with.
                int widthSpec = ViewGroup.getChildMeasureSpec(widthUsed,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                int heightSpec = ViewGroup.getChildMeasureSpec(heightUsed,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                view.measure(widthSpec, heightSpec);

                //get the size of the child including margins
                view_size[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                view_size[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

                // restore
                recycler.recycleView(view);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int count = getItemCount();
        int span_count = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureItem(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredSize);

            // A new line starts at each index divisible by span_count. With 5 items and span 2,
            // indices 0, 2 and 4 each add one size, giving three lines; the cross size is taken at
            // index 0.
            if (getOrientation() == HORIZONTAL) {

                if (i % span_count == 0) {
                    width = width + measuredSize[0];
                }

                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                if (i % span_count == 0) {
                    height = height + measuredSize[1];
                }

                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // EXACTLY falls through to break after replacing the width; AT_MOST and UNSPECIFIED keep
        // the computed width, without capping it to widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
            default:
                break;
        }

        switch (heightMode) {
            // Same rule for height: only EXACTLY replaces the computed value.
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        setMeasuredDimension(width, height);
    }
}
