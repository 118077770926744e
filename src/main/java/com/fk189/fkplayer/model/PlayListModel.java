/*
 * Wraps an ordered list of play items that the constructor creates empty and the getter hands out
 * directly.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayListModel implements Serializable {
    private List<PlayItemModel> items;

    public PlayListModel() {
        items = new ArrayList<>();
    }

    /**
     * Returns the live list, so adding or removing through it changes this model.
     */
    public List<PlayItemModel> getItems() {
        return items;
    }

    public void setItems(List<PlayItemModel> items) {
        this.items = items;
    }
}
