/*
 * Edits a display's name, width, height, alignment and rotation, starting from arguments that
 * newInstance packs and onCreate reads back. convertView fills the fields, wires the buttons, adds
 * watchers that clamp width and height to 10000, and opens a selector screen for alignment or
 * rotation; onActivityResult then writes the chosen item into the label and the field. The shared
 * updating flag stops the watchers from reacting to text the code sets itself. Handling OK and
 * reading the edited values is left to the listener from setListener, which is also carried across
 * recreation in the saved state.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayEditDialog extends BaseDialog
{
    private String name;
    private String title;
    private int width;
    private int height;
    private int alignment;
    private int rotation;
    private int maxWidth;
    private int maxHeight;

    /**
     * Kept from convertView so onActivityResult can update the labels after the selector screen
     * returns.
     */
    private ViewFinder viewHolder;

    // Suppresses the text watchers while the fields are filled in programmatically
    private boolean updating = false;

    /**
     * Builds one item per string resource display_show_size_type_item1, item2 and so on, stopping
     * at the first name that does not exist (getIdentifier returns 0) or after 9; each item's
     * value is its number, and the one equal to the current alignment is marked selected.
     */
    private void addAlignmentItems(ArrayList outItems) {
        for (int i = 1; i < 10; i++) {
            int id = getResources().getIdentifier("display_show_size_type_item" + i,
                    "string", getContext().getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            item.setValue(i);

            if (i == alignment) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }

            outItems.add(item);
        }
    }

    private void addRotationItems(ArrayList outItems) {
        for (int i = 1; i < 10; i++) {
            int id = getResources().getIdentifier("display_show_rotate_type_item" + i,
                    "string", getContext().getPackageName());
            if (id == 0)
                break;

            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(id));
            // Rotation values are zero-based while resource names start at 1, so item3 carries
            // value 2 and is selected when rotation is 2.
            item.setValue(i - 1);

            if (i == rotation + 1) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }

            outItems.add(item);
        }
    }

    /**
     * Stores the starting values as fragment arguments so they are restored with the fragment;
     * onCreate reads them back into the fields.
     */
    public static DisplayEditDialog newInstance(String title, String name, int width, int height,
                                                int alignment, int rotation) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("alignment", alignment);
        args.putInt("rotation", rotation);

        DisplayEditDialog fragment = new DisplayEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getRotation() {
        return rotation;
    }

    public DisplayEditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void convertView(final ViewFinder holder, final BaseDialog dialog) {
        // Raised while the fields are filled so the watchers added below skip these programmatic
        // changes.
        updating = true;
        viewHolder = holder;

        holder.setText2(R.id.name_edit, name);
        holder.setTextView(R.id.title, title);
        holder.setText2(R.id.width_edit, width + "");
        holder.setText2(R.id.height_edit, height + "");

        // An alignment of 0 has no matching string, so it is shown and later offered as option 1.
        if (alignment == 0)
            alignment = 1;

        int id = getResources().getIdentifier("display_show_size_type_item" + alignment,
                "string", getContext().getPackageName());
        if (id != 0) {
            holder.setTextView(R.id.alignment_text, getString(id));
        }

        id = getResources().getIdentifier("display_show_rotate_type_item" + (rotation + 1),
                "string", getContext().getPackageName());
        if (id != 0) {
            holder.setTextView(R.id.rotation_text, getString(id));
        }

        updating = false;
        // With a listener, OK is left entirely to it; without one, OK only closes the dialog.
        // Cancel is wired below either way.
        if (listener != null) {
            listener.convert(holder, dialog);
        } else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        holder.addTextWatcher(R.id.width_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) {
                    return;
                }

                if (editable == null)
                    return;

                int length = editable.length();
                if (length <= 0)
                    return;

                String text = editable.toString();
                if (text.equals("") || text.trim().isEmpty())
                    return;

                int w;
                try {
                    // Digit strings too long for an int become Integer.MAX_VALUE so they are still
                    // clamped, while other unparsable text such as "-" or "1a" is left alone; for
                    // example "12000" or "99999999999" is replaced with "10000", and "800" stays.
                    w = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    if (!text.matches("\\d+"))
                        return;
                    w = Integer.MAX_VALUE;
                }
                if (w > maxWidth) {
                    // Setting the text fires this watcher again, so updating is raised around the
                    // call to make the nested run return at once.
                    updating = true;
                    holder.setText2(R.id.width_edit, maxWidth + "");
                    updating = false;
                }
            }
        });

        holder.addTextWatcher(R.id.height_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) {
                    return;
                }

                if (editable == null)
                    return;

                int length = editable.length();
                if (length <= 0)
                    return;

                String text = editable.toString();
                if (text.equals("") || text.trim().isEmpty())
                    return;

                int h;
                try {
                    // Same rules as for width: "10001" becomes "10000", a partial entry such as
                    // "-" is left as typed.
                    h = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    if (!text.matches("\\d+"))
                        return;
                    h = Integer.MAX_VALUE;
                }
                if (h > maxHeight) {
                    updating = true;
                    holder.setText2(R.id.height_edit, maxHeight + "");
                    updating = false;
                }
            }
        });

        holder.setClickListener(R.id.alignment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the title, back title and option list to the selector screen in one map;
                // request code 1 marks the result as an alignment choice.
                HashMap<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.program_property_weather_align_text));
                map.put("BackTitle", getString(R.string.edit_display_title));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                addAlignmentItems(items);
                map.put("Data", items);

                Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
                intent.putExtra("map", map);
                startActivityForResult(intent, 1);
            }
        });

        holder.setClickListener(R.id.rotation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.program_property_picture_rotate));
                map.put("BackTitle", getString(R.string.edit_display_title));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                addRotationItems(items);
                map.put("Data", items);

                Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
                intent.putExtra("map", map);
                // Request code 2 tells onActivityResult that the returned item is a rotation.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.display_edit_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves the current value and label unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            // The returned item's name goes into the label and its value into the field, so
            // reopening the selector marks the same option as selected.
            SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
            viewHolder.setTextView(R.id.alignment_text, item.getName());
            alignment = item.getValue();
        } else if (requestCode == 2) {
            SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
            viewHolder.setTextView(R.id.rotation_text, item.getName());
            rotation = item.getValue();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the listener saved in onSaveInstanceState, so a dialog rebuilt by the
            // system still hands OK to the caller's code.
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(30);
        setOutCancel(false);

        Bundle bundle = getArguments();
        if (bundle == null){
            return;
        }

        name = bundle.getString("name");
        title = bundle.getString("title");
        width = bundle.getInt("width");
        height = bundle.getInt("height");
        alignment = bundle.getInt("alignment");
        rotation = bundle.getInt("rotation");
        // Upper bound enforced by the width and height watchers in convertView.
        maxWidth = 10000;
        maxHeight = 10000;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view so the dialog no longer holds the caller's callback.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    private ViewConvertListener listener;
}
