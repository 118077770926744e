/*
 * Supplies the fields shared by the serializable models: create and modify timestamps, a delete
 * flag, an ordering number and six spare string slots. The constructor stamps both timestamps with
 * the current local time. Nothing updates modifyDate on its own after that, so callers must set
 * it. Subclasses such as CardModel override the spare-slot setters to decode the strings into
 * typed fields.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseModel implements Serializable {
    /**
     * Fixed, so that stored instances can still be deserialized as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3976554852103252057L;

    private String createDate;
    private boolean deleteFlag;
    /**
     * Protected, unlike the other slots, so subclasses can read it directly.
     */
    protected String dummy0;
    private String dummy1;
    private String dummy2;
    private String dummy3;
    private String dummy4;
    private String dummy5;
    private String modifyDate;
    private int orderBy;

    public BaseModel() {
        dummy0 = "";
        dummy1 = "";
        dummy2 = "";
        dummy3 = "";
        dummy4 = "";
        dummy5 = "";
        deleteFlag = false;
        orderBy = 0;
        createDate = "";
        modifyDate = "";
        // The pattern gives a 19-character, 24-hour string in the default time zone;
        // SimpleDateFormat is not thread-safe, so a local instance is used and not shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(new Date());
        // Both dates get the same instant, replacing the empty strings assigned just above.
        createDate = modifyDate = currentTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public String getDummy0() {
        return dummy0;
    }

    public String getDummy1() {
        return dummy1;
    }

    public String getDummy2() {
        return dummy2;
    }

    public String getDummy3() {
        return dummy3;
    }

    public String getDummy4() {
        return dummy4;
    }

    public String getDummy5() {
        return dummy5;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setDummy0(String dummy0) {
        this.dummy0 = dummy0;
    }

    public void setDummy1(String dummy1) {
        this.dummy1 = dummy1;
    }

    public void setDummy2(String dummy2) {
        this.dummy2 = dummy2;
    }

    public void setDummy3(String dummy3) {
        this.dummy3 = dummy3;
    }

    public void setDummy4(String dummy4) {
        this.dummy4 = dummy4;
    }

    public void setDummy5(String dummy5) {
        this.dummy5 = dummy5;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }
}
