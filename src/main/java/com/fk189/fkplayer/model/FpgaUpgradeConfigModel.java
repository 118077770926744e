/*
 * Carries an FPGA upgrade configuration made of a version string, a publish date string and a list
 * of UpgradeModel items. All three fields start null. getUpgradeItems returns the stored list
 * reference itself, so changes to that list are shared with the caller.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.List;

public class FpgaUpgradeConfigModel implements Serializable {
    private String version;
    private String publishDate;
    private List<UpgradeModel> upgradeItems;

    public String getPublishDate() {
        return publishDate;
    }

    public List<UpgradeModel> getUpgradeItems() {
        return upgradeItems;
    }

    public String getVersion() {
        return version;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setUpgradeItems(List<UpgradeModel> upgradeItems) {
        this.upgradeItems = upgradeItems;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
