/*
 * Shows a list of PopupItem rows in a bottom-anchored popup, and a style number fixed at
 * construction chooses the row layout and how each row is bound. addItem, clearItems and
 * setSelectedIndex only change the shared items list and set a dirty flag. showBelowAnchor
 * attaches the adapter when that flag is set, then drops the popup below the anchor. The adapter
 * reads the items list directly, so its count, rows and check marks follow that list. A row tap
 * updates the selected flags, closes the popup unless the style is 6, and reports the tapped item
 * and index to the listener.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import java.util.ArrayList;

public class CommonPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private int style;
    private ArrayList items;
    private ListView listView;
    private String title;
    private CommonPopupListener listener;
    /**
     * Set whenever items or the selection change, and cleared only by applyAdapter, so the list is
     * re-bound at most once per show.
     */
    private boolean needsRefresh;

    public CommonPopup(Context context, int style, String title) {
        this.style = 0;
        this.items = new ArrayList();
        this.title = "";
        // The adapter is built before context and style are assigned. This works because its
        // methods read those fields only later, when the list view asks for rows.
        this.adapter = new BaseAdapter() {
            // Picks the row layout by style: 0, 1, 2 and 6 share one layout, 3 and 5 share
            // another, and 4 and 7 each have their own. Any other style returns null.
            private View inflateItemView() {
                View layout = null;

                switch (CommonPopup.this.style) {
                    case 0:
                    case 1:
                    case 2:
                    case 6: {
                        layout = LayoutInflater.from(CommonPopup.this.context).inflate(R.layout.common_popup_item, null);
                        break;
                    }
                    case 3:
                    case 5: {
                        layout = LayoutInflater.from(CommonPopup.this.context).inflate(R.layout.border_color_popup_item, null);
                        break;
                    }
                    case 4: {
                        layout = LayoutInflater.from(CommonPopup.this.context).inflate(R.layout.background_shape_popup_item, null);
                        break;
                    }
                    case 7: {
                        layout = LayoutInflater.from(CommonPopup.this.context).inflate(R.layout.card_type_popup_item, null);
                        break;
                    }
                }

                return layout;
            }

            // Finds the child views the chosen layout holds and stores them on the row with
            // setTag, so recycled rows skip the lookups. Styles 3 and 5 get no icon view, and only
            // style 7 gets the subtitle and detail views.
            private CommonPopupViewHolder createViewHolder(View convertView) {
                CommonPopupViewHolder holder = new CommonPopupViewHolder();
                switch (CommonPopup.this.style) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6: {
                        holder.checkView = convertView.findViewById(R.id.common_popup_item_select);
                        holder.titleView = convertView.findViewById(R.id.common_popup_item_text);
                        holder.iconView = convertView.findViewById(R.id.common_popup_item_image);
                        break;
                    }
                    case 3:
                    case 5: {
                        holder.checkView = convertView.findViewById(R.id.common_popup_item_select);
                        holder.titleView = convertView.findViewById(R.id.common_popup_item_text);
                        break;
                    }
                    case 7: {
                        holder.checkView = convertView.findViewById(R.id.common_popup_item_select);
                        holder.titleView = convertView.findViewById(R.id.item_card_type);
                        holder.subtitleView = convertView.findViewById(R.id.item_port_number);
                        holder.detailView = convertView.findViewById(R.id.item_total_dots);
                        break;
                    }
                }
                convertView.setTag(holder);

                return holder;
            }

            // The check mark is shown or hidden for every style, so each item's selected flag must
            // be current before the list redraws.
            private void bindViewHolder(CommonPopupViewHolder holder, int position) {
                PopupItem item = (PopupItem)CommonPopup.this.items.get(position);
                if (item.selected) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
                switch (CommonPopup.this.style) {
                    case 0:
                    case 1:
                    case 6:
                        holder.titleView.setText(item.title);
                        break;
                    case 2:
                        holder.titleView.setText(item.title);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageDrawable(item.icon);
                        break;
                    case 3:
                        // For style 3 the title holds a color as a decimal integer string, and
                        // that int becomes the background. A title that is not a number makes
                        // parseInt throw NumberFormatException.
                        holder.titleView.setBackgroundColor(Integer.parseInt(item.title.toString()));
                        break;
                    case 4:
                        // Both views are hidden first because a recycled row may still carry
                        // visibility from another position. Row 0 then shows only its text, and
                        // every later row shows only its icon.
                        holder.titleView.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                        if (position == 0) {
                            holder.titleView.setVisibility(View.VISIBLE);
                            holder.titleView.setText(item.title);
                        } else{
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageDrawable(item.icon);
                        }
                        break;
                    // Style 5 first resets a recycled row to a white background and empty text. A
                    // lone item is then drawn as a color swatch, the last of several items shows
                    // its title as text, and the rest are swatches; with three items, rows 0 and 1
                    // are swatches and row 2 is text.
                    case 5:
                        holder.titleView.setBackgroundColor(Color.WHITE);
                        holder.titleView.setText("");
                        if (CommonPopup.this.items.size() == 1) {
                            holder.titleView.setBackgroundColor(Integer.parseInt(item.title.toString()));
                            break;
                        }
                        if (position == CommonPopup.this.items.size() - 1) {
                            holder.titleView.setText(item.title);
                            break;
                        }
                        holder.titleView.setBackgroundColor(Integer.parseInt(item.title.toString()));
                        break;
                    case 7:
                        holder.titleView.setText(item.title);
                        holder.subtitleView.setText(item.subtitle);
                        holder.detailView.setText(item.detail);
                        break;
                }
            }

            public int getCount() {
                return CommonPopup.this.items.size();
            }

            public Object getItem(int position) {
                return CommonPopup.this.items.get(position);
            }

            public long getItemId(int position) {
                return (long) position;
            }

            // A holder is created only for a fresh row; a recycled convertView already carries its
            // holder as the tag set in createViewHolder.
            public View getView(int position, View convertView, ViewGroup parent) {
                CommonPopup.CommonPopupViewHolder holder;

                if (convertView == null) {
                    convertView = inflateItemView();

                    holder = createViewHolder(convertView);
                } else {
                    holder = (CommonPopup.CommonPopupViewHolder) convertView.getTag();
                }

                bindViewHolder(holder, position);

                return convertView;
            }
        };
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A non-null background, together with outside touch enabled, lets the popup close when
        // the user touches outside it.
        this.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager) context.getSystemService("window");
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        // -1 and -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT: full width, with
        // the height fitted to the list.
        this.setWidth(-1);
        this.setHeight(-2);
        this.style = style;
        this.title = title;
        // style and title must be assigned before initViews, which reads both to decide whether
        // the header shows.
        this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.common_popup, null));
        this.setAnimationStyle(R.style.AnimBottom);

        this.initViews();
    }

    private void initViews() {
        this.listView = (ListView) this.getContentView().findViewById(R.id.listview);
        // Style 0 keeps the header hidden. Every other style shows the title text and a close icon
        // wired to onClick.
        if (this.style != 0) {
            TextView textView = this.getContentView().findViewById(R.id.title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(this.title);
            ImageView imageView = this.getContentView().findViewById(R.id.close);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }
        this.listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Every style except 6 closes the popup and makes the tapped row the only selected
                // one. Style 6 instead toggles the tapped row, keeps the popup open and has the
                // adapter redraw so the check mark updates.
                if (CommonPopup.this.style != 6) {
                    CommonPopup.this.dismiss();
                    for (int i = 0;i < CommonPopup.this.items.size();i ++) {
                        ((PopupItem) CommonPopup.this.items.get(i)).selected = (i == position);
                    }
                } else {
                    ((PopupItem) CommonPopup.this.items.get(position)).selected = !((PopupItem) CommonPopup.this.items.get(position)).selected;
                    adapter.notifyDataSetChanged();
                }
                // The listener runs after the selection has changed, so it sees the item's new
                // selected flag.
                if (CommonPopup.this.listener != null) {
                    CommonPopup.this.listener.onItemSelected((PopupItem) CommonPopup.this.items.get(position), position);
                }
            }
        });
    }

    private BaseAdapter adapter;
    /**
     * Setting the adapter again makes the list re-query its count and rows, which picks up added,
     * cleared or reselected items.
     */
    private void applyAdapter() {
        this.needsRefresh = false;
        this.listView.setAdapter(this.adapter);
    }

    /**
     * An out-of-range index or an already-selected row returns early, so a repeated call does not
     * mark the list dirty. Otherwise the given row becomes the only selected one, and the change
     * appears on the next showBelowAnchor.
     */
    public void setSelectedIndex(int position) {
        if (position < 0 || position >= this.items.size()) return;

        if (((PopupItem) this.items.get(position)).selected) return;

        for (int i = 0;i < this.items.size();i ++) {
            if (i == position) {
                ((PopupItem) this.items.get(i)).selected = true;

                this.needsRefresh = true;
            } else {
                ((PopupItem) this.items.get(i)).selected = false;
            }
        }
    }

    /**
     * Null items are ignored. Duplicates are kept and show as separate rows.
     */
    public void addItem(PopupItem item) {
        if (item != null) {
            this.items.add(item);
            this.needsRefresh = true;
        }
    }

    /**
     * Clearing an already-empty list leaves the dirty flag as it was.
     */
    public void clearItems() {
        if (!this.items.isEmpty()) {
            this.items.clear();
            this.needsRefresh = true;
        }
    }

    public void setListener(CommonPopupListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter is applied again only when the flag is set, so a popup with no changes keeps its
     * current rows.
     */
    public void showBelowAnchor(View anchor) {
        if (this.needsRefresh) {
            this.applyAdapter();
        }
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            this.dismiss();
        }
    }

    public interface CommonPopupListener {
        void onItemSelected(PopupItem item, int position);
    }

    /**
     * Each style's binding reads only the fields its createViewHolder branch fills, so the fields
     * left null for that style are never touched.
     */
    class CommonPopupViewHolder {
        ImageView iconView;
        ImageView checkView;
        TextView titleView;
        TextView subtitleView;
        TextView detailView;
    }
}
