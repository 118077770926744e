/*
 * Serializable pick-list row whose setters store values without any checks.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

/**
 * One entry of a plain pick list (the connection screen's net list): a name, a value (the net id),
 * a colour and whether it is selected.
 */
public class ItemModel implements Serializable {
    /**
     * Starts as "", so getName is not null unless setName(null) is called.
     */
    private String name = "";
    /**
     * For the net list this holds the net id; the name is only the shown label.
     */
    private int value;
    private int color;
    private boolean selected;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
