/*
 * Carries what is needed to play one channel: its code and id, a main play URL and a TS play URL,
 * the current and next programme titles, and two lists of server entries.
 */
package com.dortara.stb.model;

import java.util.ArrayList;

/**
 * 播放的数据
 */
public class ChannelPlayInfo {
    private String channel_code;
    private int channelId;
    private String playUrl;
    // TS
    private String tsPlayUrl;
    private String programTitle;
    private String nextProgramTitle;
    /**
     * Both server lists start empty and have only getters, so callers fill them by adding to the
     * returned list, and a new object never holds a null list.
     */
    private ArrayList<ServerBean> serverList = new ArrayList<ServerBean>();
    private ArrayList<TSServerBean> tsServerList = new ArrayList<TSServerBean>();

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getTsPlayUrl() {
        return tsPlayUrl;
    }

    public void setTsPlayUrl(String tsPlayUrl) {
        this.tsPlayUrl = tsPlayUrl;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getNextProgramTitle() {
        return nextProgramTitle;
    }

    public void setNextProgramTitle(String nextProgramTitle) {
        this.nextProgramTitle = nextProgramTitle;
    }

    public ArrayList<ServerBean> getServerList() {
        return serverList;
    }

    public ArrayList<TSServerBean> getTsServerList() {
        return tsServerList;
    }

    @Override
    public String toString() {
        // Only the channel code appears, prefixed with an equals sign.
        return "=" + channel_code;
    }
}
