/*
 * Serializable row of a selector list. Its fields are plain get and set pairs, and boolean getters
 * use the get prefix instead of is.
 */
package com.fk189.fkplayer.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One row of a selector list. Rows travel in intent extras, so the drawable is not serialized.
 */
public class SelectorItemModel implements Serializable {
    /**
     * name and subName start as "" and value1 and value2 as null, so callers must null-check only
     * the value strings.
     */
    private String name = "";
    private String subName = "";
    private String value1;
    private String value2;
    private int value;
    private int subValue;
    private boolean selected;
    private boolean flag;
    /**
     * transient is skipped by Java serialization and, by default, by Gson, so after a row passes
     * through an intent the drawable is null and must be set again.
     */
    private transient Drawable drawable;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubName() { return subName; }
    public void setSubName(String subName) { this.subName = subName; }
    public String getValue1() { return value1; }
    public void setValue1(String value1) { this.value1 = value1; }
    public String getValue2() { return value2; }
    public void setValue2(String value2) { this.value2 = value2; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getSubValue() { return subValue; }
    public void setSubValue(int subValue) { this.subValue = subValue; }
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean getFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
}
