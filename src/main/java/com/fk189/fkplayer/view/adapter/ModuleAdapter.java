/*
 * Backs the module list with a raw List of ModuleModel rows and two flags that change how each row
 * is drawn: selectable shows a mark on the row whose module id equals selectedId, and deleteMode
 * shows a delete icon and label on modules whose can-delete flag is set. Clicks and long presses
 * are only forwarded, by position, to the listeners set on the adapter. Tapping the delete icon
 * deletes the record through ModuleDao and then removes the module from the list the adapter
 * shows.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

import app.database.DatabaseManager;
import app.database.ModuleDao;

/**
 * The module list of the module screen: module names, the selected one (by module id) marked.
 * A tap on a row reports onModuleClick, a long press onModuleLongClick. In delete mode user-made
 * modules (can-delete flag) show a delete icon that removes the module from the table and the list.
 */
public class ModuleAdapter extends BaseAdapter {
    public interface OnModuleClickListener {
        void onModuleClick(int position, View view);
    }

    public interface OnModuleLongClickListener {
        void onModuleLongClick(int position, View view);
    }

    private final Context context;
    /**
     * Raw type: every entry is cast to ModuleModel in getView, so other objects in this list fail
     * there.
     */
    private List list;
    private String selectedId;
    /**
     * Off by default, so no selection mark appears until setSelectable(true) is called; changing
     * it does not redraw the rows by itself.
     */
    private boolean selectable = false;
    private boolean deleteMode = false;
    private OnModuleClickListener clickListener;
    private OnModuleLongClickListener longClickListener;

    public ModuleAdapter(Context context, List list, String selectedId) {
        this.context = context;
        this.list = list;
        this.selectedId = selectedId;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void updateList(List list, String selectedId) {
        this.list = list;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    public void enterDeleteMode() {
        deleteMode = true;
        notifyDataSetChanged();
    }

    public void exitDeleteMode() {
        deleteMode = false;
        notifyDataSetChanged();
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnModuleLongClickListener(OnModuleLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the modules are loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated with no parent, so the root layout parameters of
            // chip_listview_item are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.chip_listview_item, null);
        }
        ImageView selectIcon = convertView.findViewById(R.id.common_listview_item_select);
        TextView nameView = convertView.findViewById(R.id.common_listview_item_text);
        ImageView deleteIcon = convertView.findViewById(R.id.module_delete);

        final ModuleModel module = (ModuleModel) list.get(position);
        nameView.setText(module.getModuleName());
        // The null check on the module id comes first, so a module with no id is never marked even
        // if selectedId is null.
        selectIcon.setVisibility(selectable && module.getModuleID() != null
                && module.getModuleID().equals(selectedId) ? View.VISIBLE : View.GONE);
        // The icon and its label share the same condition, so they always appear and disappear
        // together.
        deleteIcon.setVisibility(deleteMode && module.getCanDeleteFlag() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.module_delete_label).setVisibility(deleteMode && module.getCanDeleteFlag() ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a recycled row always acts on the module and
        // position it now shows.
        deleteIcon.setOnClickListener(v -> deleteModule(module));

        convertView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onModuleClick(position, v);
            }
        });
        convertView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onModuleLongClick(position, v);
            }
            // Returning true consumes the long press, so a plain click is not also delivered after
            // it.
            return true;
        });
        return convertView;
    }

    private void deleteModule(ModuleModel module) {
        DatabaseManager manager = DatabaseManager.getInstance();
        // The database is closed in finally even if the delete throws; in that case the exception
        // propagates and the module stays in the list.
        try {
            manager.open(context);
            new ModuleDao(manager.getDatabase()).deleteRecord(module);
        } finally {
            manager.close();
        }
        // The module is removed by object equality from the adapter's list, which is the same list
        // object getList returns and that was passed in.
        list.remove(module);
        notifyDataSetChanged();
    }
}
