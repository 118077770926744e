/*
 * Computes the square cell size for the picker grid from half the screen width, assuming at least
 * four columns separated by 2dp gaps.
 */
package app.imagepicker;

import android.app.Activity;

/**
 * @Info 选择器网格图宽高计算工具类
 */

public abstract class ColumnWidthUtil {
    public static int calculateColumnWidth(Activity activity) {
        int largeWidth = activity.getResources().getDisplayMetrics().widthPixels / 2;
        int largeDensity = activity.getResources().getDisplayMetrics().densityDpi;//屏幕密度
        int columnCount = largeWidth / largeDensity;
        if (columnCount < 4) {//至少按4列计算
            columnCount = 4;
        }
        int horizontalSpace = (int) (activity.getResources().getDisplayMetrics().density * 2.0F);
        // With a 540px half-width and density 3, the gaps are 6px each, so the result is (540 -
        // 18) / 4 = 130.
        int column_width = (largeWidth - horizontalSpace * (columnCount - 1)) / columnCount;
        return column_width;
    }
}
