/*
 * Shows a list of PopupItem rows in a dropdown popup, and a style number fixed at construction
 * sets its layout, animation and row rendering. addItem and clearItems only change the items list
 * and mark it dirty. Either show method records the anchor's screen bounds, builds a new adapter
 * when the dirty flag is set, and then places the window. That adapter reads the shared items list
 * and inflates a new row on each getView call. A row tap closes the popup and then passes the
 * tapped item and index to the listener.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import java.util.ArrayList;

import app.net.ViewFinder;

public class TitlePopup extends PopupWindow {
    private Context context;
    /**
     * Gap in pixels that showCentered keeps from the right screen edge.
     */
    protected final int margin = 10;
    /**
     * Anchor bounds on screen, refreshed on each show; only the bottom edge is read, as the y for
     * showCentered.
     */
    private Rect anchorBounds = new Rect();
    private final int[] anchorLocation = new int[2];
    private ArrayList items = new ArrayList();
    private ListView listView;
    private TitlePopupListener listener;
    private int style;
    /**
     * Display size is read once in the constructor, and showCentered uses the width.
     */
    private int screenWidth;
    private int screenHeight;
    private int gravity = Gravity.NO_GRAVITY;
    private boolean needsRefresh;

    public TitlePopup(Context context) {
        // Uses style 0, and -2 (WRAP_CONTENT) for both width and height.
        this(context, 0, -2, -2);
    }

    public TitlePopup(Context context, int style, int width, int height) {
        this.context = context;
        this.style = style;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        WindowManager manager = (WindowManager) context.getSystemService("window");
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        this.setWidth(width);
        this.setHeight(height);
        // A background built from a null bitmap still counts as a non-null background, which, with
        // outside touch enabled, lets the popup close on outside touches.
        this.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), (Bitmap)null));

        // Styles 0, 2 and 3 use the left dropdown layout with the AnimTop animation; styles 1 and
        // 4 use the right layout with AnimHead.
        switch (this.style) {
            case 0:
                this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.common_dropdown_left, null));
                this.setAnimationStyle(R.style.AnimTop);
                break;
            case 1:             // Right side style
                this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.common_dropdown_right, null));
                this.setAnimationStyle(R.style.AnimHead);
                break;
            case 2:             // Color style
            case 3:
                this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.common_dropdown_left, null));
                this.setAnimationStyle(R.style.AnimTop);
                break;
            case 4:
                this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.common_dropdown_right, null));
                this.setAnimationStyle(R.style.AnimHead);
                break;
            default:
        }

        // Must run after setContentView, because it looks for the list inside the content view.
        setupListView();
    }

    private void setupListView() {
        this.listView = (ListView)this.getContentView().findViewById(R.id.title_popup_list);
        this.listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The popup closes before the listener runs, and no item's selected flag is
                // changed here.
                TitlePopup.this.dismiss();
                if (TitlePopup.this.listener != null) {
                    TitlePopup.this.listener.onItemSelected((PopupItem)TitlePopup.this.items.get(position), position);
                }
            }
        });
    }

    public void addItem(PopupItem item) {
        if (item != null) {
            this.items.add(item);
            this.needsRefresh = true;
        }

    }

    public void clearItems() {
        if (!this.items.isEmpty()) {
            this.items.clear();
            this.needsRefresh = true;
        }

    }

    public void setListener(TitlePopupListener listener) {
        this.listener = listener;
    }

    /**
     * Places the window by screen coordinates: x is screenWidth minus margin minus half the popup
     * width, and y is the anchor's bottom. For a 1080-pixel screen and a 400-pixel popup, x = 1080
     * - 10 - 200 = 870. With a WRAP_CONTENT width, getWidth() returns -2, so x = 1080 - 10 + 1 =
     * 1071.
     */
    public void showCentered(View anchor) {
        anchor.getLocationOnScreen(this.anchorLocation);
        this.anchorBounds.set(this.anchorLocation[0], this.anchorLocation[1], this.anchorLocation[0] + anchor.getWidth(), this.anchorLocation[1] + anchor.getHeight());
        if (this.needsRefresh) {
            this.setupAdapter();
        }

        showAtLocation(anchor, this.gravity, screenWidth - margin - getWidth()/2, anchorBounds.bottom);
    }

    /**
     * Records the anchor bounds as showCentered does, but showAsDropDown places the window
     * relative to the anchor view itself.
     */
    public void showBelowAnchor(View anchor) {
        anchor.getLocationOnScreen(this.anchorLocation);
        this.anchorBounds.set(this.anchorLocation[0], this.anchorLocation[1], this.anchorLocation[0] + anchor.getWidth(), this.anchorLocation[1] + anchor.getHeight());
        if (this.needsRefresh) {
            this.setupAdapter();
        }

        showAsDropDown(anchor);
    }

    /**
     * A new adapter object is made on each refresh. Clearing the flag first means later shows skip
     * this step until the items change again.
     */
    private void setupAdapter() {
        this.needsRefresh = false;
        this.listView.setAdapter(new BaseAdapter() {
            // Only style 2 depends on position. With at least two items, the last row gets its own
            // layout: dropdown_color_3 when it sits at index 3 (four items), dropdown_color_7
            // otherwise. Other rows, and a lone item, use dropdown_color.
            private View inflateItem(int position) {
                View layout = null;

                switch (TitlePopup.this.style) {
                    case 0:
                        layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.common_title_item_pop, null);
                        break;
                    case 1:
                        layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.common_title_item_pop, null);
                        break;
                    case 2:
                        if (TitlePopup.this.items.size() > 1 && position == TitlePopup.this.items.size() - 1) {
                            if (position == 3) {
                                layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.dropdown_color_3, null);
                            } else{
                                layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.dropdown_color_7, null);
                            }
                        } else {
                            layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.dropdown_color, null);
                        }
                        break;
                    case 3:
                        layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.dropdown_color, null);
                        break;
                    case 4:
                        layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.common_title_item_pop, null);
                        break;
                    default:
                        layout = LayoutInflater.from(TitlePopup.this.context).inflate(R.layout.common_title_item_pop, null);
                }

                return layout;
            }
            private void bindItem(View convertView, int position) {
                // Each style's row layout must hold a txt_title view, which is looked up through
                // ViewFinder.
                TextView text = (TextView)ViewFinder.findViewCached(convertView, R.id.txt_title);

                switch (TitlePopup.this.style) {
                    case 0:
                    case 1:
                        text.setTextColor(Color.WHITE);
                        text.setTextSize(16.0F);
                        // 16 is Gravity.CENTER_VERTICAL.
                        text.setGravity(16);
                        text.setSingleLine(true);
                        PopupItem item = (PopupItem)TitlePopup.this.items.get(position);
                        text.setText(item.title);
                        if (item.icon != null) {
                            // Draws the icon to the left of the text, with 20 pixels between them.
                            text.setCompoundDrawablePadding(20);
                            text.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                        }
                        break;
                    case 2:
                        // For style 2, the last row of two or more is left unbound and keeps its
                        // inflated layout as is, while row 0 is always bound. With four items,
                        // rows 0 to 2 become color swatches and row 3 shows dropdown_color_3
                        // unchanged.
                        if (position != 0) {
                            if (position == TitlePopup.this.items.size() - 1) {
                                return;
                            }
                        }

                        text.setText("");
                        // The title must be a decimal integer string giving the color; otherwise
                        // parseInt throws NumberFormatException.
                        text.setBackgroundColor(Integer.parseInt(((PopupItem)TitlePopup.this.items.get(position)).title.toString()));
                        break;
                    case 3:
                        text.setText("");
                        text.setBackgroundColor(Integer.parseInt(((PopupItem)TitlePopup.this.items.get(position)).title.toString()));
                        break;
                    case 4:
                        text.setTextSize(16.0F);
                        text.setGravity(16);
                        text.setSingleLine(true);
                        PopupItem item1 = (PopupItem)TitlePopup.this.items.get(position);
                        text.setText(item1.title);
                        // Style 4 draws highlighted rows in white and the rest in gray.
                        if (item1.highlighted) {
                            text.setTextColor(Color.WHITE);
                        } else{
                            text.setTextColor(Color.GRAY);
                        }
                        if (item1.icon != null) {
                            text.setCompoundDrawablePadding(20);
                            text.setCompoundDrawablesWithIntrinsicBounds(item1.icon, null, null, null);
                        }
                    default:
                }
            }

            public int getCount() {
                return TitlePopup.this.items.size();
            }

            public Object getItem(int position) {
                return TitlePopup.this.items.get(position);
            }

            public long getItemId(int id) {
                return (long)id;
            }

            // convertView is never reused: each call inflates a new row, so a row inflated with
            // one layout is never bound at a position that needs another.
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = this.inflateItem(position);

                this.bindItem(convertView, position);

                return convertView;
            }
        });
    }

    public interface TitlePopupListener {
        void onItemSelected(PopupItem item, int position);
    }
}
