/*
 * Collects a holiday name, a calendar type and a month-day date, for creating a new holiday or
 * editing an existing one. Callers set the model, the mode and the confirm listener before the
 * dialog is first shown, because initViews reads them only once, when the cached root view is
 * built. On OK the name is validated and then the listener is notified, and buildHoliday turns the
 * current inputs into a model. The two calendar checkboxes and their labels act as one radio pair,
 * so every click leaves exactly one of them checked.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.HolidayModel;
import com.fk189.fkplayer.view.user.DatePicker;

import java.text.SimpleDateFormat;

/**
 * 新增节假日
 */
public class AddHolidayDialog extends FKPropertyDialog implements View.OnClickListener {

    private CheckBox gregorianCheckBox;
    private CheckBox lunarCheckBox;

    private TextView gregorianText;
    private TextView lunarText;

    private EditText nameEdit;
    private TextView errorText;
    private TextView cancelButton;
    private TextView okButton;
    private Context context;

    protected View rootView;

    /**
     * When true, the checkbox click listeners return before they re-apply the radio-pair states.
     */
    private boolean toggleLocked = false;
    private TextView messageText;
    private DatePicker datePicker;

    /**
     * Holiday being edited; when it is set, its fields prefill the form and buildHoliday updates
     * this same instance instead of creating a new one.
     */
    private HolidayModel holidayModel;
    /**
     * 对话框的模式，为0表示新增，为1为编辑
     */
    private int mode = 0;
    /**
     * Notified only after the name passes validateName; when it is null, OK does nothing beyond
     * validation.
     */
    private HolidayConfirmListener confirmListener = null;

    /**
     * Accepts a trimmed name of 1 to 64 characters; on failure it moves focus to the name field
     * and shows the matching error. For example, "  " trims to empty and fails the first check,
     * and a 65-character name fails the second.
     */
    private boolean validateName() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            nameEdit.requestFocusFromTouch();

            errorText.setText(context.getString(R.string.nongli_holiday_name_empty));
            return false;
        }
        if(name.length() > 64){
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            nameEdit.requestFocusFromTouch();
            errorText.setText(context.getString(R.string.nongli_holiday_name_max));
            return false;
        }
        return true;
    }

    /**
     * Runs once per cached root view, so mode and holidayModel must already be set; values set
     * later are not shown in the form.
     */
    private void initViews() {
        messageText = rootView.findViewById(R.id.dialog_generic_htv_message);
        nameEdit = rootView.findViewById(R.id.holiday_name);
        errorText = rootView.findViewById(R.id.error_message);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        okButton = rootView.findViewById(R.id.btn_ok);

        gregorianCheckBox = rootView.findViewById(R.id.gregorian_calendar_cb);
        gregorianText = rootView.findViewById(R.id.gregorian_calendar);
        lunarCheckBox = rootView.findViewById(R.id.lunar_calendar_cb);
        lunarText = rootView.findViewById(R.id.lunar_calendar);

        datePicker = rootView.findViewById(R.id.date_dp);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        gregorianCheckBox.setOnClickListener(gregorianClickListener);
        lunarCheckBox.setOnClickListener(lunarClickListener);
        gregorianText.setOnClickListener(this);
        lunarText.setOnClickListener(this);

        // Month-day format only, which matches the year being hidden below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        datePicker.setDateFormat(dateFormat);
        // 标题
        if (mode == 1) {
            messageText.setText(context.getString(R.string.nongli_holiday_edit));
        }
        // Type 1 checks the lunar box; any other type checks the gregorian box.
        if (holidayModel != null) {
            nameEdit.setText(holidayModel.getName());
            // 类型1为农历
            if (holidayModel.getType() == 1) {
                lunarCheckBox.setChecked(true);
                gregorianCheckBox.setChecked(false);
            } else {
                lunarCheckBox.setChecked(false);
                gregorianCheckBox.setChecked(true);
            }
            // The year is hidden (see setShowYear below) and buildHoliday never reads it back. The
            // model's months run 1 to 12 while the picker's run 0 to 11, so a model month of 3 is
            // passed here as 2.
            datePicker.setDate(2021, holidayModel.getMonth() - 1, holidayModel.getDay());
        }

        datePicker.setShowYear(false);
    }

    public void setHoliday(HolidayModel holidayModel) {
        this.holidayModel = holidayModel;
    }

    public void setConfirmListener(HolidayConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Label clicks select their calendar type as the checkbox listeners do, but they skip the
     * toggleLocked check. OK validates the name and notifies the listener, but does not dismiss
     * the dialog here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            case R.id.btn_ok: {
                if (!validateName())
                {
                    break;
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                break;
            }
            case R.id.gregorian_calendar: {
                gregorianCheckBox.setChecked(true);
                lunarCheckBox.setChecked(false);
                break;
            }
            case R.id.lunar_calendar:{
                gregorianCheckBox.setChecked(false);
                lunarCheckBox.setChecked(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A CheckBox toggles itself before this runs, so re-checking this box and clearing the other
     * keeps the pair radio-like, even when the user taps a box that is already checked.
     */
    private View.OnClickListener gregorianClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toggleLocked)
                return;
            gregorianCheckBox.setChecked(true);
            lunarCheckBox.setChecked(false);
        }
    };
    private View.OnClickListener lunarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toggleLocked)
                return;
            gregorianCheckBox.setChecked(false);
            lunarCheckBox.setChecked(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; this dialog returns its own cached rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and then reused; on later calls it is first detached from its
        // previous parent, since a View can have only one parent.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.add_holiday, container, false);
            initViews();
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        // BaseDialog applies these in onStart: centered, 20dp margin, light dim, and not
        // cancelable by back or by touching outside.
        setDimAmount(0.3f);
        setMargin(20);
        setOutCancel(false);
        setShowPosition(0);
        return rootView;
    }

    /**
     * 根据输入信息生成一个假期模型
     *
     * @return 返回生成的假期模型
     */
    public HolidayModel buildHoliday() {
        // In edit mode the existing model is changed in place and returned; otherwise a new model
        // gets an ID from the current time in milliseconds.
        HolidayModel holidayModel = new HolidayModel();
        if (this.holidayModel != null)
            holidayModel = this.holidayModel;
        else
            holidayModel.setID(System.currentTimeMillis() + ""); // id设置为当前的毫秒
        holidayModel.setName(nameEdit.getText().toString().trim());

        if (lunarCheckBox.isChecked())
            holidayModel.setType((byte) 1);
        else
            holidayModel.setType((byte) 0);
        // The picker month is zero-based, so a picker value of 2 is stored as 3. Both values are
        // narrowed to byte, which holds months 1 to 12 and days 1 to 31.
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDay();
        holidayModel.setMonth((byte) month);
        holidayModel.setDay((byte) day);
        // Holidays built here are always marked as user-defined, with order 1.
        holidayModel.setIsUser(true);
        holidayModel.setOrderBy(1);
        return holidayModel;
    }

    public interface HolidayConfirmListener {
        public void onConfirm();
    }

}
