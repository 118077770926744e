/*
 * Edits a gamma table as a list of rows, each a SelectorItemModel whose name is the index label
 * and whose value1 string is the editable number. Typing in a row's EditText parses the number and
 * writes it back to the model at the position stored in that EditText's tag, capping it at 65535.
 * Because rows are recycled, getView retags the EditText with its current position and swaps in a
 * new TextWatcher on every call. The shared updatingText flag makes the watcher ignore text that
 * the adapter sets itself.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;

import java.util.ArrayList;

public class GammaTableAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;

    /**
     * True only while the adapter sets text itself, so watcher callbacks skip those changes
     * instead of treating them as user edits.
     */
    private boolean updatingText = false;

    class GammaHolder {
        TextView indexView;
        EditText valueView;
        /**
         * Kept so the previous watcher can be removed before a new one is added. Without this, a
         * recycled EditText would collect watchers.
         */
        TextWatcher watcher;
    }

    public GammaTableAdapter(Context ctx, ArrayList items) {
        context = ctx;
        this.items = items;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList items) {
        this.items = items;

        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GammaHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gamma_table_item, null);

            holder = new GammaHolder();
            holder.indexView = (TextView)convertView.findViewById(R.id.index);
            holder.valueView = (EditText)convertView.findViewById(R.id.value);

            convertView.setTag(holder);
        } else {
            holder = (GammaHolder)convertView.getTag();
        }

        // The watcher reads this tag when an edit happens, so it writes to the row the EditText
        // shows at that moment, not the row it was first created for.
        holder.valueView.setTag(i);

        SelectorItemModel item = (SelectorItemModel)items.get(i);
        // The old watcher is still attached while the text is set, and the raised flag stops it
        // from treating this bind as an edit.
        updatingText = true;
        holder.indexView.setText(item.getName());
        holder.valueView.setText(item.getValue1());
        updatingText = false;

        final GammaHolder captured = holder;
        if (holder.watcher != null) {
            holder.valueView.removeTextChangedListener(holder.watcher);
        }
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updatingText) { return; }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (updatingText) { return; }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updatingText) { return; }
                // Empty or non-numeric text, such as a lone "-" typed partway, leaves the model
                // unchanged.
                if (editable.toString().equals("")) {
                    return;
                }

                int value;
                try {
                    value = Integer.parseInt(editable.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Typing 70000 replaces the text with "65535" while the flag is raised, so the
                // replacement is not handled again, and "65535" is stored.
                if (value > 65535) {
                    updatingText = true;
                    captured.valueView.setText("65535");
                    updatingText = false;
                    value = 65535;
                }

                // The position is parsed from the tag at edit time; the row index captured when
                // the watcher was created may be stale.
                int position = Integer.parseInt(captured.valueView.getTag().toString());
                SelectorItemModel item = (SelectorItemModel)items.get(position);
                item.setValue1("" + value);
            }
        };
        holder.valueView.addTextChangedListener(holder.watcher);

        return convertView;
    }
}
