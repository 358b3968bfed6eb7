/*
 * One TS server choice: a play URL, a display name and a flag marking it as the default.
 */
package com.dortara.stb.model;

public class TSServerBean {
    private String tsPlayUrl;
    private String serverName;
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTsPlayUrl() {
        return tsPlayUrl;
    }

    public void setTsPlayUrl(String tsPlayUrl) {
        this.tsPlayUrl = tsPlayUrl;
    }

    @Override
    public String toString() {
        // Shows both the name and the URL; for example, name A and URL u give "serverName: A
        // tsPlayUrl: u".
        return "serverName: " + serverName + " tsPlayUrl: " + tsPlayUrl;
    }
}
