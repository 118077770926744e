/*
 * Displays stored device parameter records as rows of text fields with a selection checkbox and
 * import, export and share actions. Each action is forwarded to a ParameterActionListener set by
 * the host. Every getView call binds the record's fields and installs new click handlers that
 * capture that row's model, so a recycled row acts on the record it currently shows. The checkbox
 * and the import and export actions write the model's selected flag directly. Import and export
 * also call notifyDataSetChanged so the checkbox is redrawn from the model. The list given to the
 * constructor is the one displayed for the adapter's whole life.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.CommonParameterModel;

import java.util.List;

public class CommonParameterAdapter extends BaseAdapter {
    /**
     * Null until setListener is called. Every handler checks for null, so without a listener
     * import and export only mark the row selected and share does nothing.
     */
    private ParameterActionListener listener = null;
    private Context context;
    private LayoutInflater inflater;

    private List items;

    /**
     * Each callback receives the model of the row that was tapped.
     */
    public interface ParameterActionListener {
        void onImport(CommonParameterModel parameter);
        void onExport(CommonParameterModel parameter);
        void onShare(CommonParameterModel parameter);
    }

    private class ParameterHolder {
        CheckBox selectBox;

        TextView nameView;
        TextView sizeView;
        TextView sendCardView;

        TextView moduleView;
        TextView chipView;
        TextView decodeChipView;

        TextView createTimeView;
        TextView sharePhoneView;

        TextView importView;
        TextView exportView;
        TextView shareView;

        TextView remarksView;
    }

    public CommonParameterAdapter(Context ctx, List items) {
        context = ctx;
        this.items = items;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Handlers read this field when clicked rather than when bound, so the latest listener set is
     * the one called, even for rows already on screen.
     */
    public void setListener(ParameterActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ParameterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_parameter_item, null);

            holder = new ParameterHolder();
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.receive_item_selected);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.item_size);
            holder.sendCardView = (TextView) convertView.findViewById(R.id.item_send_card);
            holder.moduleView = (TextView) convertView.findViewById(R.id.item_module);
            holder.chipView = (TextView) convertView.findViewById(R.id.item_chip);
            holder.decodeChipView = (TextView) convertView.findViewById(R.id.item_decode_chip);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.item_create_time);
            holder.sharePhoneView = (TextView) convertView.findViewById(R.id.item_share_phone);
            holder.importView = (TextView) convertView.findViewById(R.id.item_import);
            holder.exportView = (TextView) convertView.findViewById(R.id.item_export);
            holder.shareView = (TextView) convertView.findViewById(R.id.item_share);
            holder.remarksView = (TextView) convertView.findViewById(R.id.item_remarks);

            convertView.setTag(holder);
        } else {
            holder = (ParameterHolder)convertView.getTag();
        }

        final CommonParameterModel parameter = (CommonParameterModel) items.get(i);

        // The name line is a localized label with the device name appended. The size line joins
        // width and height, so 64 and 32 give "64 * 32".
        holder.nameView.setText(context.getString(R.string.device_parameter_list_card_name) + parameter.getDeviceName());
        holder.sizeView.setText(parameter.getWidth() + " * " + parameter.getHeight());
        holder.sendCardView.setText(parameter.getCardType());

        holder.moduleView.setText(parameter.getModuleName());
        holder.chipView.setText(parameter.getiCType());
        holder.decodeChipView.setText(parameter.getDecodeIcType());

        holder.createTimeView.setText(parameter.getCreateDate());
        holder.sharePhoneView.setText(parameter.getSharePhone());

        holder.remarksView.setText(parameter.getRemarks());

        // The check state comes from the model on each bind. A click toggles the CheckBox by
        // itself, and the handler flips the model the same way, so both stay in step: false
        // becomes true as the box becomes checked.
        holder.selectBox.setChecked(parameter.getSelected());
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parameter.setSelected(!parameter.getSelected());
            }
        });

        holder.importView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is marked selected before the redraw, so it appears checked when the
                // listener is called.
                parameter.setSelected(true);
                CommonParameterAdapter.this.notifyDataSetChanged();

                if (listener != null) {
                    listener.onImport(parameter);
                }
            }
        });

        holder.exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parameter.setSelected(true);
                CommonParameterAdapter.this.notifyDataSetChanged();

                if (listener != null) {
                    listener.onExport(parameter);
                }
            }
        });

        // Share leaves the selection unchanged and makes no redraw.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShare(parameter);
                }
            }
        });

        return convertView;
    }
}
