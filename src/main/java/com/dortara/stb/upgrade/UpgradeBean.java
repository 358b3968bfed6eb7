/*
 * Holds one upgrade offer: the target version code, the release notes, the package URL and a
 * must_be flag. UpgradeDialog treats must_be == 1 as a forced upgrade, splits the notes on spaces
 * into lines and records version_code when the offer is ignored.
 */
package com.dortara.stb.upgrade;

public class UpgradeBean {

    private int version_code;
    private String upgradeInfo;
    private String downloadUrl;
    private int must_be;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMust_be() {
        return must_be;
    }

    public void setMust_be(int must_be) {
        this.must_be = must_be;
    }
}
