/*
 * Plain model of an IC type with an id, a name and two ordering integers, exposed through getters
 * and setters, with defaults of zero or an empty string.
 */
package com.fk189.fkplayer.model;

public class ICTypeModel  extends BaseModel {
    private int iCTypeID  = 0;
    private String iCTypeName  = "";
    private int orderNo  = 0;
    private int orderBy  = 0;

    public int getICTypeID() {
        return iCTypeID;
    }

    public String getICTypeName() {
        return iCTypeName;
    }

    /**
     * getOrderBy and setOrderBy override BaseModel members and read and write this class's own
     * orderBy field.
     */
    @Override
    public int getOrderBy() {
        return orderBy;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setICTypeID(int iCTypeID) {
        this.iCTypeID = iCTypeID;
    }

    public void setICTypeName(String iCTypeName) {
        this.iCTypeName = iCTypeName;
    }

    @Override
    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
