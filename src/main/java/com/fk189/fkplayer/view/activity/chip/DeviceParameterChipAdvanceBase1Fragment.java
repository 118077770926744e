/*
 * Shows each chip register as one list row with an address byte and three editable hex bytes, and
 * writes edits back into the shared register list. onCreateView binds the ListView, calls refresh,
 * then builds a RegisterAdapter over registerList; later refresh calls hand a replaced list to
 * that adapter. Each row takes its address from the high byte of the red register and each colour
 * value from the low byte of its own register. Per-field watchers merge a typed low byte with the
 * red register's high byte and store it into the list entry at the row's current position.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.view.user.HexEditText;

import java.util.List;

import app.util.StringUtils;

public class DeviceParameterChipAdvanceBase1Fragment extends DeviceParameterChipBaseFragment {

    private ListView listView;
    protected RegisterAdapter adapter;

    /**
     * Keeps only the low 8 bits, so 0x12AB becomes 0xAB; the high byte is shown separately as the
     * row address.
     */
    private int toUnsigned(int val){
        return val & 0xFF;
    }

    /**
     * Needs listView from bindListView first; the new adapter wraps the same registerList object
     * the fragment holds, so row edits land in that list.
     */
    private void setupAdapter() {
        adapter = new DeviceParameterChipAdvanceBase1Fragment.RegisterAdapter(getContext(), registerList);

        listView.setAdapter(adapter);
    }

    /**
     * Does nothing while no adapter exists, as during the first onCreateView; after that it points
     * the adapter at the current registerList, for example one reloaded from defaults, and redraws
     * the rows.
     */
    @Override
    protected void refresh() {
        if(adapter != null && registerList != null) {
            adapter.setItems(registerList);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adapts a List of registers to rows; items is cast per row, so every element must be a
     * ChipRegisterModel.
     */
    public class RegisterAdapter extends BaseAdapter {
        private Context context;
        private List items;
        private LayoutInflater inflater;
        // Set while the row is being filled so the watchers ignore those changes
        private boolean updating = false;

        public RegisterAdapter(Context content, List items) {
            this.context = content;
            this.items = items;

            initInflater();
        }

        void initInflater() {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the backing list and asks the ListView to rebind its visible rows through
         * getView.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds or reuses a row, fills its four fields from the register at position, then
         * attaches the three edit watchers.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RegisterViewHolder holder;
            View view;

            // Only a fresh row looks up its child views; a recycled row takes the holder stored in
            // its tag.
            if(convertView ==null){
                view = inflater.inflate(R.layout.register_list_item,null);
                holder = new RegisterViewHolder();

                holder.addressView = (TextView) view.findViewById(R.id.address);
                holder.redView = (HexEditText) view.findViewById(R.id.value_r);
                holder.greenView = (HexEditText) view.findViewById(R.id.value_g);
                holder.blueView = (HexEditText) view.findViewById(R.id.value_b);

                view.setTag(holder);
            }
            else{
                view = convertView;
                holder = (RegisterViewHolder) view.getTag();
            }

            // The position is stored on every bind because a recycled row may now show a different
            // register; the watchers read this tag when the user types.
            holder.addressView.setTag(position);
            final ChipRegisterModel register = (ChipRegisterModel) items.get(position);

            // A recycled row still carries the watchers from earlier binds, and without the flag
            // they would treat the setText calls below as user edits.
            updating = true;

            // The address is the high byte of the red register: 0x12AB >> 8 gives 0x12, shown as
            // "12".
            String addressStr = Integer.toHexString(register.getRedReg()>>8).toUpperCase();
            holder.addressView.setText(StringUtils.formatHexPairs(addressStr));

            String redStr = Integer.toHexString(toUnsigned(register.getRedReg())).toUpperCase();
            holder.redView.setText(StringUtils.formatHexPairs(redStr));

            String greenStr = Integer.toHexString(toUnsigned(register.getGreenReg())).toUpperCase();
            holder.greenView.setText(StringUtils.formatHexPairs(greenStr));

            String blueStr = Integer.toHexString(toUnsigned(register.getBlueReg())).toUpperCase();
            holder.blueView.setText(StringUtils.formatHexPairs(blueStr));

            updating = false;

            final RegisterViewHolder finalHolder = holder;

            holder.redView.addTextChangedListener(new TextWatcher() {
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
                public void afterTextChanged(Editable e) {

                    if (updating)
                        return;

                    // Spaces are removed so the formatted pairs parse as one hex number; an empty
                    // field leaves the register unchanged.
                    String text = e.toString().replaceAll(" ", "");
                    if (StringUtils.isNullOrEmpty(text)) {
                        return;
                    }

                    int value = Integer.parseInt(text, 16);

                    // With more than two hex digits the field is cut to its first two; that
                    // setText runs this watcher again with the short text, which then stores it,
                    // so typing "ABC" ends with 0xAB.
                    if(text.length() > 2) {
                        String s = text.substring(0, 2);
                        finalHolder.redView.setText(StringUtils.formatHexPairs(s));
                        return ;
                    }

                    // Keeps the high byte and replaces the low one: with a red register of 0x12AB
                    // and text "3C", newValue is 0x1200 | 0x3C = 0x123C.
                    int newValue = register.getRedReg() & 0xFF00;
                    newValue = newValue | value;

                    // Writes into the entry at the row's current tag position, not the register
                    // captured at bind time, so a recycled row updates the register it now shows.
                    int pos = Integer.parseInt(finalHolder.addressView.getTag().toString());
                    ChipRegisterModel ret = (ChipRegisterModel) items.get(pos);
                    ret.setRedReg(newValue);
                }
            });

            // Same steps as the red watcher, storing into the green register; the kept high byte
            // is read from the captured entry's red register.
            holder.greenView.addTextChangedListener(new TextWatcher() {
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
                public void afterTextChanged(Editable e) {

                    if (updating)
                        return;

                    String text = e.toString().replaceAll(" ", "");
                    if (StringUtils.isNullOrEmpty(text)) {
                        return;
                    }

                    int value = Integer.parseInt(text, 16);

                    if(text.length() > 2) {
                        String s = text.substring(0, 2);
                        finalHolder.greenView.setText(StringUtils.formatHexPairs(s));
                        return ;
                    }

                    int newValue = register.getRedReg() & 0xFF00;
                    newValue = newValue | value;

                    int pos = Integer.parseInt(finalHolder.addressView.getTag().toString());
                    ChipRegisterModel ret = (ChipRegisterModel) items.get(pos);
                    ret.setGreenReg(newValue);
                }
            });

            // Same steps again for the blue register, with the high byte also read from the
            // captured entry's red register.
            holder.blueView.addTextChangedListener(new TextWatcher() {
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
                public void afterTextChanged(Editable e) {

                    if (updating)
                        return;

                    String text = e.toString().replaceAll(" ", "");
                    if (StringUtils.isNullOrEmpty(text)) {
                        return;
                    }

                    int value = Integer.parseInt(text, 16);

                    if(text.length() > 2) {
                        String s = text.substring(0, 2);
                        finalHolder.blueView.setText(StringUtils.formatHexPairs(s));
                        return ;
                    }

                    int newValue = register.getRedReg() & 0xFF00;
                    newValue = newValue | value;

                    int pos = Integer.parseInt(finalHolder.addressView.getTag().toString());
                    ChipRegisterModel ret = (ChipRegisterModel) items.get(pos);
                    ret.setBlueReg(newValue);
                }
            });

            return  view;
        }

        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        class RegisterViewHolder{
            TextView addressView;
            HexEditText redView;
            HexEditText greenView;
            HexEditText blueView;
        }
    }

    protected void initViews(){

    }

    private View rootView;

    /**
     * The inflated root is kept across view recreation; a reused root is first removed from its
     * old parent, since an Android View can only have one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.common_listview1, container, false);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null){
                p.removeView(rootView);
            }
        }

        bindListView(rootView);
        initViews();

        // refresh runs before setupAdapter, so on a first create it finds no adapter and does
        // nothing; on a later create it updates the old adapter just before a new one replaces it.
        refresh();

        setupAdapter();

        return rootView;
    }

    protected void bindListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }
}
