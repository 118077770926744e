package com.fk189.fkplayer.view.user.fabsMenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A menu entry of FABsMenu: a round image button with a title (its content description).
 */
public class TitleFAB extends AppCompatImageButton {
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
