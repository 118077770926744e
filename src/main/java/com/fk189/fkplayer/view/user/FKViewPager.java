/*
 * A ViewPager subclass with only the XML constructor, so it can be used in layouts and adds no
 * behaviour of its own.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab pager of the device screens (fixed/timer, common/advance); a plain ViewPager.
 */
public class FKViewPager extends ViewPager {
    public FKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
