/*
 * Shows eight module property strings in a read-only dialog. newInstance stores them as fragment
 * arguments so they survive recreation; onCreate reads them back into fields and convertView
 * writes each one into its text view. A ViewConvertListener restored from saved state takes over
 * wiring the buttons in convertView; without one, OK only dismisses.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class ModuleInfoDialog extends BaseDialog {

    private ViewConvertListener listener;

    private String type, size, scanType, data, oe, chipType, emptyDot, decodeType;

    /**
     * Each value is kept under a key matching its field name, which onCreate reads back.
     */
    public static ModuleInfoDialog newInstance(String type, String size, String scanType, String data, String oe, String chipType, String emptyDot, String decodeType) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("size", size);
        args.putString("scanType", scanType);
        args.putString("data", data);
        args.putString("oe", oe);
        args.putString("chipType", chipType);
        args.putString("emptyDot", emptyDot);
        args.putString("decodeType", decodeType);

        ModuleInfoDialog dialog = new ModuleInfoDialog();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        holder.setTextView(R.id.settings_module_type, type);
        holder.setTextView(R.id.settings_module_size, size);
        holder.setTextView(R.id.settings_module_scan_type, scanType);
        holder.setTextView(R.id.settings_module_data, data);
        holder.setTextView(R.id.settings_module_oe, oe);
        holder.setTextView(R.id.settings_module_chip, chipType);
        holder.setTextView(R.id.settings_module_empty_dot, emptyDot);
        holder.setTextView(R.id.settings_module_decoding_type, decodeType);

        // With a listener present, the OK button is left for its convert call to wire.
        if(listener!=null){
            listener.convert(holder,dialog);
        }else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_info_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            // The listener is restored only from saved state, as this class has no setter for it.
            listener=savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        final Bundle arguments = getArguments();
        // Without arguments every field stays null, so convertView writes null text.
        if (arguments == null) {
            return;
        }
        type = arguments.getString("type");
        size = arguments.getString("size");
        scanType = arguments.getString("scanType");
        data = arguments.getString("data");
        oe = arguments.getString("oe");
        chipType = arguments.getString("chipType");
        emptyDot = arguments.getString("emptyDot");
        decodeType = arguments.getString("decodeType");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener reference is dropped with the view.
        listener=null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener",listener);
    }

}
