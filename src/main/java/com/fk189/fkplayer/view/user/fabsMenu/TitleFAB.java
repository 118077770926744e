/*
 * Image button used as a FABsMenu entry; it adds nothing to AppCompatImageButton, and the menu
 * shows or hides it with its open state.
 */
package com.fk189.fkplayer.view.user.fabsMenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A menu entry of FABsMenu: a round image button.
 */
public class TitleFAB extends AppCompatImageButton {
    public TitleFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
