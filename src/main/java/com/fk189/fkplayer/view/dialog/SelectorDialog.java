/*
 * Shows a list of SelectorItemModel rows in a dialog whose title bar has a left text and icon that
 * act as a close control. A row tap either marks exactly that row as selected (single choice) or
 * flips its flag (multi choice), redraws the list, reports the row to itemSelectListener and
 * closes the dialog if dismissOnSelect is set. The current selection is passed to resultListener
 * when the left control is tapped, and also on cancel in multi-choice mode. Title text and the
 * adapter are bound only when the view is first inflated, so the setters should run before the
 * dialog is shown.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.CommonListAdapter;

import java.util.ArrayList;

public class SelectorDialog extends FKPropertyDialog implements View.OnClickListener {
    private String titleText;
    private String leftText;

    /**
     * Raw list whose elements are cast to SelectorItemModel in getSelectedItems and in the
     * item-click handler, so it must hold only that type; the selection flags live on these shared
     * objects and are changed in place.
     */
    private ArrayList items;
    private CommonListAdapter adapter;
    protected View rootView;
    private TextView titleTv;
    private TextView leftTv;

    private ImageView leftIcon;

    private ListView listView;

    private ItemSelectListener itemSelectListener;
    private SelectedItemsListener resultListener;

    private boolean dismissOnSelect = true;
    private boolean singleChoice = true;
    /**
     * Row index scrolled to when the adapter is attached and again on every onResume.
     */
    private int selection = 0;

    private void bindTitle() {
        leftTv.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);

        titleTv.setText(titleText);
        leftTv.setText(leftText);
    }

    private void setupAdapter() {
        // Without items no adapter is attached, and a later setItems then only stores the list
        // because adapter is still null.
        if (items == null) {
            return;
        }

        adapter = new CommonListAdapter(getContext(), items);
        listView.setAdapter(adapter);

        listView.setSelection(selection);
    }

    private void bindListeners() {
        leftTv.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        listView.setOnItemClickListener(onItemClickListener);
    }

    private void findViews() {
        titleTv = (TextView)rootView.findViewById(R.id.title_tv_title);
        leftTv = (TextView)rootView.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)rootView.findViewById(R.id.title_iv_left);

        listView = (ListView)rootView.findViewById(R.id.listview);
    }

    public void setResultListener(SelectedItemsListener listener) {
        resultListener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;

        // The adapter exists only after onCreateView has run setupAdapter; before that, the stored
        // list is picked up there instead.
        if(adapter != null) {
            adapter.setData(items);
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setDismissOnSelect(boolean dismiss) {
        dismissOnSelect = dismiss;
    }

    public void setSingleChoice(boolean single) {
        singleChoice = single;
    }

    /**
     * These values reach the views only through bindTitle, which runs once on the first inflation
     * of rootView.
     */
    public void setTitle(String title, String leftText) {
        this.titleText = title;
        this.leftText = leftText;
    }

    /**
     * Keeps list order, e.g. flags true, false, true give a list of the first and third items;
     * items must be non-null here.
     */
    private ArrayList getSelectedItems() {
        ArrayList res = new ArrayList();

        for(int i = 0; i < items.size(); i++) {
            if(((SelectorItemModel)items.get(i)).getSelected()) {
                res.add(((SelectorItemModel)items.get(i)));
            }
        }

        return res;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Only multi-choice reports on cancel; in single choice each tap has already gone to
        // itemSelectListener.
        if(!singleChoice) {
            if(resultListener != null) {
                ArrayList selectedItems = getSelectedItems();
                resultListener.onItemsSelected(selectedItems);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The left text and icon share this path, which reports the selection whatever
        // singleChoice is and then closes the dialog.
        if(id == R.id.title_iv_left || id == R.id.title_tv_left) {
            if(resultListener != null) {
                ArrayList selectedItems = getSelectedItems();
                resultListener.onItemsSelected(selectedItems);
            }

            dismiss();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Single choice clears every other row, e.g. tapping position 2 of 4 leaves only item
            // 2 selected; multi choice flips the tapped row alone.
            if(singleChoice) {
                for(int i = 0; i < items.size(); i++) {
                    ((SelectorItemModel)items.get(i)).setSelected(i == position);
                }
            }
            else {
                ((SelectorItemModel)items.get(position)).setSelected(!(((SelectorItemModel)items.get(position)).getSelected()));
            }
            // Redraws the rows so the changed flags show before the listener runs or the dialog
            // closes.
            adapter.notifyDataSetChanged();

            if(itemSelectListener != null) {
                itemSelectListener.onItemSelected((SelectorItemModel)items.get(position), position);
            }

            if(dismissOnSelect) {
                dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is kept across view recreation; when it is reused it is detached from its old
        // parent, since a View can have only one parent and adding it again while still attached
        // throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_listview, container, false);
            findViews();
            bindListeners();
            bindTitle();
            setupAdapter();
        }
        else {
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.removeView(rootView);
            }
        }

        // 设置背景阴影程度
        this.setDimAmount(0.3f);
        // 设置对话框显示的位置
        this.setShowPosition(2);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listView.removeAllViewsInLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(listView != null) {
            // listView is null until onCreateView has run, so the stored index is applied only
            // once the views exist.
            listView.setSelection(selection);
        }
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public interface ItemSelectListener {
        void onItemSelected(SelectorItemModel item, int position);
    }

    public interface SelectedItemsListener {
        void onItemsSelected(ArrayList items);
    }
}
