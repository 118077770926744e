// Stand-in for the unserved library com.wx.wheelview (WheelView dialog, not on Maven Central):
// only the members the app calls, with the library's names, over a platform NumberPicker.
package com.wx.wheelview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDialog<T> {
    public interface OnDialogItemClickListener<T> {
        void onItemClick(int position, T s);
    }

    private final Context context;
    private String title, buttonText;
    private List<T> items = new ArrayList<>();
    private int selection;
    private OnDialogItemClickListener<T> listener;
    private NumberPicker picker;

    public WheelViewDialog(Context context) {
        this.context = context;
    }

    public WheelViewDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public WheelViewDialog setItems(List<T> items) {
        this.items = items;
        return this;
    }

    public WheelViewDialog setButtonText(String text) {
        this.buttonText = text;
        return this;
    }

    /** The colour of the title and button in the library; this stand-in draws none. */
    public WheelViewDialog setDialogStyle(int style) {
        return this;
    }

    /** Number of visible rows in the library's wheel; NumberPicker shows a fixed three. */
    public WheelViewDialog setCount(int count) {
        return this;
    }

    /** An index outside the items selects the first one. */
    public WheelViewDialog setSelection(int selection) {
        this.selection = selection;
        if (picker != null && selection >= 0 && selection < items.size()) {
            picker.setValue(selection);
        }
        return this;
    }

    public WheelViewDialog setOnDialogItemClickListener(OnDialogItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        picker = new NumberPicker(context);
        String[] names = new String[Math.max(items.size(), 1)];
        for (int i = 0; i < items.size(); i++) {
            names[i] = String.valueOf(items.get(i));
        }
        if (items.isEmpty()) {
            names[0] = "";
        }
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selection >= 0 && selection < items.size() ? selection : 0);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(buttonText, (d, which) -> {
                    int pos = picker.getValue();
                    if (listener != null && pos < items.size()) {
                        listener.onItemClick(pos, items.get(pos));
                    }
                })
                .create();
        dialog.show();
    }
}
