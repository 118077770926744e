/*
 * Asks for a table's row and column counts and notifies a listener on OK. Text watchers clamp each
 * field to 500 as the user types, and validateInput rejects empty or over-1000 values when OK is
 * pressed. getRowCount and getColumnCount then read the parsed numbers. The message must be set
 * before the first show, because the view is inflated once and reused.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import app.util.StringUtils;

/**
 * 新增表格
 */
public class AddTableDialog extends FKPropertyDialog implements View.OnClickListener {

    protected View rootView;
    private Context context;
    private TextView cancelButton;
    private TextView okButton;
    private EditText rowInput;
    private EditText columnInput;

    /**
     * Called only after validateInput passes, so it can call getRowCount and getColumnCount
     * without parsing an empty field.
     */
    private TableConfirmListener confirmListener = null;
    /**
     * Shared by both watchers; it is set while a watcher rewrites its own field, so the nested
     * afterTextChanged call returns at once instead of recursing.
     */
    private boolean updating = false;
    private TextView messageView;
    private String message;

    private TextView errorText;
    private void initViews() {
        messageView = (TextView) rootView.findViewById(R.id.dialog_generic_htv_message);
        messageView.setText(message);

        rowInput = (EditText) rootView.findViewById(R.id.table_row_count);
        columnInput = (EditText) rootView.findViewById(R.id.table_column_count);
        // Puts the caret at the end of any prefilled text.
        rowInput.setSelection(rowInput.getText().toString().length());
        columnInput.setSelection(columnInput.getText().toString().length());

        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        errorText = (TextView) rootView.findViewById(R.id.message);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        rowInput.addTextChangedListener(rowTextWatcher);
        columnInput.addTextChangedListener(columnTextWatcher);
    }

    /**
     * Checks rows, then columns, stopping at the first problem and showing its message; a field
     * passes when it is non-empty and at most 1000.
     */
    private boolean validateInput() {
        String row = rowInput.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(row)){
            errorText.setText(context.getString(R.string.program_property_table_row_message));
            return false;
        }
        if(Integer.parseInt(row) > 1000){
            errorText.setText(context.getString(R.string.program_property_table_row_max));
            return false;
        }
        String column = columnInput.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(column)){
            errorText.setText(context.getString(R.string.program_property_table_column_message));
            return false;
        }
        if(Integer.parseInt(column) > 1000){
            errorText.setText(context.getString(R.string.program_property_table_column_max));
            return false;
        }
        return true;
    }

    private TextWatcher rowTextWatcher = new TextWatcher() {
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
            // Values above 500 are replaced by "500" with the caret after its third digit. For
            // example, typing 7 after 80 gives 807, which becomes 500.
            if(updating) return;
            if(s != null && s.length() > 0) {
                int curValue = Integer.parseInt(s.toString());
                if(curValue > 500){
                    updating = true;
                    rowInput.setText("500");
                    rowInput.setSelection(3);
                    updating = false;
                    return;
                }
            }
        }
    };

    private TextWatcher columnTextWatcher = new TextWatcher() {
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
            // Same clamping as the row watcher, applied to the column field.
            if(updating) return;
            if(s != null && s.length() > 0) {
                int curValue = Integer.parseInt(s.toString());
                if(curValue > 500){
                    updating = true;
                    columnInput.setText("500");
                    columnInput.setSelection(3);
                    updating = false;
                    return;
                }
            }
        }
    };

    /**
     * Only matters before the view exists; on first creation onCreateView replaces it with the
     * hosting activity.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Parses the trimmed text; an empty field throws NumberFormatException, so call this only
     * after validation passes.
     */
    public int getRowCount(){
        return Integer.parseInt(rowInput.getText().toString().trim());
    }

    public int getColumnCount(){
        return Integer.parseInt(columnInput.getText().toString().trim());
    }

    public void setConfirmListener(TableConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            // OK does not dismiss the dialog here; only cancel does.
            case R.id.btn_ok: {
                if(validateInput()){
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is removed from its old parent
        // before it is returned again.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.add_table, container, false);
            initViews();
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        // Centered with a 20dp margin, light dim, and not cancelable by back or by touching
        // outside.
        setDimAmount(0.3f);
        setMargin(20);
        setOutCancel(false);
        setShowPosition(0);
        return rootView;
    }

    public interface TableConfirmListener {
        public void onConfirm();
    }
}
