/*
 * Keeps settings centred on a URL string as plain fields: stay and refresh times, an auto-refresh
 * flag, an X/Y offset with its enable flag, a scale value with its enable flag, and a free-form
 * option string. Nothing is computed or checked. Each setter stores its argument as given, and
 * each getter returns the stored field.
 */
package com.fk189.fkplayer.model;

public class HtmlModel extends FkObjectModel {
    private String url = "http://www.sample-site.example";
    private int stayTime = 30000;
    private boolean autoRefresh = false;
    private int refreshTime = 15000;
    /**
     * Each enable flag is stored apart from its values. Clearing offsetEnable, scaleEnable or
     * autoRefresh leaves offsetX, offsetY, scaleValue and refreshTime as they were, so the old
     * values are still there if the flag is set again.
     */
    private boolean offsetEnable = false;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean scaleEnable = false;
    private int scaleValue = 100;
    private String optionContent = "";

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    public boolean getOffsetEnable() {
        return offsetEnable;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public boolean getScaleEnable() {
        return scaleEnable;
    }

    public int getScaleValue() {
        return scaleValue;
    }

    public int getStayTime() {
        return stayTime;
    }

    public String getUrl() {
        return url;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setOffsetEnable(boolean offsetEnable) {
        this.offsetEnable = offsetEnable;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.scaleEnable = scaleEnable;
    }

    public void setScaleValue(int scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * Stores the string as given, including null or an empty string; no URL parsing happens here.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
