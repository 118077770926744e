/*
 * Holds one chip entry: a name, a numeric value, an order number and three configuration strings,
 * with plain accessors.
 */
package com.fk189.fkplayer.model;

public class ChipModel extends BaseModel {
    private String cmdParams;
    private String extendConfig;
    private String name;
    private int orderNo;
    private String regConfig;
    private int value;

    /**
     * Only value, name and orderNo are set; cmdParams, extendConfig and regConfig stay null until
     * their setters run, so callers must check for null before parsing them.
     */
    public ChipModel() {
        value = 0;
        name = "";
        orderNo = 0;
    }

    public String getCmdParams() {
        return cmdParams;
    }

    public String getExtendConfig() {
        return extendConfig;
    }

    public String getName() {
        return name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getRegConfig() {
        return regConfig;
    }

    public int getValue() {
        return value;
    }

    public void setCmdParams(String cmdParams) {
        this.cmdParams = cmdParams;
    }

    public void setExtendConfig(String extendConfig) {
        this.extendConfig = extendConfig;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setRegConfig(String regConfig) {
        this.regConfig = regConfig;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
