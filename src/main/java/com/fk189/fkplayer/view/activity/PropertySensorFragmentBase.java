/*
 * Binds a property panel to the sensor object selected in the program, with three text groups (the
 * reading, its unit and an optional fixed text) plus digit counts, offset type and value, and a
 * multiline switch. refreshObject copies the selected SensorRenderer's model into the widgets.
 * Each listener then writes one change back to that model and calls setFrameIndex on the renderer.
 * Reading-text edits pass 17, unit-text edits 33, plain-text edits 3, digit and offset edits 1,
 * and the multiline switch 51. The inherited updating flag is checked first by the listeners, so
 * widget changes made by code are not written back to the model.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.SensorRenderer;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.SwitchView;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ColorPickListener so that a color picker opened from onClick reads its starting color
 * through getColorByIndex and reports the choice through onColorSelected. Indices 9, 10 and 11
 * belong to the reading, unit and plain text. Any other index falls through to the base class.
 */
public class PropertySensorFragmentBase extends PropertyObjectFragmentBase implements ColorPickListener {
    private LinearLayout sensorTypeLayout;              // 传感器类型布局
    private TextView integerDigitView;                  // 整数位数
    private TextView decimalDigitView;                  // 小数位数

    /**
     * Reassigned on every refreshObject. Every listener except the fixed-text watcher reads it
     * without a null check, so none of them may fire before the first refresh has run.
     */
    private SensorRenderer sensorController;            // 传感器控制器

    private SelectorDialog integerSelector = null;      // 整数位数选择器
    /**
     * Built on the first tap of the integer-digit row and reused after that. The selected flag on
     * each item reflects the model only at that moment, so later opens sync the dialog through
     * setSelection.
     */
    private ArrayList integerItems = null;              // 整数位数列表項

    private SelectorDialog decimalSelector = null;      // 小数的位数选择器
    /**
     * Built lazily in the same way as integerItems, on the first tap of the decimal-digit row.
     */
    private ArrayList decimalItems = null;              // 小数位数列表項

    private SwitchView multilineSwitch;                 // 多行显示复选框

    private TextView temperatureFontView;               // 温度文本字体名称
    private LinearLayout temperatureFontLayout;         // 温度文本字体行布局

    private TextView unitFontView;                      // 单位文本字体名称
    private LinearLayout unitFontLayout;                // 单位文本字体行布局

    private TextView fontView;                          // 常规文本字体名称
    private LinearLayout fontLayout;                    // 常规文本字体行布局

    private TextView temperatureSizeView;               // 温度文本字体大小
    private LinearLayout temperatureSizeLayout;         // 温度文本字体大小行的布局

    private TextView unitSizeView;                      // 单位文本字体大小
    private LinearLayout unitSizeLayout;                // 单位文本字体大小行的布局

    private TextView sizeView;                          // 常规文本的字体大小
    private LinearLayout sizeLayout;                    // 常规文本的字体大小行布局

    private TextView temperatureColorView;              // 温度文本颜色
    private LinearLayout temperatureColorLayout;        // 温度文本颜色行布局

    private TextView unitColorView;                     // 单位文本颜色
    private LinearLayout unitColorLayout;               // 单位文本颜色行布局

    private TextView colorView;                         // 常规文本颜色
    private LinearLayout colorLayout;                   // 常规文本颜色行布局

    private ImageView temperatureBoldView;              // 温度文本加粗按钮
    private ImageView unitBoldView;                     // 单位文本加粗按钮
    private ImageView boldView;                         // 常规文本加粗按钮
    private ImageView temperatureItalicView;            // 温度文本倾斜按钮
    private ImageView unitItalicView;                   // 单位文本倾斜按钮
    private ImageView italicView;                       // 常规文本倾斜按钮
    private ImageView temperatureUnderlineView;         // 温度文本下划线按钮
    private ImageView unitUnderlineView;                // 单位文本下划线按钮
    private ImageView underlineView;                    // 常规文本下划线按钮

    /**
     * Filled in setupFontPicker in the same order as the font popup's items, so a popup index can
     * be used directly as an index into this list.
     */
    private List fontModels;                            // 字体列表

    protected TextView unitView;                        // 温度单位名称
    protected LinearLayout unitViewLayout;              // 温度单位选择行布局

    private TextView offsetView;                        // 时差类型
    private LinearLayout offsetLayout;                  // 时差类型行布局
    /**
     * Protected so subclasses can reach the offset field. Its text is checked and converted to the
     * model's error value by offsetWatcher.
     */
    protected EditText offsetEditor;

    protected TextView unitText;                        // 单位文本
    private LinearLayout errorLayout;                   // 报错信息行布局
    private SwitchView textSelectSwitch;                // 常规文本复选按钮
    private LinearLayout fixedTextLayout;               // 长规文本显示布局
    private EditText textEditor;                        // 常规文本编辑框

    private SelectorDialog offsetSelector = null;       // 时差类型选择窗口
    private ArrayList offsetItems = null;               // 时差类型列表

    /**
     * Created once in setupContent and shared by all three text groups. targetIndex decides which
     * group a selection applies to.
     */
    TitlePopup fontPicker = null;                       // 字体选择控件
    /**
     * Shared by the three groups in the same way as fontPicker, with targetIndex routing the
     * selected size.
     */
    TitlePopup sizePicker = null;                       // 字号选择控件
    /**
     * 0 selects the reading text, 1 the unit text, and any other value the plain text. onClick
     * sets it just before it shows fontPicker or sizePicker, and the popup listeners read it when
     * an item is picked.
     */
    private int targetIndex = 0;                        // 当前选择的是哪个字体、字号

    FkPlayerApp app = null;                             // 应用程序全局变量

    /**
     * Kept in a field because removeTextChangedListener must receive the same instance that was
     * added. setupListeners creates a fresh instance each time it runs.
     */
    private TextWatcher offsetWatcher = null;           // 时差数值编辑框监听器
    private TextWatcher textWatcher = null;             // 常规文本编辑框监听器

    // 整数位数选择监听器
    private SelectorDialog.ItemSelectListener integerLengthListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int pos) {
            // Ignores selections made while the fragment itself is changing widgets.
            if(updating)
                return;

            // Compares against the item's value but stores pos. The two are equal because
            // createIntegerItems gives the item at position i the value i.
            if(sensorController.getSensor().getIntegerLength() == item.getValue())
                return;

            integerDigitView.setText(item.getName());
            // The byte cast is safe for the values offered, which run from 0 to 6.
            sensorController.getSensor().setIntegerLength((byte) pos);
            sensorController.setFrameIndex(1);
        }
    };

    // 小数位数选择监听器
    private SelectorDialog.ItemSelectListener decimalLengthListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int pos) {
            if(updating)
                return;

            if (sensorController.getSensor().getDecimalLength() == item.getValue())
                return;

            decimalDigitView.setText(item.getName());
            sensorController.getSensor().setDecimalLength((byte) pos);
            sensorController.setFrameIndex(1);
        }
    };

    // 时差类型选择监听器
    private SelectorDialog.ItemSelectListener offsetListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int pos) {
            if(updating)
                return;

            if(sensorController.getSensor().getErrorType() == item.getValue())
                return;

            offsetView.setText(item.getName());
            sensorController.getSensor().setErrorType((byte) item.getValue());
            sensorController.setFrameIndex(1);
        }
    };

    // 多行显示检查状态改变监听器
    private SwitchView.CheckedChangeListener multilineListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if(updating)
                return;

            if(isChecked) {
                sensorController.getSensor().setSingleSelect(false);
            }
            else {
                sensorController.getSensor().setSingleSelect(true);
            }

            // Multiline changes use frame index 51, which no other listener uses.
            sensorController.setFrameIndex(51);
        }
    };

    // 字体选择监听器
    private TitlePopup.TitlePopupListener fontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if(updating) return;

            if(targetIndex == 0) {
                // The label is updated before the equality check, so it still shows the picked
                // font even when the model already uses it.
                temperatureFontView.setText(item.title);
                // The popup index indexes fontModels directly, because setupFontPicker added one
                // popup item per model in list order.
                FontModel model = (FontModel) fontModels.get(index);
                if(sensorController.getSensor().getContentFontID().equals(model.getFontID()))
                    return;

                // Stores the font ID in the model, and also hands the renderer the FontModel and a
                // Typeface built from it by the app.
                sensorController.getSensor().setContentFontID(model.getFontID());
                sensorController.setContentFont(model);
                sensorController.setContentTypeface(app.getTypeface(activity, model));
                sensorController.setFrameIndex(17);
            }
            else if(targetIndex == 1) {
                unitFontView.setText(item.title);
                FontModel model = (FontModel) fontModels.get(index);
                if(sensorController.getSensor().getUnitFontID().equals(model.getFontID()))
                    return;

                sensorController.getSensor().setUnitFontID(model.getFontID());
                sensorController.setUnitFont(model);
                sensorController.setUnitTypeface(app.getTypeface(activity, model));
                sensorController.setFrameIndex(33);
            }
            else {
                fontView.setText(item.title);
                FontModel model = (FontModel) fontModels.get(index);
                if(sensorController.getSensor().getTextFontID().equals(model.getFontID()))
                    return;

                sensorController.getSensor().setTextFontID(model.getFontID());
                sensorController.setTextFont(model);
                sensorController.setTextTypeface(app.getTypeface(activity, model));
                sensorController.setFrameIndex(3);
            }
        }
    };

    // 字号选择监听器
    private TitlePopup.TitlePopupListener sizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if(updating) return;

            if(targetIndex == 0) {
                temperatureSizeView.setText(item.title);
                // The titles are the decimal strings "5" to "199" created in setupSizePicker, so
                // parseInt succeeds. For example, popup index 0 gives "5" and a size of 5.
                int size = Integer.parseInt(item.title.toString());
                if(sensorController.getSensor().getContentFontSize() == size)
                    return;

                sensorController.getSensor().setContentFontSize(size);
                sensorController.setFrameIndex(17);
            }
            else if(targetIndex == 1) {
                unitSizeView.setText(item.title);
                int size = Integer.parseInt(item.title.toString());
                if(sensorController.getSensor().getUnitFontSize() == size)
                    return;

                sensorController.getSensor().setUnitFontSize(size);
                sensorController.setFrameIndex(33);
            }
            else {
                sizeView.setText(item.title);
                int size = Integer.parseInt(item.title.toString());
                if(sensorController.getSensor().getTextFontSize() == size)
                    return;

                sensorController.getSensor().setTextFontSize(size);
                sensorController.setFrameIndex(3);
            }
        }
    };

    // 文本复选改变监听器
    private SwitchView.CheckedChangeListener fixedTextListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if(updating)
                return;

            if(isChecked) {
                // Only the row's visibility changes. The text already stored in the model is left
                // unchanged when the row is hidden.
                fixedTextLayout.setVisibility(View.VISIBLE);
                sensorController.getSensor().setTextSelect(true);
            }
            else {
                fixedTextLayout.setVisibility(View.GONE);
                sensorController.getSensor().setTextSelect(false);
            }
            sensorController.setFrameIndex(3);
        }
    };

    // 创建整数长度列表項
    private ArrayList createIntegerItems() {
        ArrayList inteterItems = new ArrayList();
        for(int i = 0; i < 7; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);

            if(sensorController.getSensor().getIntegerLength() == i)
                item.setSelected(true);

            inteterItems.add(item);
        }
        return inteterItems;
    }

    // 创建小数长度列表項
    private ArrayList createDecimalItems() {
        ArrayList decimalItems = new ArrayList();
        for(int i = 0; i < 5; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);

            if(sensorController.getSensor().getDecimalLength() == i)
                item.setSelected(true);

            decimalItems.add(item);
        }
        return decimalItems;
    }

    // 创建时差类型列表項
    private ArrayList createOffsetItems() {
        ArrayList offsetItems = new ArrayList();
        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_clock_time_difference_item1));
        item.setValue(0);
        offsetItems.add(item);

        // The selected flag is set after the item is added, which still works because the list
        // holds a reference to the same object.
        if(sensorController.getSensor().getErrorType() == 0)
            item.setSelected(true);

        item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_clock_time_difference_item2));
        item.setValue(1);
        offsetItems.add(item);

        if(sensorController.getSensor().getErrorType() == 1)
            item.setSelected(true);

        return offsetItems;
    }

    @Override
    protected void initViews() {
        super.initViews();

        sensorTypeLayout = rootView.findViewById(R.id.property_sensor_type_layout);
        integerDigitView = rootView.findViewById(R.id.property_temperature_integer_digit);
        decimalDigitView = rootView.findViewById(R.id.property_temperature_decimal_digit);
        multilineSwitch = rootView.findViewById(R.id.program_property_temperature_multiline_cb);

        temperatureFontView = rootView.findViewById(R.id.property_editor_action_font_temperature);
        temperatureFontLayout = rootView.findViewById(R.id.property_editor_action_font_layout_temperature);

        unitFontView = rootView.findViewById(R.id.property_editor_action_font_unit);
        unitFontLayout = rootView.findViewById(R.id.property_editor_action_font_layout_unit);

        fontView = rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = rootView.findViewById(R.id.property_editor_action_font_layout);

        temperatureSizeView = rootView.findViewById(R.id.property_editor_action_size_temperature);
        temperatureSizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout_temperature);

        unitSizeView = rootView.findViewById(R.id.property_editor_action_size_unit);
        unitSizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout_unit);

        sizeView = rootView.findViewById(R.id.property_editor_action_size);;
        sizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout);;

        temperatureColorView = rootView.findViewById(R.id.property_editor_action_color_temperature);
        temperatureColorLayout = rootView.findViewById(R.id.property_editor_action_color_layout_temperature);

        unitColorView = rootView.findViewById(R.id.property_editor_action_color_unit);
        unitColorLayout = rootView.findViewById(R.id.property_editor_action_color_layout_unit);

        colorView = rootView.findViewById(R.id.property_editor_action_color);
        colorLayout = rootView.findViewById(R.id.property_editor_action_color_layout);

        temperatureBoldView = rootView.findViewById(R.id.property_editor_action_bold_temperature);
        unitBoldView = rootView.findViewById(R.id.property_editor_action_bold_unit);
        boldView = rootView.findViewById(R.id.property_editor_action_bold);

        temperatureItalicView = rootView.findViewById(R.id.property_editor_action_italic_temperature);
        unitItalicView = rootView.findViewById(R.id.property_editor_action_italic_unit);
        italicView = rootView.findViewById(R.id.property_editor_action_italic);

        temperatureUnderlineView = rootView.findViewById(R.id.property_editor_action_underline_temperature);
        unitUnderlineView = rootView.findViewById(R.id.property_editor_action_underline_unit);
        underlineView = rootView.findViewById(R.id.property_editor_action_underline);

        unitView = rootView.findViewById(R.id.property_temperature_unit);
        unitViewLayout = rootView.findViewById(R.id.property_temperature_unit_view);

        offsetLayout = rootView.findViewById(R.id.property_temperature_offset_layout);
        offsetView = rootView.findViewById(R.id.property_temperature_offset);
        offsetEditor = rootView.findViewById(R.id.property_temperature_offset_value);
        unitText = rootView.findViewById(R.id.program_property_temperature_unit_text);
        errorLayout = rootView.findViewById(R.id.program_property_error_layout);

        textSelectSwitch = rootView.findViewById(R.id.property_fixed_text_cb);
        fixedTextLayout = rootView.findViewById(R.id.property_fixed_text_layout);
        textEditor = rootView.findViewById(R.id.property_editor);
    }

    @Override
    public int getColorByIndex(int index) {
        int color = super.getColorByIndex(index);

        switch(index) {
            case 9:
                // The model keeps colors as long. The int cast keeps the low 32 bits, which is the
                // ARGB int Android expects.
                color = (int)sensorController.getSensor().getContentFontColorRGB();
                return color;
            case 10:
                color = (int)sensorController.getSensor().getUnitFontColorRGB();
                return color;
            case 11:
                color = (int)sensorController.getSensor().getTextFontColorRGB();
                return color;
            default:
                break;
        }

        return color;
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        hideAnimationTab();
        setupFontPicker();
        setupSizePicker();
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();

        integerDigitView.setOnClickListener(null);
        decimalDigitView.setOnClickListener(null);
        multilineSwitch.setOnCheckedChangeListener(null);

        temperatureFontLayout.setOnClickListener(null);
        unitFontLayout.setOnClickListener(null);
        fontLayout.setOnClickListener(null);

        temperatureSizeLayout.setOnClickListener(null);
        unitSizeLayout.setOnClickListener(null);
        sizeLayout.setOnClickListener(null);

        temperatureColorLayout.setOnClickListener(null);
        unitColorLayout.setOnClickListener(null);
        colorLayout.setOnClickListener(null);

        temperatureBoldView.setOnClickListener(null);
        unitBoldView.setOnClickListener(null);
        boldView.setOnClickListener(null);

        temperatureItalicView.setOnClickListener(null);
        unitItalicView.setOnClickListener(null);
        italicView.setOnClickListener(null);

        temperatureUnderlineView.setOnClickListener(null);
        unitUnderlineView.setOnClickListener(null);
        underlineView.setOnClickListener(null);

        offsetLayout.setOnClickListener(null);
        unitViewLayout.setOnClickListener(null);

        offsetEditor.removeTextChangedListener(offsetWatcher);

        textSelectSwitch.setOnCheckedChangeListener(null);

        textEditor.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        integerDigitView.setOnClickListener(this);
        decimalDigitView.setOnClickListener(this);
        multilineSwitch.setOnCheckedChangeListener(multilineListener);

        temperatureFontLayout.setOnClickListener(this);
        unitFontLayout.setOnClickListener(this);
        fontLayout.setOnClickListener(this);

        temperatureSizeLayout.setOnClickListener(this);
        unitSizeLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);

        temperatureColorLayout.setOnClickListener(this);
        unitColorLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);

        temperatureBoldView.setOnClickListener(this);
        unitBoldView.setOnClickListener(this);
        boldView.setOnClickListener(this);

        temperatureItalicView.setOnClickListener(this);
        unitItalicView.setOnClickListener(this);
        italicView.setOnClickListener(this);

        temperatureUnderlineView.setOnClickListener(this);
        unitUnderlineView.setOnClickListener(this);
        underlineView.setOnClickListener(this);

        offsetLayout.setOnClickListener(this);
        unitViewLayout.setOnClickListener(this);
        sensorTypeLayout.setOnClickListener(this);

        // Checks the offset text as it is typed and converts it to the model's error value, in
        // tenths.
        offsetEditor.addTextChangedListener(offsetWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only afterTextChanged does work. The two callbacks before it just return.
                if(updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(updating) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // updating is set below around a setText made by code, so the re-entrant call
                // caused by that setText returns here.
                if(updating) return;
                // Edits made while the fragment is not visible do not reach the model.
                if(!isVisible()) return;

                // Unit type 1 accepts up to 20, and any other unit type up to 10.
                int maxValue;
                if(sensorController.getSensor().getUnitType() == 1)
                    maxValue = 20;
                else
                    maxValue = 10;

                String sourceText = s.toString();
                int d = sourceText.indexOf(".");

                // Text without a decimal point has to be a whole number of at most three
                // characters.
                if(d < 0) {
                    // Removes the last character and returns. Changing the Editable calls this
                    // method again with the shorter text, so "1234" becomes "123" and is then
                    // clamped to the maximum below.
                    if(sourceText.length() > 3) {
                        s.delete(sourceText.length() - 1, sourceText.length());
                        return;
                    }

                    // An empty field leaves the stored value unchanged.
                    if(s.toString().equals(""))
                        return;

                    if(Integer.parseInt(s.toString()) > maxValue) {
                        // Sets updating so the setText below does not run this logic again, then
                        // moves the caret to the end of the clamped text.
                        updating = true;
                        offsetEditor.setText(maxValue + "");
                        offsetEditor.setSelection(offsetEditor.getText().length());
                        // Both branches give 100: 20 * 10 / 2 for unit type 1, and 10 * 10
                        // otherwise.
                        sensorController.getSensor().setErrorValue(sensorController.getSensor().getUnitType() == 1 ? maxValue * 10 / 2 : maxValue * 10);
                        updating = false;
                        // The frame update comes after updating is cleared, following the same
                        // order as a normal edit.
                        sensorController.setFrameIndex(1);
                        return;
                    }
                }
                else {
                    // Removes the last character when three or more digits come before the point,
                    // or when the text is exactly the maximum followed by a point, so "10." turns
                    // back into "10".
                    if(d >= 3 || s.toString().equals(maxValue + ".")) {
                        s.delete(sourceText.length() - 1, sourceText.length());
                        return;
                    }
                    else {
                        // Counts the digits after the point. When there are two, the character at
                        // d + 2 is removed, so "1.25" (d = 1) becomes "1.2".
                        int number = sourceText.length() - d - 1;
                        if (number > 1) {
                            s.delete(d + 2, d + 3);
                            return;
                        }
                    }
                }

                String string = s.toString();
                // A lone "." is treated as zero so that parseFloat does not fail.
                if(string.equals("."))
                    string = "0";

                // Converts to tenths by truncation, so "2.5" gives 25. With unit type 1 the value
                // is halved by integer division to 12, and refreshObject multiplies it back,
                // showing 2.4.
                int errorValue = (int)(Float.parseFloat(string) * 10);
                int unitType = sensorController.getSensor().getUnitType();
                if(unitType == 1)
                    errorValue /= 2;
                // No frame update when the stored value would not change.
                if(sensorController.getSensor().getErrorValue() == errorValue)
                    return;

                sensorController.getSensor().setErrorValue(errorValue);
                sensorController.setFrameIndex(1);
            }
        });

        textSelectSwitch.setOnCheckedChangeListener(fixedTextListener);

        // Stores the fixed text as it is typed, capped at 100 characters.
        textEditor.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(updating) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The only listener that tolerates sensorController being null.
                if(updating || sensorController == null)
                    return;
                if(!isVisible())
                    return;

                // Cuts the text back to 100 characters and returns. That change calls the watcher
                // again, and the second pass stores the trimmed text.
                if(s.length() > 100) {
                    s.delete(100, s.length());
                    return;
                }

                if(sensorController.getSensor().getTextValue().equals(s.toString()))
                    return;

                sensorController.getSensor().setTextValue(s.toString());
                sensorController.setFrameIndex(3);
            }
        });
    }

    @Override
    public void refreshObject() {
        // Does nothing until the base class marks the views as ready, because the widgets found in
        // initViews are used below.
        if(!viewReady)
            return;

        super.refreshObject();

        // The selected object of the selected partition must be a SensorRenderer, otherwise the
        // cast throws ClassCastException.
        sensorController = (SensorRenderer) programControl.getSelectedPartition().getSelectedObject();
        integerDigitView.setText("" + sensorController.getSensor().getIntegerLength());
        decimalDigitView.setText("" + sensorController.getSensor().getDecimalLength());
        // The switch shows "multiline", the inverse of the model's single-select flag, matching
        // multilineListener.
        multilineSwitch.setChecked(!sensorController.getSensor().getSingleSelect());
        temperatureFontView.setText(sensorController.getContentFont().getFontName());
        // Sets the renderer's typeface from its current font model on each refresh, so it stays in
        // line with the font label.
        sensorController.setContentTypeface(app.getTypeface(activity, sensorController.getContentFont()));
        unitFontView.setText(sensorController.getUnitFont().getFontName());
        sensorController.setUnitTypeface(app.getTypeface(activity, sensorController.getUnitFont()));
        temperatureSizeView.setText("" + sensorController.getSensor().getContentFontSize());
        unitSizeView.setText("" + sensorController.getSensor().getUnitFontSize());
        temperatureColorView.setBackgroundColor((int)sensorController.getSensor().getContentFontColorRGB());
        unitColorView.setBackgroundColor((int)sensorController.getSensor().getUnitFontColorRGB());

        // Red marks a style that is on and white one that is off. onClick uses the same tint
        // convention when it toggles a style.
        if(sensorController.getSensor().getContentFontBold())
            temperatureBoldView.setColorFilter(Color.RED);
        else
            temperatureBoldView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getUnitFontBold())
            unitBoldView.setColorFilter(Color.RED);
        else
            unitBoldView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getContentFontItalic())
            temperatureItalicView.setColorFilter(Color.RED);
        else
            temperatureItalicView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getUnitFontItalic())
            unitItalicView.setColorFilter(Color.RED);
        else
            unitItalicView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getContentFontUnderline())
            temperatureUnderlineView.setColorFilter(Color.RED);
        else
            temperatureUnderlineView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getUnitFontUnderline())
            unitUnderlineView.setColorFilter(Color.RED);
        else
            unitUnderlineView.setColorFilter(Color.WHITE);

        // 0 shows the first offset string and any other value the second, matching the two items
        // from createOffsetItems.
        if(sensorController.getSensor().getErrorType() == 0)
            offsetView.setText(getString(R.string.program_property_clock_time_difference_item1));
        else
            offsetView.setText(getString(R.string.program_property_clock_time_difference_item2));

        // Shows tenths as a decimal: 100 becomes "10.0" for unit type 0. For other unit types the
        // stored value is doubled first, so 50 also shows as "10.0".
        if(sensorController.getSensor().getUnitType() == 0)
            offsetEditor.setText("" + sensorController.getSensor().getErrorValue() / 10.0);
        else
            offsetEditor.setText("" + sensorController.getSensor().getErrorValue() * 2 / 10.0);

        textSelectSwitch.setChecked(sensorController.getSensor().getTextSelect());
        // The fixed-text row's visibility follows the model flag, as fixedTextListener does when
        // the switch changes.
        if(sensorController.getSensor().getTextSelect())
            fixedTextLayout.setVisibility(View.VISIBLE);
        else
            fixedTextLayout.setVisibility(View.GONE);

        // Fills the editor with the stored text, which textWatcher later keeps within 100
        // characters.
        textEditor.setText(sensorController.getSensor().getTextValue());
        fontView.setText(sensorController.getTextFont().getFontName());
        sensorController.setTextTypeface(app.getTypeface(activity, sensorController.getTextFont()));
        sizeView.setText("" + sensorController.getSensor().getTextFontSize());
        colorView.setBackgroundColor((int)sensorController.getSensor().getTextFontColorRGB());

        if(sensorController.getSensor().getTextFontBold())
            boldView.setColorFilter(Color.RED);
        else
            boldView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getTextFontItalic())
            italicView.setColorFilter(Color.RED);
        else
            italicView.setColorFilter(Color.WHITE);

        if(sensorController.getSensor().getTextFontUnderline())
            underlineView.setColorFilter(Color.RED);
        else
            underlineView.setColorFilter(Color.WHITE);
    }

    // 创建字体选择控件
    private void setupFontPicker() {
        // Builds the font popup with one item per font model from the app, in list order, which is
        // what lets fontListener index fontModels by popup position.
        fontPicker = new TitlePopup(activity);
        fontPicker.setListener(fontListener);

        fontModels = app.getCurrentFontModelList();
        for(FontModel model : (List<FontModel>)fontModels)
            fontPicker.addItem(new PopupItem(activity, model.getFontName()));
    }

    // 创建字号选择控件
    private void setupSizePicker() {
        // Builds the size popup with 195 items, the sizes 5 to 199 as text.
        this.sizePicker = new TitlePopup(activity);
        this.sizePicker.setListener(sizeListener);
        for(int i = 5; i < 200; i++)
            this.sizePicker.addItem(new PopupItem(activity, i + ""));
    }

    // 设置温度文本颜色
    private void setContentColor(int color) {
        // Applies a picked color to the reading text, skipping the frame update when the color is
        // unchanged.
        if(updating)
            return;

        // Widens the int color to long to compare it with the stored long value, and stores it the
        // same way.
        if(sensorController.getSensor().getContentFontColorRGB() == (long)color)
            return;

        temperatureColorView.setBackgroundColor(color);
        sensorController.getSensor().setContentFontColorRGB((long)color);
        sensorController.setFrameIndex(17);
    }

    // 设置单位文本颜色
    /** Whether the unit row can be tapped to pick another unit. */
    protected void setUnitEnabled(boolean enabled) {
        unitViewLayout.setEnabled(enabled);
        unitView.setEnabled(enabled);
    }

    /**
     * Same steps as setContentColor, applied to the unit text with frame index 33.
     */
    private void setUnitColor(int color) {
        if(updating)
            return;

        if(sensorController.getSensor().getUnitFontColorRGB() == (long)color)
            return;

        unitColorView.setBackgroundColor(color);
        sensorController.getSensor().setUnitFontColorRGB((long)color);
        sensorController.setFrameIndex(33);
    }

    // 设置常规文本颜色
    private void setTextColor(int color) {
        // Same steps as setContentColor, applied to the plain text with frame index 3.
        if(updating)
            return;

        if(sensorController.getSensor().getTextFontColorRGB() == (long)color)
            return;

        colorView.setBackgroundColor(color);
        sensorController.getSensor().setTextFontColorRGB((long)color);
        sensorController.setFrameIndex(3);
    }

    @Override
    public void onColorSelected(int index, int color) {
        super.onColorSelected(index, color);

        switch(index) {
            case 9:     // 设置温度文本颜色
                setContentColor(color);
                break;
            case 10:    // 设置单位文本颜色
                setUnitColor(color);
                break;
            case 11:    // 设置常规文本颜色
                setTextColor(color);
                break;
        }
    }

    /**
     * Lets subclasses show or hide the sensor type row. GONE also removes the space the row takes.
     */
    protected void setTypeLayoutVisible(boolean visible) {
        if(visible)
            sensorTypeLayout.setVisibility(View.VISIBLE);
        else
            sensorTypeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()) {
            case R.id.property_temperature_integer_digit: {           // 设置整数长度
                // The item list and dialog are created on the first tap and reused. setSelection
                // then re-syncs the dialog with the model on every open.
                if(integerItems == null)
                    integerItems = createIntegerItems();

                if(integerSelector == null) {
                    integerSelector = new SelectorDialog();
                    integerSelector.setTitle(activity.getString(R.string.program_property_temperature_integer_digit_title), "");
                    integerSelector.setItems(integerItems);
                    integerSelector.setItemSelectListener(integerLengthListener);
                }

                integerSelector.setSelection(sensorController.getSensor().getIntegerLength());
                // A dialog that is already showing is not shown again, for example on a second
                // quick tap.
                if (integerSelector.isVisible()) {
                    break;
                }

                // showOrAdd is given the activity's support fragment manager to host the dialog.
                integerSelector.showOrAdd(activity.getSupportFragmentManager());
            } break;
            case R.id.property_temperature_decimal_digit: {           // 设置小数长度
                // Same lazy creation and re-sync as the integer dialog, for the decimal digit
                // count.
                if(decimalItems == null)
                    decimalItems = createDecimalItems();

                if(decimalSelector == null) {
                    decimalSelector = new SelectorDialog();
                    decimalSelector.setTitle(activity.getString(R.string.program_property_temperature_decimal_digit_title), "");
                    decimalSelector.setItems(decimalItems);
                    decimalSelector.setItemSelectListener(decimalLengthListener);
                }

                decimalSelector.setSelection(sensorController.getSensor().getDecimalLength());
                if (decimalSelector.isVisible())
                    break;

                decimalSelector.showOrAdd(activity.getSupportFragmentManager());
            } break;
            case R.id.property_temperature_offset_layout: {
                // Same lazy creation and re-sync, for the offset type. The selection is keyed on
                // the model's error type.
                if(offsetItems == null)
                    offsetItems = createOffsetItems();

                if(offsetSelector == null) {
                    offsetSelector = new SelectorDialog();
                    offsetSelector.setTitle(activity.getString(R.string.program_property_temperature_offset_title), "");
                    offsetSelector.setItems(offsetItems);
                    offsetSelector.setItemSelectListener(offsetListener);
                }

                offsetSelector.setSelection(sensorController.getSensor().getErrorType());
                if(offsetSelector.isVisible())
                    break;

                offsetSelector.showOrAdd(activity.getSupportFragmentManager());
            } break;
            case R.id.property_editor_action_font_layout_temperature:     // 设置温度文本字体
                // targetIndex must be set before the popup opens, because fontListener reads it
                // only when an item is picked.
                targetIndex = 0;
                fontPicker.showBelowAnchor(temperatureFontView);
                break;
            case R.id.property_editor_action_font_layout_unit:            // 设置单位文本字体
                targetIndex = 1;
                fontPicker.showBelowAnchor(unitFontView);
                break;
            case R.id.property_editor_action_font_layout:                 // 设置常规文本字体
                targetIndex = 2;
                fontPicker.showBelowAnchor(fontView);
                break;
            case R.id.property_editor_action_color_layout_temperature:    // 设置温度文本颜色
                // Index 9 ties this picker to the reading text in getColorByIndex and
                // onColorSelected. Units use 10 and plain text uses 11.
                showColorPicker(9,
                        false, false, false,
                        true, true, false);
                break;
            case R.id.property_editor_action_color_layout_unit:           // 设置单位文本颜色
                showColorPicker(10,
                        false, false, false,
                        true, true, false);
                break;
            case R.id.property_editor_action_color_layout:                // 设置常规文本颜色
                showColorPicker(11,
                        false, false, false,
                        true, true, false);
                break;
            case R.id.property_editor_action_size_layout_temperature:     // 设置温度文本字号
                // Sets targetIndex before opening the popup, as the font rows do, so that
                // sizeListener applies the size to the reading text.
                targetIndex = 0;
                sizePicker.showBelowAnchor(temperatureSizeView);
                break;
            case R.id.property_editor_action_size_layout_unit:            // 设置单位文本字号
                targetIndex = 1;
                sizePicker.showBelowAnchor(unitSizeView);
                break;
            case R.id.property_editor_action_size_layout:                 // 设置常规文本字号
                targetIndex = 2;
                sizePicker.showBelowAnchor(sizeView);
                break;
            case R.id.property_editor_action_bold_temperature:            // 设置温度文本加粗
                // Each style button flips its model flag, retints itself red for on or white for
                // off, and refreshes the matching frame.
                if(sensorController.getSensor().getContentFontBold()) {
                    sensorController.getSensor().setContentFontBold(false);
                    temperatureBoldView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setContentFontBold(true);
                    temperatureBoldView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(17);
                break;
            case R.id.property_editor_action_bold_unit:                   // 设置单位文本加粗
                if(sensorController.getSensor().getUnitFontBold()) {
                    sensorController.getSensor().setUnitFontBold(false);
                    unitBoldView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setUnitFontBold(true);
                    unitBoldView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(33);
                break;
            case R.id.property_editor_action_bold:                        // 设置常规文本加粗
                if(sensorController.getSensor().getTextFontBold()) {
                    sensorController.getSensor().setTextFontBold(false);
                    boldView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setTextFontBold(true);
                    boldView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(3);
                break;
            case R.id.property_editor_action_italic_temperature:          // 设置温度文本倾斜
                if(sensorController.getSensor().getContentFontItalic()) {
                    sensorController.getSensor().setContentFontItalic(false);
                    temperatureItalicView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setContentFontItalic(true);
                    temperatureItalicView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(17);
                break;
            case R.id.property_editor_action_italic_unit:                 // 设置单位文本倾斜
                if(sensorController.getSensor().getUnitFontItalic()) {
                    sensorController.getSensor().setUnitFontItalic(false);
                    unitItalicView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setUnitFontItalic(true);
                    unitItalicView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(33);
                break;
            case R.id.property_editor_action_italic:                      // 设置常规文本倾斜
                if(sensorController.getSensor().getTextFontItalic()) {
                    sensorController.getSensor().setTextFontItalic(false);
                    italicView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setTextFontItalic(true);
                    italicView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(3);
                break;
            case R.id.property_editor_action_underline_temperature:       // 设置温度文本下划线
                if(sensorController.getSensor().getContentFontUnderline()) {
                    sensorController.getSensor().setContentFontUnderline(false);
                    temperatureUnderlineView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setContentFontUnderline(true);
                    temperatureUnderlineView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(17);
                break;
            case R.id.property_editor_action_underline_unit:              // 设置单位文本下划线
                if(sensorController.getSensor().getUnitFontUnderline()) {
                    sensorController.getSensor().setUnitFontUnderline(false);
                    unitUnderlineView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setUnitFontUnderline(true);
                    unitUnderlineView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(33);
                break;
            case R.id.property_editor_action_underline:                   // 设置常规文本下划线
                if(sensorController.getSensor().getTextFontUnderline()) {
                    sensorController.getSensor().setTextFontUnderline(false);
                    underlineView.setColorFilter(Color.WHITE);
                }
                else {
                    sensorController.getSensor().setTextFontUnderline(true);
                    underlineView.setColorFilter(Color.RED);
                }
                sensorController.setFrameIndex(3);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }
}
