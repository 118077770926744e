package com.fk189.fkplayer.view.user.fabsMenu;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A menu entry of FABsMenu: a floating action button with a title (its content description).
 */
public class TitleFAB extends FloatingActionButton {
    public TitleFAB(Context context) {
        super(context);
    }

    public TitleFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        setContentDescription(title);
    }

    public CharSequence getTitle() {
        return getContentDescription();
    }
}
