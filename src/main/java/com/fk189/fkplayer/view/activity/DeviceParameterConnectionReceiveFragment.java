/*
 * Shows a dialog list of every receive entry gathered from all connections in a
 * ConnectSettingModel. Each row shows the entry's number and editable X, Y, width and height, and
 * valid edits are written straight back into the entry objects. The caller supplies the settings
 * through setSettingModel and the colour table through setItemList before the view is created.
 * onCreateView then finds the views, wires the back controls, fills the title bar and builds the
 * adapter from the current settings, and each row is tinted with the colour whose ItemModel value
 * equals the entry's net id. Leaving through the back text or icon dismisses the dialog, and
 * onStop tells an optional listener that the dialog has stopped.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ConnectItemModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.ItemModel;
import com.fk189.fkplayer.view.dialog.FKFragmentDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceParameterConnectionReceiveFragment extends FKFragmentDialog
        implements View.OnClickListener {

    private View rootView;
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private ListView listView;
    /**
     * Starts as a freshly constructed model. setSettingModel replaces it, and the adapter's rows
     * are taken from it only when onCreateView runs.
     */
    ConnectSettingModel settingModel = new ConnectSettingModel();
    private ReceiveListAdapter adapter;

    /**
     * Callback for whoever opened the dialog; it fires from onStop, before the superclass handles
     * the stop.
     */
    public interface ConnectionStopListener {
        void onFragmentStopped();
    }
    private ConnectionStopListener stopListener;
    /**
     * Colour table matched against each entry's net id. getView reads it for every row without a
     * null check, so setItemList has to be called before the list is drawn.
     */
    private List itemList;

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_tv_title);
        leftText = (TextView) rootView.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) rootView.findViewById(R.id.title_iv_left);
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * Flattens the receive lists of all connections into one new list, in connection order. The
     * elements are the same objects that getReceiveList returns, so row edits change those
     * entries. Connections with empty receive lists add nothing, and with no entries at all the
     * list shows no rows.
     */
    private List buildReceiveList() {
        List arrayList = new ArrayList();
        for (ConnectModel connectModel : settingModel.getConnectList()) {
            if (connectModel.getReceiveList().size() > 0) {
                arrayList.addAll(connectModel.getReceiveList());
            }
        }
        return arrayList;
    }

    private void setupTitleBar() {
        titleText.setText(getString(R.string.settings_parameter_connection_diagram));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_connection));
        leftIcon.setVisibility(View.VISIBLE);
    }

    private void setupAdapter() {
        adapter = new ReceiveListAdapter(getContext(), buildReceiveList());
        listView.setAdapter(adapter);
    }

    private void bindClickListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both the back arrow and its caption close the dialog. They are the only views
        // bindClickListeners registers with this listener.
        if (viewId == R.id.title_iv_left || viewId == R.id.title_tv_left) {
            dismiss();
        }
    }

    @Override
    public void onStop() {
        // The listener is told before super.onStop runs, and nothing is called when none was set.
        if (stopListener != null)
            stopListener.onFragmentStopped();
        super.onStop();
    }

    public void setStopListener(ConnectionStopListener listener) {
        this.stopListener = listener;
    }

    /**
     * Adapter over the flattened entries. Rows are recycled through a holder stored in the view
     * tag, and each watcher finds its current entry through the position stored on the row's name
     * TextView, so a recycled row writes to whatever entry it now shows.
     */
    public class ReceiveListAdapter extends BaseAdapter {
        private Context context;
        private List items;
        /**
         * Shared by every row. It is set while code writes text so the watchers ignore those
         * changes instead of storing them as user input.
         */
        private boolean updatingText = false;
        private LayoutInflater inflater;
        class ReceiveRowHolder {
            TextView nameText;
            EditText xEdit;
            EditText yEdit;
            EditText widthEdit;
            EditText heightEdit;
        }
        void initInflater() {
            this.inflater = LayoutInflater.from(this.context);
        }
        public ReceiveListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
            initInflater();
        }
        public int getCount() {
            return this.items.size();
        }
        public Object getItem(int position) {
            return this.items.get(position);
        }
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ReceiveRowHolder holder;
            boolean newRow = convertView == null;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.receive_list_item, null);
                holder = new ReceiveRowHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.xEdit = (EditText) convertView.findViewById(R.id.value_x);
                holder.yEdit = (EditText) convertView.findViewById(R.id.value_y);
                holder.widthEdit = (EditText) convertView.findViewById(R.id.value_w);
                holder.heightEdit = (EditText) convertView.findViewById(R.id.value_h);
                convertView.setTag(holder);
            } else {
                holder = (ReceiveRowHolder) convertView.getTag();
            }

            // Refreshed on every bind, whether the row is new or reused. The watchers parse this
            // tag at edit time to choose the entry.
            holder.nameText.setTag(Integer.valueOf(position));

            ConnectItemModel item = (ConnectItemModel) this.items.get(position);
            int color = Color.WHITE;
            // Scans the whole table and keeps the last match, so when values repeat the later
            // entry's colour wins; with no match the row stays white. Example: net id 3 with
            // entries valued 1 and 3 gives the second entry's colour.
            for (int i = 0; i < itemList.size(); i++) {
                if (item.getNetId() == ((ItemModel) itemList.get(i)).getValue()) {
                    color = ((ItemModel) itemList.get(i)).getColor();
                }
            }
            convertView.setBackgroundColor(color);

            // setText fires the TextWatchers already attached to a reused row; the flag makes them
            // return early, so filling a row never rewrites its entry. The row number is position
            // plus one, so the first row reads 1.
            updatingText = true;
            holder.nameText.setText("" + (position + 1));
            holder.xEdit.setText("" + item.getX());
            holder.yEdit.setText("" + item.getY());
            holder.widthEdit.setText("" + item.getWidth());
            holder.heightEdit.setText("" + item.getHeight());
            updatingText = false;

            // Watchers are added only to freshly inflated rows. Adding them on every bind would
            // stack another set on each recycle and apply every edit several times.
            if (newRow) {
            holder.xEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (updatingText)
                        return;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updatingText)
                        return;
                }

                // Empty text and text that does not parse, such as a lone minus sign or a number
                // beyond int range, are ignored, and the entry keeps its previous X.
                public void afterTextChanged(Editable editable) {
                    if (updatingText) {
                        return;
                    }
                    String strValue = editable.toString();
                    if (strValue.equals("")) {
                        return;
                    }
                    int y;
                    try {
                        y = Integer.parseInt(strValue);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Values above 65535 are clamped. The field is rewritten under the flag so
                    // this watcher ignores its own change, and then the clamped value is stored.
                    // Typing 70000 leaves 65535 in both the field and the entry.
                    if (y > 65535) {
                        updatingText = true;
                        strValue = "65535";
                        y = 65535;
                        holder.xEdit.setText(strValue);
                        updatingText = false;
                    }
                    int index = Integer.parseInt(holder.nameText.getTag().toString());
                    ((ConnectItemModel) items.get(index)).setX(y);
                }
            });

            holder.yEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (updatingText)
                        return;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updatingText)
                        return;
                }

                // Same rule as X: empty or unparsable text is ignored, anything above 65535 is
                // rewritten to 65535, and the result goes to the entry's Y.
                public void afterTextChanged(Editable editable) {
                    if (updatingText) {
                        return;
                    }
                    String strValue = editable.toString();
                    if (strValue.equals("")) {
                        return;
                    }
                    int y;
                    try {
                        y = Integer.parseInt(strValue);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (y > 65535) {
                        updatingText = true;
                        strValue = "65535";
                        y = 65535;
                        holder.yEdit.setText(strValue);
                        updatingText = false;
                    }
                    int index = Integer.parseInt(holder.nameText.getTag().toString());
                    ((ConnectItemModel) items.get(index)).setY(y);
                }
            });

            holder.widthEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (updatingText)
                        return;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updatingText)
                        return;
                }

                // Width uses a lower ceiling: for example, 12000 becomes 10000 in the field and in
                // the entry. Empty or unparsable text leaves the width unchanged.
                public void afterTextChanged(Editable editable) {
                    if (updatingText) {
                        return;
                    }
                    String strValue = editable.toString();
                    if (strValue.equals("")) {
                        return;
                    }
                    int y;
                    try {
                        y = Integer.parseInt(strValue);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (y > 10000) {
                        updatingText = true;
                        strValue = "10000";
                        y = 10000;
                        holder.widthEdit.setText(strValue);
                        updatingText = false;
                    }
                    int index = Integer.parseInt(holder.nameText.getTag().toString());
                    ((ConnectItemModel) items.get(index)).setWidth(y);
                }
            });

            holder.heightEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (updatingText)
                        return;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updatingText)
                        return;
                }

                // Height follows the width rule with the same 10000 ceiling, rewriting the field
                // under the flag before storing.
                public void afterTextChanged(Editable editable) {
                    if (updatingText) {
                        return;
                    }
                    String strValue = editable.toString();
                    if (strValue.equals("")) {
                        return;
                    }
                    int y;
                    try {
                        y = Integer.parseInt(strValue);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (y > 10000) {
                        updatingText = true;
                        strValue = "10000";
                        y = 10000;
                        holder.heightEdit.setText(strValue);
                        updatingText = false;
                    }
                    int index = Integer.parseInt(holder.nameText.getTag().toString());
                    ((ConnectItemModel) items.get(index)).setHeight(y);
                }
            });
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept when the view is created again. A reused root is first removed
        // from its old parent, since a view that still has a parent cannot be attached again.
        // Views, listeners, title and adapter are set up again either way, so the list reflects
        // the current settings model.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_listview, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        initViews();
        bindClickListeners();
        setupTitleBar();
        setupAdapter();

        return rootView;
    }

    /**
     * Replaces the model the rows come from; the change shows the next time onCreateView builds
     * the adapter.
     */
    public void setSettingModel(ConnectSettingModel model) {
        this.settingModel = model;
    }

    public void setItemList(List items) {
        this.itemList = items;
    }
}
