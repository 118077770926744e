/*
 * Holds the parameters of an upgrade task: a type, a card id, a port, a command code, a status
 * code, and a list of upgrade items.
 */
package com.fk189.fkplayer.communication.model;

import com.fk189.fkplayer.model.UpgradeItemModel;

import java.util.ArrayList;
import java.util.List;

public class TaskUpgradeModel extends TaskScheduleModel {
    private int upgradeType;
    private String cardId;
    private int upgradePort;
    private int upgradeCmd;
    private int upgradeSts;
    /**
     * Starts as an empty ArrayList, so getUpgradeItems returns null only if setUpgradeItems was
     * given null.
     */
    private List<UpgradeItemModel> upgradeItems = new ArrayList<UpgradeItemModel>();


    public String getCardId() {
        return cardId;
    }

    public int getUpgradeCmd() {
        return upgradeCmd;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this task's items.
     */
    public List<UpgradeItemModel> getUpgradeItems() {
        return upgradeItems;
    }

    public int getUpgradePort() {
        return upgradePort;
    }

    public int getUpgradeSts() {
        return upgradeSts;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setUpgradeCmd(int upgradeCmd) {
        this.upgradeCmd = upgradeCmd;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setUpgradeItems(List<UpgradeItemModel> upgradeItems) {
        this.upgradeItems = upgradeItems;
    }

    public void setUpgradePort(int upgradePort) {
        this.upgradePort = upgradePort;
    }

    public void setUpgradeSts(int upgradeSts) {
        this.upgradeSts = upgradeSts;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }


}
