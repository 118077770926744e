/*
 * Edits the settings of a web-page object in a program: the URL, auto-refresh time, stay time,
 * offset, scale and text encoding. onCreateView inflates the layout once, then initViews,
 * setupContent and setupListeners run in that order, and later calls reuse the cached view.
 * refreshObject copies the selected object's model into the controls while the shared updating
 * flag is set, so the listeners skip those programmatic changes. User edits flow the other way:
 * the listeners write into objectController.getModel5() and call setFrameIndex(1). Times are
 * stored as integers equal to the shown value times 1000. The encoding choice is kept as Gson JSON
 * in the model's option content.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.WebPageObject;
import com.fk189.fkplayer.model.HtmlOptionModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorWithCustomDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every listener first checks the inherited updating flag, and refreshObject raises that flag
 * while it fills the controls, so changing a control's value in code without setting the flag
 * writes the value back into the model.
 */
public class PropertyHtmlFragment extends PropertyObjectFragmentBase {
    //region private values
    private EditText urlInput;

    private SwitchView refreshSwitch;
    /**
     * Shown only while auto refresh is on; the switch listener and refreshObject both set its
     * visibility from the model's flag.
     */
    private LinearLayout refreshLayout;
    private EditText refreshTimeInput;
    /**
     * The stay-time field is always visible; it has no switch or layout of its own.
     */
    private EditText stayTimeInput;

    private SwitchView offsetSwitch;
    /**
     * Visible only while offset is enabled and holds the X and Y fields.
     */
    private LinearLayout offsetLayout;
    private EditText offsetXInput;
    private EditText offsetYInput;

    private SwitchView scaleSwitch;
    /**
     * Visible only while scale is enabled.
     */
    private LinearLayout scaleLayout;
    private EditText scaleInput;

    private SwitchView encodingSwitch;
    private LinearLayout encodingLayout;
    /**
     * Shows the chosen encoding name; buildEncodingOptions compares every item against this text
     * to decide which entry to preselect.
     */
    private TextView encodingText;
    //endregion

    private WebPageObject objectController;
    /**
     * Created on the first click on the encoding row and reused on later clicks.
     */
    private SelectorWithCustomDialog encodingDialog = null;

    /**
     * An entry's selector value is its position plus one, giving 1 to 6, because value 0 is
     * reserved for the first item that buildEncodingOptions adds.
     */
    private String[] encodingNames = {
            "UTF-8",    // 1
            "GB2312",   // 2
            "GBK",      // 3
            "ISO-8859-1", // 4
            "Shift-JIS",   // 5
            "EUC-KR"      // 6
    };

    //region 构建选项目列表
    private ArrayList buildEncodingOptions() {
        // The list is ordered as one resource-named item with value 0, then the six encodings,
        // then a custom item.
        ArrayList<SelectorItemModel> list = new ArrayList();

        SelectorItemModel item0 = new SelectorItemModel();
        item0.setName(getString(R.string.program_property_background_number_item1));
        item0.setValue(0);
        list.add(item0);

        // Records whether the current text matched a predefined item; if nothing matched, the
        // custom item is selected so the dialog always opens with something marked.
        boolean finded = false;
        if (item0.getName().equals(encodingText.getText().toString())) {
            finded = true;
            item0.setSelected(true);
        }

        for (int i = 0; i < encodingNames.length; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(encodingNames[i]);
            item.setValue(i + 1);
            if (item.getName().equals(encodingText.getText().toString())) {
                item.setSelected(true);
                finded = true;
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SelectorItemModel itemFinal = new SelectorItemModel();
        itemFinal.setName(getString(R.string.more_settings_custom));
        // At this point the list holds 1 + 6 = 7 items, so the custom item gets value 8.
        itemFinal.setValue(list.size() + 1);
        list.add(itemFinal);

        // For example, an encoding text of "Big5" matches none of the predefined names, so the
        // last item, the custom one, is marked selected.
        if (!finded) {
            list.get(list.size() - 1).setSelected(true);
        }

        return list;
    }
    //endregion

    //region 初始化界面控件
    @Override
    protected void initViews() {
        // Every findViewById below relies on rootView having been inflated from property_html,
        // which onCreateView does before calling this method.
        super.initViews();

        // URL
        urlInput = rootView.findViewById(R.id.html_url);

        // 自动刷新时间
        refreshSwitch = rootView.findViewById(R.id.html_refresh_cb);
        // Each optional group is split into a switch, the layout it toggles, and the inputs inside
        // that layout.
        refreshLayout = rootView.findViewById(R.id.html_refresh_layout);
        refreshTimeInput = rootView.findViewById(R.id.html_refresh_time);

        // 停留时间
        stayTimeInput = rootView.findViewById(R.id.html_stay_time);

        // 自由偏移
        offsetSwitch = rootView.findViewById(R.id.html_offset_cb);
        offsetLayout = rootView.findViewById(R.id.html_offset_layout);
        offsetXInput = rootView.findViewById(R.id.html_offset_position_x);
        offsetYInput = rootView.findViewById(R.id.html_offset_position_y);

        // 缩放倍数
        scaleSwitch = rootView.findViewById(R.id.html_scale_cb);
        scaleLayout = rootView.findViewById(R.id.html_scale_layout);
        scaleInput = rootView.findViewById(R.id.html_scale);

        // 字符集编码
        encodingSwitch = rootView.findViewById(R.id.html_encoding_cb);
        encodingLayout = rootView.findViewById(R.id.html_encoding_layout);
        encodingText = rootView.findViewById(R.id.encoding_text);
    }
    //endregion

    //region 设置控件内容
    @Override
    protected void setupContent() {
        super.setupContent();

        hideAnimationTab();
    }
    //endregion

    //region 绑定控件事件
    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Url
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                if (!hasFocus) {
                    objectController.loadPage();
                }
            }
        });

        // Only afterTextChanged does work; the other two callbacks just return.
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                if (selectedObject == null)
                    return;

                // Longer text is cut to 1000 characters. Editing the Editable here calls this
                // watcher again with the shortened text, and that second pass stores the URL.
                if (editable.length() > 1000) {
                    editable.delete(1000, editable.length());
                    return;
                }

                // Skips the model write and the page reload when the text already equals the
                // stored URL.
                String value1 = objectController.getModel5().getUrl();
                String value2 = editable.toString();
                if (value1.equals(value2))
                    return;

                objectController.getModel5().setUrl(value2);
                // Every model change in this fragment is followed by setFrameIndex(1), on
                // selectedObject or on objectController.
                selectedObject.setFrameIndex(1);
                objectController.loadPage();
            }
        });

        // 自动刷新时间
        refreshSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (updating) return;
                objectController.getModel5().setAutoRefresh(isChecked);
                if (objectController.getModel5().getAutoRefresh()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                }
                selectedObject.setFrameIndex(1);
            }
        });

        // 自由偏移
        offsetSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (updating)
                    return;

                objectController.getModel5().setOffsetEnable(isChecked);
                if (objectController.getModel5().getOffsetEnable()) {
                    offsetLayout.setVisibility(View.VISIBLE);
                } else {
                    offsetLayout.setVisibility(View.GONE);
                }
                selectedObject.setFrameIndex(1);
            }
        });

        // 缩放倍数
        scaleSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (updating)
                    return;

                objectController.getModel5().setScaleEnable(isChecked);
                if (objectController.getModel5().getScaleEnable()) {
                    scaleLayout.setVisibility(View.VISIBLE);
                } else {
                    scaleLayout.setVisibility(View.GONE);
                }
                selectedObject.setFrameIndex(1);
            }
        });

        // Any focus change, gained or lost, rewrites the field from the stored time. For example,
        // 12345 becomes 1234 after dividing by 10, which gives 12 and 34, so the field shows
        // "12.34" and the last digit is dropped. This setText is not wrapped in updating, so the
        // stay-time watcher below runs on the formatted text.
        stayTimeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                int time = objectController.getModel5().getStayTime();
                time = time / 10;

                int seconds = time / 100;
                int hundredths = time % 100;
                String hundredthsText = String.format(Locale.US, "%02d", hundredths);
                stayTimeInput.setText(seconds + "." + hundredthsText);
            }
        });

        // Limits the text to at most five digits before the point and at most two after it, then
        // stores the value times 1000 with a floor of 1000.
        stayTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating)
                    return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating)
                    return;

                // Ignores text changes while the fragment is not visible.
                if (!isVisible())
                    return;

                String value0 = editable.toString();
                int point_index = value0.indexOf(".");
                // Without a point, a sixth character is removed by deleting the last one. That
                // deletion runs this watcher again, so this pass returns without storing anything.
                if (point_index < 0) {
                    if (value0.length() > 5) {
                        editable.delete(value0.length() - 1, value0.length());
                        return;
                    }
                    if (editable.toString().equals("")) {
                        return;
                    }
                    int value = Integer.parseInt(editable.toString());
                    if (value > 99999) {
                        // The clamped text and stored value of 99999000 are set while updating is
                        // true, so the setText does not bring this watcher back in.
                        updating = true;
                        stayTimeInput.setText("99999");
                        stayTimeInput.setSelection(stayTimeInput.getText().length());
                        objectController.getModel5().setStayTime(99999000);
                        updating = false;

                        selectedObject.setFrameIndex(1);
                        return;
                    }
                } else {
                    // The integer part may have at most five digits. For example, "12345.6" loses
                    // its "6", and the next pass then removes the trailing "." because the point
                    // still sits at index 5, which leaves "12345".
                    if (point_index >= 5) {
                        editable.delete(value0.length() - 1, value0.length());
                        return;
                    }

                    // With a third decimal, the digit right after the second one is deleted. For
                    // example, "1.234" has its point at index 1, so delete(4, 5) turns it into
                    // "1.23".
                    int value_count = value0.length() - point_index - 1;
                    if (value_count > 2) {
                        editable.delete(point_index + 3, point_index + 4);
                        return;
                    }
                }

                String value = editable.toString();
                // A lone point cannot be parsed as a number, so it is treated as 1.
                if (value.equals(".")) {
                    value = "1";
                }

                if (value == "0") {
                    value = "1";
                }

                // Returns without writing when the stored integer already equals the typed value
                // times 1000.
                float time = Float.parseFloat(value);
                float saveTime = objectController.getModel5().getStayTime();
                if (saveTime == time * 1000.0f) {
                    return;
                }

                // Values below 1000 are raised to 1000. For example, "0.5" gives 500, so 1000 is
                // stored; "2.5" stores 2500.
                int value2 = (int) (time * 1000.0f);
                if (value2 < 1000) {
                    value2 = 1000;
                }
                objectController.getModel5().setStayTime(value2);
                selectedObject.setFrameIndex(1);
            }
        });

        // Formats the stored refresh time in the same way as the stay time; for example, a stored
        // 3000 is shown as "3.00".
        refreshTimeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                int time = objectController.getModel5().getRefreshTime();
                time = time / 10;

                int seconds = time / 100;
                int hundredths = time % 100;
                String hundredthsText = String.format(Locale.US, "%02d", hundredths);
                refreshTimeInput.setText(seconds + "." + hundredthsText);
            }
        });

        // Applies the same digit limits as the stay-time watcher, but its floor is 3.0 before
        // scaling.
        refreshTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating)
                    return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating)
                    return;

                if (!isVisible())
                    return;

                String value0 = editable.toString();
                int point_index = value0.indexOf(".");
                if (point_index < 0) {
                    if (value0.length() > 5) {
                        editable.delete(value0.length() - 1, value0.length());
                        return;
                    }
                    if (editable.toString().equals("")) {
                        return;
                    }
                    int value = Integer.parseInt(editable.toString());
                    if (value > 99999) {
                        updating = true;
                        refreshTimeInput.setText("99999");
                        refreshTimeInput.setSelection(refreshTimeInput.getText().length());
                        objectController.getModel5().setRefreshTime(99999000);
                        updating = false;

                        selectedObject.setFrameIndex(1);
                        return;
                    }
                } else {
                    if (point_index >= 5) {
                        editable.delete(value0.length() - 1, value0.length());
                        return;
                    }

                    int value_count = value0.length() - point_index - 1;
                    if (value_count > 2) {
                        editable.delete(point_index + 3, point_index + 4);
                        return;
                    }
                }

                String value = editable.toString();
                // For refresh time a lone point is read as 0, and the floor below then raises it
                // to 3.
                if (value.equals(".")) {
                    value = "0";
                }

                Float time = Float.parseFloat(value);

                // For example, typing "1.5" stores 3000. The field keeps "1.5" until a focus
                // change rewrites it from the model as "3.00".
                if (time < 3.0f) {
                    time = 3.0f;
                }
                // The stored integer is compared with the scaled float, so an unchanged value
                // causes no write and no setFrameIndex call.
                if (objectController.getModel5().getRefreshTime() == time * 1000.0f) {
                    return;
                }

                objectController.getModel5().setRefreshTime((int) (time * 1000.0f));
                selectedObject.setFrameIndex(1);
            }
        });

        // Only a blank field, after trimming, is refilled with the stored X offset; any other text
        // is left as typed.
        offsetXInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                String offsetX = offsetXInput.getText().toString();
                offsetX = offsetX.trim();
                if (offsetX.isEmpty()) {
                    offsetXInput.setText("" + objectController.getModel5().getOffsetX());
                }
            }
        });

        // Returns early when the text equals the stored number written as a string, and when the
        // text is blank. A blank field leaves the model unchanged until the focus listener refills
        // it.
        offsetXInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;

                String value0 = editable.toString();
                String value1 = "" + objectController.getModel5().getOffsetX();
                if (value0.equals(value1)) {
                    return; // 值未发生变化，不响应
                }

                value1 = value0.trim();
                if (value1.isEmpty()) {
                    return;
                }
                objectController.getModel5().setOffsetX(Integer.parseInt(value0));
                objectController.setFrameIndex(1);
            }
        });

        // Only a blank field is refilled, here with the stored Y offset.
        offsetYInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                String offsetY = offsetYInput.getText().toString();
                offsetY = offsetY.trim();
                if (offsetY.isEmpty()) {
                    offsetYInput.setText("" + objectController.getModel5().getOffsetY());
                }
            }
        });

        // Follows the same rules as the X-offset watcher, but for the Y offset.
        offsetYInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;

                String value0 = editable.toString();
                String value1 = "" + objectController.getModel5().getOffsetY();
                if (value0.equals(value1)) {
                    return; // 值未发生变化，不响应
                }

                value1 = value0.trim();
                if (value1.isEmpty()) {
                    return;
                }
                objectController.getModel5().setOffsetY(Integer.parseInt(value0));
                objectController.setFrameIndex(1);
            }
        });

        // Unlike the offset fields, any focus change, gained or lost, rewrites the field from the
        // stored scale.
        scaleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (updating)
                    return;

                scaleInput.setText("" + objectController.getModel5().getScaleValue());
            }
        });

        scaleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating)
                    return;

                // Returns when the text matches the stored scale written as a string, and when it
                // is blank.
                String value0 = editable.toString();
                String value1 = "" + objectController.getModel5().getScaleValue();
                if (value0.equals(value1)) {
                    return; // 值未发生变化，不响应
                }

                value1 = value0.trim();
                if (value1.isEmpty()) {
                    return;
                }

                // A scale of 0 is stored as 1. The field keeps showing "0" until a focus change
                // rewrites it from the model.
                int value = Integer.parseInt(value0);
                if (value == 0) value = 1;

                objectController.getModel5().setScaleValue(value);
                objectController.setFrameIndex(1);
            }
        });

        // 字符集编码
        encodingSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (updating)
                    return;

                if (isChecked) {
                    encodingLayout.setVisibility(View.VISIBLE);
                } else {
                    objectController.getModel5().setOptionContent("");
                    encodingLayout.setVisibility(View.GONE);
                }
                selectedObject.setFrameIndex(1);
            }
        });

        // A tap on the encoding row goes to onClick, which opens the selector dialog.
        encodingLayout.setOnClickListener(this);
    }
    //endregion

    private SelectorWithCustomDialog.CustomItemSelectListener itemSelectListener = new SelectorWithCustomDialog.CustomItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;

            encodingText.setText(item.getName());
            HtmlOptionModel option = new HtmlOptionModel();
            if (item.getValue() == 0) {
                option.setUseTextEncodingName(false);
            } else {
                option.setUseTextEncodingName(true);
                option.setTextEncodingName(item.getName());
            }
            Gson values = new Gson();
            String valuesContent = values.toJson(option, HtmlOptionModel.class);
            objectController.getModel5().setOptionContent(valuesContent);
            objectController.setFrameIndex(1);
        }
    };

    //region 显示、隐藏
    @Override
    public void refreshObject() {
        // viewReady is set only in onCreateView, so calls made before the view exists do nothing.
        if (!viewReady)
            return;

        // Handles only selected objects whose model reports type 17; for other types the controls
        // are left as they are.
        int type = programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType();
        if (type != 17)
            return;

        // updating stays true until the end of this method, so every setText and setChecked below
        // leaves the model untouched.
        updating = true;

        super.refreshObject();
        // objectController is assigned only here, and every listener and onPause use this
        // reference.
        objectController = (WebPageObject) programControl.getSelectedPartition().getSelectedObject();
        urlInput.setText(objectController.getModel5().getUrl());

        if (objectController.getModel5().getAutoRefresh()) {
            refreshSwitch.setChecked(true);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshSwitch.setChecked(false);
            refreshLayout.setVisibility(View.GONE);
        }

        // Turns the stored integer into text with two decimals. For example, 5000 becomes 500,
        // which gives 5 and 0, so the field shows "5.00".
        int time = objectController.getModel5().getRefreshTime();
        time = time / 10;
        int seconds = time / 100;
        int hundredths = time % 100;
        String hundredthsText = String.format(Locale.US, "%02d", hundredths);
        refreshTimeInput.setText(seconds + "." + hundredthsText);

        time = objectController.getModel5().getStayTime();
        time = time / 10;
        seconds = time / 100;
        hundredths = time % 100;
        hundredthsText = String.format(Locale.US, "%02d", hundredths);
        stayTimeInput.setText(seconds + "." + hundredthsText);

        if (objectController.getModel5().getOffsetEnable()) {
            offsetSwitch.setChecked(true);
            offsetLayout.setVisibility(View.VISIBLE);
        } else {
            offsetSwitch.setChecked(false);
            offsetLayout.setVisibility(View.GONE);
        }

        offsetXInput.setText("" + objectController.getModel5().getOffsetX());
        offsetYInput.setText("" + objectController.getModel5().getOffsetY());

        if (objectController.getModel5().getScaleEnable()) {
            scaleSwitch.setChecked(true);
            scaleLayout.setVisibility(View.VISIBLE);
        } else {
            scaleSwitch.setChecked(false);
            scaleLayout.setVisibility(View.GONE);
        }

        scaleInput.setText("" + objectController.getModel5().getScaleValue());

        // An empty option content means the encoding is off. Otherwise the JSON is parsed, and a
        // parsed option whose encoding-name flag is false also shows the switch off.
        if (objectController.getModel5().getOptionContent().equals("")) {
            encodingSwitch.setChecked(false);
            encodingLayout.setVisibility(View.GONE);
        } else {
            Gson values = new Gson();
            HtmlOptionModel option = values.fromJson(
                    objectController.getModel5().getOptionContent(),
                    HtmlOptionModel.class
            );
            if (option.getUseTextEncodingName()) {
                encodingSwitch.setChecked(true);
                encodingLayout.setVisibility(View.VISIBLE);
                encodingText.setText(option.getTextEncodingName());
            } else {
                encodingSwitch.setChecked(false);
                encodingLayout.setVisibility(View.GONE);
            }
        }

        updating = false;
    }
    //endregion

    //region 事件响应
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Base-class clicks are handled by super.onClick first; this method handles only the
        // encoding row.
        int id = v.getId();
        if (id == R.id.html_encoding_layout) {
            ArrayList<SelectorItemModel> list = buildEncodingOptions();
            // The dialog is created and configured on the first click and reused afterwards.
            if (encodingDialog == null) {
                encodingDialog = new SelectorWithCustomDialog();
                encodingDialog.setTitle(getString(R.string.program_property_date_week_format_title), "");
                encodingDialog.setItems(list);
                encodingDialog.setItemSelectListener(itemSelectListener);
            }
            // Returns when the dialog is already on screen, so repeated taps do not show it twice.
            if (encodingDialog.isVisible())
                return;
            encodingDialog.showOrAdd(activity.getSupportFragmentManager());
        }
    }
    //endregion

    //region 创建、初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls return the cached
        // rootView, which keeps its controls and listeners.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.property_html, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            // An Android view can have only one parent, so the cached view is detached from its
            // previous container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // From this point refreshObject may fill the controls.
        viewReady = true;
        return rootView;
    }
    //endregion

    //region 类所有者必须对应的方法
    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the controls from the currently selected object.
        refreshObject();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reloads the page through the controller assigned in the latest refreshObject call.
        objectController.reloadPage();
    }

    @Override
    public void release() {
        // Only delegates to the base class; this fragment has no resources of its own to free.
        super.release();
    }
    //endregion
}
