/*
 * Holds a named chip-series entry with an integer value and an order number; the constructor sets
 * an empty name and zeros.
 */
package com.fk189.fkplayer.model;

public class ChipSerialModel extends BaseModel {
    private String name;
    private int orderNo;
    private int value;

    public ChipSerialModel() {
        name = "";
        value = 0;
        orderNo = 0;
    }

    public String getName() {
        return name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Stored unchecked; nothing here detects two entries with the same value.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
