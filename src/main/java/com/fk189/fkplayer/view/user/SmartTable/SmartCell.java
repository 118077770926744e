/*
 * A plain mutable holder for one grid cell; Serializable, so SmartCell arrays can go through Java
 * serialization.
 */
package com.fk189.fkplayer.view.user.SmartTable;

import java.io.Serializable;

/**
 * One pixel cell of a SmartTable: the text drawn in it (name), its order number (value, 0 for
 * none), and whether it is selected or coloured.
 */
public class SmartCell implements Serializable {
    public String name = "";
    public int value = 0;
    public boolean selected = false;
    public boolean colored = false;
}
