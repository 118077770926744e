/*
 * Describes one holiday entry: its ID, name, type, month and day, flags for selected, user-defined
 * and editable, and two ordering numbers. Each accessor reads or writes a single
 * underscore-prefixed field with no checks.
 */
package com.fk189.fkplayer.model;

public class HolidayModel extends BaseModel {
    private String _ID = "";

    private String _Name = "";

    private byte _Type = (byte)0;

    /**
     * Month and day are bytes with no calendar check, so a pair such as month 2, day 31 is kept as
     * given.
     */
    private byte _Month = (byte)0;

    private byte _Day = (byte)0;

    private boolean _Selected = false;

    private boolean _IsUser = false;

    /**
     * The byte cast on 0 still leaves plain 0 in the int field.
     */
    private int _OrderNo = (byte)0;

    private int _OrderBy = (byte)0;

    private boolean _Editable = false;

    public byte getDay() {
        return _Day;
    }

    public boolean getEditable() {
        return _Editable;
    }

    public String getID() {
        return _ID;
    }

    public boolean getIsUser() {
        return _IsUser;
    }

    public byte getMonth() {
        return _Month;
    }

    public String getName() {
        return _Name;
    }

    /**
     * These override BaseModel's ordering accessors, so code holding a BaseModel reference reads
     * and writes _OrderBy here.
     */
    @Override
    public int getOrderBy() {
        return _OrderBy;
    }

    public int getOrderNo() {
        return _OrderNo;
    }

    public boolean getSelected() {
        return _Selected;
    }

    public byte getType() {
        return _Type;
    }

    public void setDay(byte bVal) {
        _Day = bVal;
    }

    public void setEditable(boolean bValue) {
        _Editable = bValue;
    }

    public void setID(String value) {
        _ID = value;
    }

    public void setIsUser(boolean value) {
        _IsUser = value;
    }

    public void setMonth(byte bVal) {
        _Month = bVal;
    }

    public void setName(String value) {
        _Name = value;
    }

    @Override
    public void setOrderBy(int value) {
        _OrderBy = value;
    }

    public void setOrderNo(int value) {
        _OrderNo = value;
    }

    public void setSelected(boolean value) {
        _Selected = value;
    }

    public void setType(byte value) {
        _Type = value;
    }
}
