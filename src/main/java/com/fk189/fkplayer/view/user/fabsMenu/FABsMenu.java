/*
 * A LinearLayout that creates and adds its own menu button. Every other child, added in code or
 * from layout XML, is visible only while the menu is expanded. A click on the button toggles the
 * state. expand and close act only when the state actually changes; they then update each child's
 * visibility and tell the listener. The expand direction only chooses the layout orientation.
 */
package com.fk189.fkplayer.view.user.fabsMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A floating menu: a main button that opens and closes the menu. Its TitleFAB children show only
 * while it is open; the listener hears every open and close.
 */
public class FABsMenu extends LinearLayout {
    /**
     * Values for setExpandDirection; 1 (down) has no constant and, like 0, gives a vertical
     * layout.
     */
    public static final int EXPAND_UP = 0;
    public static final int EXPAND_LEFT = 2;
    public static final int EXPAND_RIGHT = 3;

    private final AppCompatImageButton menuButton;
    private FabsMenuListener menuListener;
    private boolean expanded = false;
    private int expandDirection = EXPAND_UP;

    public FABsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuButton = new AppCompatImageButton(context);
        addView(menuButton);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        applyDirection();
    }

    public void setMenuButtonIcon(int resId) {
        menuButton.setImageResource(resId);
    }

    /** 0 up, 1 down, 2 left, 3 right. */
    public void setExpandDirection(int direction) {
        expandDirection = direction;
        applyDirection();
    }

    public void setMenuListener(FabsMenuListener listener) {
        menuListener = listener;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            updateChildren();
        }
    }

    public void close() {
        if (expanded) {
            expanded = false;
            updateChildren();
        }
    }

    public void toggle() {
        if (expanded) close();
        else expand();
    }

    private void applyDirection() {
        // Left and right lay the children out in a row; every other value gives a column.
        setOrientation(expandDirection == EXPAND_LEFT || expandDirection == EXPAND_RIGHT ? HORIZONTAL : VERTICAL);
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button itself always stays visible.
            if (child != menuButton)
                child.setVisibility(expanded ? VISIBLE : GONE);
        }
        // The listener runs after the visibility change, so it sees the children already shown or
        // hidden.
        if (menuListener != null)
            menuListener.onMenuChanged(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added while the menu is closed starts hidden; this also covers children inflated
        // from XML.
        if (child != menuButton)
            child.setVisibility(expanded ? VISIBLE : GONE);
    }
}
