/*
 * Describes one play server by its url, code and display name, plus a flag that marks the default
 * choice. The strings start null.
 */
package com.dortara.stb.model;

/**
 * One play server of a channel, a catch-up programme or an episode; isDefault is false until set.
 */
public class ServerBean {
    private String playUrl;
    private String serverCode;
    private String serverName;
    private boolean isDefault;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Only this setter changes the flag, so a server stays non-default until some caller marks it.
     * Nothing here keeps the flag unique among several servers.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
