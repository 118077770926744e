/*
 * OptionsPicker.confirm calls this once when OK is pressed, always passing null as the view.
 */
package pickerlistener;

import android.view.View;

/**
 * Hears the choice of an OptionsPicker: the index picked on each of the three levels.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
