/*
 * Holds one programme guide entry: its text, play time, id, date, a play URL, server sources, and
 * flags for recorded and currently playing. LiveEpgInfoAdapter shows the recorded icon from
 * isRecorded and the orange-red highlight from isNowPlay.
 */
package com.dortara.stb.model;

import java.util.ArrayList;

public class NewEpgInfo {
    private String epgText;
    private String epgPlayTime;
    private int epgId;
    private String curPlayUrl;
    /**
     * Explicitly false, the same as the default, so a new entry shows no recorded icon.
     */
    private boolean isRecorded=false;
    private String epgDate;
    private boolean isNowPlay;
    /**
     * Starts empty and has no setter, so callers fill the list returned by getServerList.
     */
    private ArrayList<ServerBean> serverList = new ArrayList<ServerBean>();

    public int getEpgId() {
        return epgId;
    }

    public void setEpgId(int epgId) {
        this.epgId = epgId;
    }

    public String getEpgText() {
        return epgText;
    }

    public void setEpgText(String epgText) {
        this.epgText = epgText;
    }

    public String getEpgPlayTime() {
        return epgPlayTime;
    }

    public void setEpgPlayTime(String epgPlayTime) {
        this.epgPlayTime = epgPlayTime;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean isRecorded) {
        this.isRecorded = isRecorded;
    }

    public String getEpgDate() {
        return epgDate;
    }

    public void setEpgDate(String epgDate) {
        this.epgDate = epgDate;
    }

    public String getCurPlayUrl() {
        return curPlayUrl;
    }

    public void setCurPlayUrl(String curPlayUrl) {
        this.curPlayUrl = curPlayUrl;
    }

    public ArrayList<ServerBean> getServerList() {
        return serverList;
    }

    public boolean isNowPlay() {
        return isNowPlay;
    }

    public void setNowPlay(boolean isNowPlay) {
        this.isNowPlay = isNowPlay;
    }

    @Override
    public String toString() {
        // Joins date, id and text with equals signs; for example, a null date, id 7 and text News
        // give null=7=News.
        return epgDate + "=" + epgId + "=" + epgText;
    }

    @Override
    public boolean equals(Object o) {

        if (null != o && o instanceof NewEpgInfo) {
            NewEpgInfo obj = (NewEpgInfo) o;
            // Only epgId is compared; the text, time and date are ignored.
            return epgId == obj.getEpgId();
        }
        return false;
    }
}
