/*
 * Keeps only hex digits and spaces from anything typed or pasted, after AllCaps has already turned
 * letters to upper case.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit field for register values written as hex pairs ("1A 2B"): only hex digits and spaces
 * can be typed, letters are shown in upper case.
 */
public class HexEditText extends AppCompatEditText {
    public HexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Filters run in array order, so the lambda receives the text AllCaps has already
        // converted.
        setFilters(new InputFilter[]{new InputFilter.AllCaps(), (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.digit(c, 16) >= 0 || c == ' ') {
                    sb.append(c);
                }
            }
            // Returning null accepts the source unchanged. Otherwise the kept characters replace
            // it: pasting "1G 2" drops the G and inserts "1 2".
            return sb.length() == end - start ? null : sb.toString();
        }});
    }
}
