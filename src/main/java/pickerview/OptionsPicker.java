/*
 * Holds three raw nested lists and three selected indexes. setPicker replaces the lists, show
 * builds the wheels and the dialog, and each wheel change updates the indexes and refills the
 * wheels through refreshWheels. Changing a level resets every level below it to 0, so no index
 * into an old sub-list is kept. A missing or non-List entry at any level gives that wheel an empty
 * list. OK reports through confirm; cancel or an outside tap closes the dialog without reporting.
 */
package pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import picker.PickerViewItem;
import pickerlistener.OnOptionsSelectListener;

/**
 * A three-level picker (for example province, city, area) in a dialog: three wheels, where the
 * second lists the entries of the first's choice and the third those of the second's. OK reports
 * the three indexes to the listener.
 */
public class OptionsPicker {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final boolean outSideCancelable;
    private List options1 = new ArrayList();
    private List options2 = new ArrayList();
    private List options3 = new ArrayList();
    private int selected1, selected2, selected3;
    private NumberPicker wheel1, wheel2, wheel3;
    private AlertDialog dialog;

    public OptionsPicker(Context context, OnOptionsSelectListener listener, String title, int dividerColor,
                         int textColorCenter, int textSize, boolean outSideCancelable) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.outSideCancelable = outSideCancelable;
    }

    /** options2.get(i) lists the second level under first-level entry i; options3.get(i).get(j) the third. */
    public void setPicker(List options1, List options2, List options3) {
        this.options1 = options1 != null ? options1 : new ArrayList();
        this.options2 = options2 != null ? options2 : new ArrayList();
        this.options3 = options3 != null ? options3 : new ArrayList();
        // Resets the choice to index 0 on all three levels; a null list is replaced by an empty
        // one.
        selected1 = selected2 = selected3 = 0;
    }

    /**
     * Each call builds new wheels and a new dialog from the current lists and indexes, so
     * reopening keeps the previous choice unless setPicker ran in between.
     */
    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheel3 = new NumberPicker(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        root.addView(wheel1, lp);
        root.addView(wheel2, new LinearLayout.LayoutParams(lp));
        root.addView(wheel3, new LinearLayout.LayoutParams(lp));
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected1 = newVal;
                // A new first-level choice makes the second and third indexes refer to the old
                // sub-lists. Both therefore restart at the first entry of the new sub-lists.
                selected2 = 0;
                selected3 = 0;
                refreshWheels();
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected2 = newVal;
                selected3 = 0;
                refreshWheels();
            }
        });
        wheel3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected3 = newVal;
            }
        });
        refreshWheels();

        dialog = new AlertDialog.Builder(context).setTitle(title).setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }

    /** Reports the current choice to the listener and closes the picker. */
    public void confirm() {
        // The indexes are sent even when a level was empty, in which case that index is 0.
        if (listener != null)
            listener.onOptionsSelect(selected1, selected2, selected3, null);
        dismiss();
    }

    public void dismiss() {
        // Does nothing before show or after the dialog has closed.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void refreshWheels() {
        // Before show there are no wheels yet, so nothing is filled.
        if (wheel1 == null)
            return;
        fill(wheel1, options1, selected1);
        // The second wheel lists options2[selected1]; the third goes two levels down, to
        // options3[selected1][selected2].
        fill(wheel2, sub(options2, selected1), selected2);
        fill(wheel3, sub(sub(options3, selected1), selected2), selected3);
    }

    private static List sub(List list, int index) {
        // A bad index, a null list or a non-List element returns an empty list instead of
        // throwing. For example, index 3 into a two-entry list gives an empty list.
        if (list == null || index < 0 || index >= list.size() || !(list.get(index) instanceof List))
            return new ArrayList();
        return (List) list.get(index);
    }

    private static void fill(NumberPicker wheel, List items, int selected) {
        // The array always has at least one slot, so an empty list still gets a range of 0 to 0
        // and shows one blank row.
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof PickerViewItem ? ((PickerViewItem) item).getPickerViewText() : String.valueOf(item);
        }
        // The range is shrunk before the labels change, as NumberPicker requires.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // The index is clamped to the labels; for example, selected 4 with 3 labels shows index 2.
        wheel.setValue(Math.min(Math.max(0, selected), texts.length - 1));
    }
}
