/*
 * Holds one popup row's text, icon, subtitle, detail, selection flag and highlight flag; the popup
 * adapters read and write these public fields directly.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PopupItem
{
    public CharSequence title;
    public Drawable icon;
    public boolean highlighted;
    public boolean selected;

    public CharSequence subtitle;
    public CharSequence detail;

    public PopupItem(Context c, CharSequence title)
    {
        this.title = title;
        this.icon = null;
    }

    public PopupItem(Context c, CharSequence title, boolean selected) {
        this.title = title;
        this.icon = null;
        this.selected = selected;
    }

    /**
     * Loads the title text and the icon drawable from resource ids through the context.
     */
    public PopupItem(Context c, int itemId, int imgId)
    {
        title = c.getResources().getText(itemId);
        icon = c.getResources().getDrawable(imgId);
    }
}
