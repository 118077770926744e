package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.List;

/**
 * Describes the upgrade offer for one card: its id, name and type code, a set of description
 * strings keyed by suffix, two support flags, a date string, a type code and the list of
 * UpgradeItemModel files that belong to it. Every field is private and is reached through a plain
 * getter and setter that read or assign it directly. Strings and the item list stay null until
 * set, while the ints start at 0 and the booleans at false.
 */
public class UpgradeModel implements Serializable {

    /**
     * Card id and name are Strings that stay null until their setters are called.
     */
    private  String cardId;
    private  String cardName;
    /**
     * An int type code with no range check in this class.
     */
    private int cardType;
    /**
     * The description fields mirror those of UpgradeItemModel, with the same suffixes, but hold
     * separate values.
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
     * Both flags start false and change only through setSupportFont and setSupportUpgrade.
     */
    private boolean isSupportFont;
    private boolean isSupportUpgrade;
    private String publishDate;
    /**
     * Null until setUpgradeItems is called, so any caller that loops over getUpgradeItems must
     * check for null first.
     */
    private List<UpgradeItemModel> upgradeItems;
    /**
     * This is a separate field from the upgradeType of each UpgradeItemModel; nothing here keeps
     * the two in step.
     */
    private int upgradeType;

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardType() {
        return cardType;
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

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * The getter keeps the field's is-prefix (isSupportFont), while the setter drops it
     * (setSupportFont).
     */
    public boolean isSupportFont() {
        return isSupportFont;
    }

    public boolean isSupportUpgrade() {
        return isSupportUpgrade;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * model's list.
     */
    public List<UpgradeItemModel> getUpgradeItems() {
        return upgradeItems;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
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

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setSupportFont(boolean supportFont) {
        isSupportFont = supportFont;
    }

    public void setSupportUpgrade(boolean supportUpgrade) {
        isSupportUpgrade = supportUpgrade;
    }

    /**
     * Stores the given reference without copying it, so later changes the caller makes to that
     * list show up here; null is accepted.
     */
    public void setUpgradeItems(List<UpgradeItemModel> upgradeItems) {
        this.upgradeItems = upgradeItems;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }
}
