/*
 * Lists extend interfaces. Each is a SelectorItemModel whose name is a comma-separated string: the
 * first part is shown as the interface name and the rest are option codes. Tapping the name opens
 * a confirm dialog that describes each code. Tapping the function area launches
 * CommonSelectorActivity with request code 1, listing those codes as choices. When the value is
 * 14, a second area launches it with request code 2, listing program numbers 1 to 256. Both
 * handlers first store the tapped row in currentPosition, which setValue2 and setSubValue2 then
 * write into. Labels and descriptions come from string resources whose names are built by
 * appending a code to a fixed prefix. The Context is cast to Activity and AppCompatActivity, so it
 * must be one.
 */
package com.fk189.fkplayer.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

public class ExtendInterfaceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;

    /**
     * Index of the row whose selector was opened last. It is 0 until a row is tapped.
     */
    private int currentPosition = 0;
    private AlertDialog dialog = null;

    class InterfaceHolder {
        TextView nameView;
        TextView functionView;

        LinearLayout functionContainer;

        LinearLayout specifiedProgramContainer;
        TextView specifiedProgramView;
    }

    public ExtendInterfaceAdapter(Context ctx, ArrayList items) {
        context = ctx;
        this.items = items;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Despite the parameter name, this sets the item's main value at currentPosition, then redraws
     * so the function label follows it.
     */
    public void setValue2(int subValue) {
        SelectorItemModel item = (SelectorItemModel)items.get(currentPosition);
        item.setValue(subValue);
        notifyDataSetChanged();
    }

    /**
     * Sets the sub value of the item at currentPosition, such as the program number shown for a
     * value-14 row.
     */
    public void setSubValue2(int subValue) {
        SelectorItemModel item = (SelectorItemModel)items.get(currentPosition);
        item.setSubValue(subValue);
        notifyDataSetChanged();
    }

    /**
     * Index 0 is skipped because it holds the display name. For each later code, say "3", the
     * resource "settings_parameter_interface_item3" is looked up. A code with no such string is
     * dropped. A code that has one is parsed with Integer.parseInt, so it must be decimal text.
     * The option equal to the current value is marked selected.
     */
    private void addInterfaceOptions(String[] strings, ArrayList items, int value) {
        for (int i = 1; i < strings.length; i++) {
            String itemString = strings[i];
            int id = this.context.getResources().getIdentifier("settings_parameter_interface_item" + itemString, "string", context.getPackageName());
            if (id != 0) {
                SelectorItemModel item = new SelectorItemModel();
                String str = context.getString(id);
                item.setName(str);

                item.setValue(Integer.parseInt(itemString));

                if (value == item.getValue()) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }

                items.add(item);
            }
        }
    }

    /**
     * Builds 256 options named "1" to "256", each with a value equal to its number. Only the one
     * equal to the current sub value is selected, so a sub value of 0 selects none.
     */
    private void addSubValueOptions(ArrayList items, int value) {
        for (int i = 1; i <= 256; i++) {
            SelectorItemModel item = new SelectorItemModel();

            item.setName("" + i);
            item.setValue(i);

            if (value == item.getValue()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }

            items.add(item);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by setValue2 and setSubValue2 show up in it.
     */
    public ArrayList getItems() { return items; }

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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        InterfaceHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.extend_interface_item, null);

            holder = new InterfaceHolder();
            holder.nameView = convertView.findViewById(R.id.settings_interface_name);
            holder.functionView = convertView.findViewById(R.id.settings_interface_function);
            holder.functionContainer = (LinearLayout) convertView.findViewById(R.id.settings_interface_function_view);

            holder.specifiedProgramContainer = convertView.findViewById(R.id.settings_interface_specified_program_view);
            holder.specifiedProgramView = convertView.findViewById(R.id.settings_interface_specified_program);

            convertView.setTag(holder);
        }
        else {
            holder = (InterfaceHolder)convertView.getTag();
        }

        final SelectorItemModel model = (SelectorItemModel)items.get(position);
        final String description = model.getName();

        // A name such as "Name,3,14" gives the display text "Name" and the codes "3" and "14";
        // parts stays captured by the click handlers below.
        final String[] parts = description.split(",");
        holder.nameView.setText(parts[0]);

        // The function label is the string resource for the item's current value. It is updated
        // only when that resource exists.
        int id = this.context.getResources().getIdentifier("settings_parameter_interface_item" + model.getValue(), "string", context.getPackageName());
        if (id != 0) {
            holder.functionView.setText(context.getString(id));
        }

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    return;
                }

                // For each code, adds the label line and then the description line, each only if
                // its resource exists, and ends the entry with a blank line.
                String message = "";
                for (int i = 1; i < parts.length; i++) {
                    int id = context.getResources().getIdentifier("settings_parameter_interface_item" + parts[i], "string", context.getPackageName());
                    if (id != 0) {
                        message += context.getString(id);
                        message += "\n";
                    }

                    id = context.getResources().getIdentifier("settings_parameter_interface_text" + parts[i], "string", context.getPackageName());
                    if (id != 0) {
                        message += context.getString(id);
                        message += "\n";
                    }

                    message += "\n";
                }

                // The Context is cast to AppCompatActivity to get the fragment manager that shows
                // the dialog.
                ActivityUtils.showConfirmDialog(((AppCompatActivity)context).getSupportFragmentManager(), message);
            }
        });

        holder.functionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the row before launching the activity is what lets setValue2 update the
                // right item afterwards.
                currentPosition = position;

                Map<String, Object> extras = new HashMap<>();
                extras.put("Title", context.getString(R.string.settings_interface_function));
                extras.put("BackTitle", context.getString(R.string.settings_interface));

                ArrayList items = new ArrayList();
                addInterfaceOptions(parts, items, model.getValue());
                extras.put("Data", items);

                // Request code 1 marks a function choice. The option list travels in the extras
                // under "Data" with the titles.
                ActivityUtils.startActivityForResultWithSlide((Activity)context, CommonSelectorActivity.class, extras, 1);
            }
        });

        // Only value 14 shows the program-number picker. Every other value hides it, which also
        // clears it on a recycled row that showed it before.
        if (model.getValue() == 14) { // 指定节目播放
            holder.specifiedProgramContainer.setVisibility(View.VISIBLE);
            holder.specifiedProgramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPosition = position;

                    Map<String, Object> extras = new HashMap<>();
                    extras.put("Title", context.getString(R.string.settings_parameter_interface_specified_program));
                    extras.put("BackTitle", context.getString(R.string.settings_interface));

                    ArrayList items = new ArrayList();
                    addSubValueOptions(items, model.getSubValue());
                    extras.put("Data", items);

                    // Request code 2 tells the program-number choice apart from the function
                    // choice.
                    ActivityUtils.startActivityForResultWithSlide((Activity)context, CommonSelectorActivity.class, extras, 2);
                }
            });

            holder.specifiedProgramView.setText(model.getSubValue() + "");
        } else {
            holder.specifiedProgramContainer.setVisibility(View.GONE);
        }

        return convertView;
    }
}
