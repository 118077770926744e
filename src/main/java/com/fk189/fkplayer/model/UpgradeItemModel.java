/*
 * Describes one downloadable firmware file: its name, size, checksum, version requirements, a
 * release date string, a type code and one description string per suffix. It also carries two
 * flags, downloaded and selected, which start false. Every field is private and is reached only
 * through a matching getter and setter pair that reads or assigns it as is. The class is
 * Serializable, so all these fields travel with it when it is serialized.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class UpgradeItemModel implements Serializable {
    /**
     * Each String field has no initial value and stays null until its setter is called.
     */
    private String checksum;

    /**
     * Each description field differs only by its suffix; the class does not pick one description
     * over another.
     */
    private String descriptionAL;
    private String descriptionCN;
    private String descriptionEN;
    private String descriptionFE;
    private String descriptionFR;
    private String descriptionGE;
    private String descriptionJP;
    private String descriptionKO;
    private String descriptionMN;
    private String descriptionPO;
    private String descriptionRU;
    private String descriptionSP;
    private String descriptionTH;
    private String descriptionYU;

    /**
     * Both flags start false and change only through setDownloaded and setSelected.
     */
    private boolean isDownloaded = false;
    private boolean isSelected = false;

    private String fileName;
    /**
     * A long, so the size is not capped at the int range of about 2.1 billion.
     */
    private long fileSize;
    private String firmwareName;
    /**
     * Both the date and the three version fields are plain Strings, so the class neither parses
     * nor compares them.
     */
    private String publishDate;
    private String reqHardVer;
    private String reqSoftVer;
    private String softVer;
    /**
     * An int with no range check; its meaning is left to the code that reads it.
     */
    private int upgradeType;

    public String getChecksum() {
        return checksum;
    }

    public String getDescriptionAL() {
        return descriptionAL;
    }

    public String getDescriptionCN() {
        return descriptionCN;
    }

    public String getDescriptionEN() {
        return descriptionEN;
    }

    public String getDescriptionFE() {
        return descriptionFE;
    }

    public String getDescriptionFR() {
        return descriptionFR;
    }

    public String getDescriptionGE() {
        return descriptionGE;
    }

    public String getDescriptionJP() {
        return descriptionJP;
    }

    public String getDescriptionKO() {
        return descriptionKO;
    }

    public String getDescriptionMN() {
        return descriptionMN;
    }

    public String getDescriptionPO() {
        return descriptionPO;
    }

    public String getDescriptionRU() {
        return descriptionRU;
    }

    public String getDescriptionSP() {
        return descriptionSP;
    }

    public String getDescriptionTH() {
        return descriptionTH;
    }

    public String getDescriptionYU() {
        return descriptionYU;
    }

    /**
     * The getter is named getDownloaded rather than isDownloaded, so callers and any
     * reflection-based mapping must use that name.
     */
    public boolean getDownloaded() {
        return isDownloaded;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getReqHardVer() {
        return reqHardVer;
    }

    public String getReqSoftVer() {
        return reqSoftVer;
    }

    public String getSoftVer() {
        return softVer;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    /**
     * Each setter assigns its argument directly with no validation, so null or empty values are
     * stored as given.
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDescriptionAL(String descriptionAL) {
        this.descriptionAL = descriptionAL;
    }

    public void setDescriptionCN(String descriptionCN) {
        this.descriptionCN = descriptionCN;
    }

    public void setDescriptionEN(String descriptionEN) {
        this.descriptionEN = descriptionEN;
    }

    public void setDescriptionFE(String descriptionFE) {
        this.descriptionFE = descriptionFE;
    }

    public void setDescriptionFR(String descriptionFR) {
        this.descriptionFR = descriptionFR;
    }

    public void setDescriptionGE(String descriptionGE) {
        this.descriptionGE = descriptionGE;
    }

    public void setDescriptionJP(String descriptionJP) {
        this.descriptionJP = descriptionJP;
    }

    public void setDescriptionKO(String descriptionKO) {
        this.descriptionKO = descriptionKO;
    }

    public void setDescriptionMN(String descriptionMN) {
        this.descriptionMN = descriptionMN;
    }

    public void setDescriptionPO(String descriptionPO) {
        this.descriptionPO = descriptionPO;
    }

    public void setDescriptionRU(String descriptionRU) {
        this.descriptionRU = descriptionRU;
    }

    public void setDescriptionSP(String descriptionSP) {
        this.descriptionSP = descriptionSP;
    }

    public void setDescriptionTH(String descriptionTH) {
        this.descriptionTH = descriptionTH;
    }

    public void setDescriptionYU(String descriptionYU) {
        this.descriptionYU = descriptionYU;
    }

    /**
     * Sets the flag that getDownloaded returns; nothing else in the class changes it.
     */
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Sets the flag that getSelected returns; the class itself never reads it.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setReqHardVer(String reqHardVer) {
        this.reqHardVer = reqHardVer;
    }

    public void setReqSoftVer(String reqSoftVer) {
        this.reqSoftVer = reqSoftVer;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }
}
