/*
 * Records what a device detection reports: configuration and display status codes, several width
 * and height pairs, card and device identity, a current type, a product date and a cloud flag, all
 * layered on TaskScheduleModel. Every field starts at 0, empty or false, so an instance that has
 * not been filled in cannot be told apart from a device that reported those values. Accessors are
 * plain reads and writes with no validation or derived values.
 */
package com.fk189.fkplayer.communication.model;

public class TaskDetectModel extends TaskScheduleModel {

    private int configStatus = 0;
    private int displayStatus = 0;
    /**
     * Four separate size pairs are kept: lcd, display, uiDisplay and program. Nothing here relates
     * one pair to another, so a caller that needs, for example, the program size to match the
     * display size must compare them itself.
     */
    private int lcdWidth = 0;
    private int lcdHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int uiDisplayWidth = 0;
    private int uiDisplayHeight = 0;
    private int programWidth = 0;
    private int programHeight = 0;
    /**
     * This field is named cardId here but cardID in TaskConfigureModel, and it is an int in both,
     * so code copying between the two models has to map the names by hand.
     */
    private int cardId = 0;
    private String deviceId = "";
    private String deviceName = "";
    private int currentType = 0;
    private String productDate = "";
    private boolean cloudFlag = false;

    public int getCardId() {
        return cardId;
    }

    public int getConfigStatus() {
        return configStatus;
    }

    public int getCurrentType() {
        return currentType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getLcdHeight() {
        return lcdHeight;
    }

    public int getLcdWidth() {
        return lcdWidth;
    }

    public String getProductDate() {
        return productDate;
    }

    public int getProgramHeight() {
        return programHeight;
    }

    public int getProgramWidth() {
        return programWidth;
    }

    public int getUiDisplayHeight() {
        return uiDisplayHeight;
    }

    public int getUiDisplayWidth() {
        return uiDisplayWidth;
    }

    /**
     * The cloud flag is read through isCloudFlag here, while TaskConfigureModel exposes its cloud
     * flag through getCloudFlag.
     */
    public boolean isCloudFlag() {
        return cloudFlag;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setLcdHeight(int lcdHeight) {
        this.lcdHeight = lcdHeight;
    }

    public void setLcdWidth(int lcdWidth) {
        this.lcdWidth = lcdWidth;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public void setProgramHeight(int programHeight) {
        this.programHeight = programHeight;
    }

    public void setProgramWidth(int programWidth) {
        this.programWidth = programWidth;
    }

    public void setUiDisplayHeight(int uiDisplayHeight) {
        this.uiDisplayHeight = uiDisplayHeight;
    }

    public void setUiDisplayWidth(int uiDisplayWidth) {
        this.uiDisplayWidth = uiDisplayWidth;
    }
}
