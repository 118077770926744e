/*
 * Plain model with a factoryID string, a receiveID int and a supportCard string, exposed through
 * getters and setters.
 */
package com.fk189.fkplayer.model;

public class ReceiveModel extends BaseModel {
    /**
     * The defaults are empty strings and zero, so the getters return non-null strings until a
     * setter stores null.
     */
    private String factoryID  = "";
    private int receiveID  = 0;
    private String supportCard  = "";

    public String getFactoryID() {
        return factoryID;
    }

    public int getReceiveID() {
        return receiveID;
    }

    public String getSupportCard() {
        return supportCard;
    }

    public void setFactoryID(String factoryID) {
        this.factoryID = factoryID;
    }

    public void setReceiveID(int receiveID) {
        this.receiveID = receiveID;
    }

    public void setSupportCard(String supportCard) {
        this.supportCard = supportCard;
    }
}
