/*
 * Module vendor row built on BaseModel. The constructor starts every field non-null, so getters
 * return "" and 0 until a value is set.
 */
package com.fk189.fkplayer.model;

/**
 * One module vendor (table ModuleFactory, also the vendors list file): id, name and list order.
 */
public class ModuleFactoryModel extends BaseModel {
    private String id;
    private String name;
    /**
     * List position; lower numbers are presumably listed first by whatever sorts on it.
     */
    private int orderNo;

    public ModuleFactoryModel() {
        id = "";
        name = "";
        orderNo = 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
