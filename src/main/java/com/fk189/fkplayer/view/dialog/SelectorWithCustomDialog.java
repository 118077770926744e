/*
 * Shows a list dialog like the plain selector, except that the last row opens an EditDialog for
 * free text. On that editor's OK a non-empty text becomes the name of the last item, is reported
 * to itemSelectListener, and both dialogs close; an empty text shows a message and keeps the
 * editor open. Other rows are selected as in single or multi choice and reported the same way.
 * Closing through the left control or by cancel reports nothing.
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

import app.util.ActivityUtils;

public class SelectorWithCustomDialog extends FKPropertyDialog implements View.OnClickListener {
    private String titleText;
    private String leftText;

    private ArrayList items;
    private CommonListAdapter adapter;
    protected View rootView;
    private TextView titleTv;
    private TextView leftTv;

    private ImageView leftIcon;

    private ListView listView;

    private CustomItemSelectListener itemSelectListener;

    /**
     * No setter in this class changes these flags, so they stay true: every ordinary tap selects
     * one row alone and closes the dialog.
     */
    private boolean dismissOnSelect = true;
    private boolean singleChoice = true;
    private int selection = 0;

    private void bindTitle() {
        leftTv.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);

        titleTv.setText(titleText);
        leftTv.setText(leftText);
    }

    private void setupAdapter() {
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

    /**
     * Before the view is built this only stores the list, which setupAdapter picks up; afterwards
     * it is pushed into the existing adapter.
     */
    public void setItems(ArrayList items) {
        this.items = items;

        if(adapter != null) {
            adapter.setData(items);
        }
    }

    public void setItemSelectListener(CustomItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Read only by bindTitle on the first inflation, so it must be called before the dialog is
     * shown.
     */
    public void setTitle(String title, String leftText) {
        this.titleText = title;
        this.leftText = leftText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike the plain selector, cancelling reports no selection.
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Closes without calling the listener.
        if(id == R.id.title_iv_left || id == R.id.title_tv_left) {
            dismiss();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The last row is reserved for custom input, so items must be non-empty; with 5 items,
            // tapping position 4 opens the editor, and that row's selected flags are left
            // unchanged on this path.
            if(position == items.size() - 1) {
                // 自定义选项
                EditDialog editDlg = EditDialog.newInstance(2, getString(R.string.html_code), getString(R.string.html_code), "", false).setListener(new ViewConvertListener()
                {
                    @Override
                    public void convert(ViewFinder viewFinder, BaseDialog baseDialog)
                    {
                        final BaseDialog dialog = baseDialog;
                        final ViewFinder finder = viewFinder;
                        finder.setClickListener(R.id.ok, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String str = finder.getText2(R.id.edit);
                                // An empty entry shows a confirm message and returns, leaving the
                                // editor open for another try.
                                if(str.isEmpty())
                                {
                                    ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.html_code_msg));
                                    return;
                                }

                                // position is the captured index of the last row, so the typed
                                // text replaces that item's name; its selected flag is not
                                // touched.
                                SelectorItemModel model = (SelectorItemModel) items.get(position);
                                model.setName(str);
                                if(itemSelectListener != null) {
                                    itemSelectListener.onItemSelected(model, position);
                                }

                                // Closes the editor first and then this selector.
                                dialog.dismiss();
                                dismiss();
                            }
                        });
                        finder.setClickListener(R.id.cancel, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Cancel closes only the editor; the selector stays open.
                                dialog.dismiss();
                            }
                        });
                    }
                });
                editDlg.setShowPosition(0);
                editDlg.showDialog(getActivity().getSupportFragmentManager());

                // Returning here keeps the custom row out of the normal selection and dismiss
                // handling below.
                return;
            }

            // Single choice clears every other row; multi choice flips the tapped row only.
            if(singleChoice) {
                for(int i = 0; i < items.size(); i++) {
                    ((SelectorItemModel)items.get(i)).setSelected(i == position);
                }
            }
            else {
                ((SelectorItemModel)items.get(position)).setSelected(!(((SelectorItemModel)items.get(position)).getSelected()));
            }
            // Redraws the rows so the new flags show before the listener runs or the dialog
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

        // rootView is reused on later view creation and detached from any old parent, since a View
        // can be attached to only one parent.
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
            // listView is null until onCreateView has run.
            listView.setSelection(selection);
        }
    }

    public interface CustomItemSelectListener {
        void onItemSelected(SelectorItemModel item, int position);
    }
}
