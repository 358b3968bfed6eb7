/*
 * Holds one channel's data for the live screens: number, name, id, logo, category, flags and two
 * programme texts. Identity is the numeric channelId alone, with equals and hashCode both built on
 * it. Sorting follows the channel number string, read through Tool.string2Int.
 */
package com.dortara.stb.model;

import com.dortara.stb.tool.Tool;

public class ChannelInfo implements Comparable<ChannelInfo>{
    /**
     * Kept as a String; any numeric use goes through Tool.string2Int, as in compareTo.
     */
    private String channelNo;
    private String channelName;
    private int channelId;
    private String channelLogo;
    private boolean isCollected;
    private int categoryId;
    private String nowPlayInfo;
    private boolean isCR;

    /**
     * LiveChannelAdapter reads this as the programme line, and an empty value there shows the
     * no-EPG text instead.
     */
    private String curPlayInfo;

    public boolean isCR() {
        return isCR;
    }

    public void setCR(boolean isCR) {
        this.isCR = isCR;
    }

    public ChannelInfo() {

    }

    public ChannelInfo(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getNowPlayInfo() {
        return nowPlayInfo;
    }

    public void setNowPlayInfo(String nowPlayInfo) {
        this.nowPlayInfo = nowPlayInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Only channelId is compared, so two objects with the same id but different names or
        // numbers are equal, and List.contains or indexOf will find either one.
        if (null != o && o instanceof ChannelInfo) {
            ChannelInfo obj = (ChannelInfo) o;
            return (channelId == obj.getChannelId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return channelId;
    }

    public String getCurPlayInfo() {
        return curPlayInfo;
    }

    public void setCurPlayInfo(String curPlayInfo) {
        this.curPlayInfo = curPlayInfo;
    }

    @Override
    public String toString() {
        return "channelId: " + channelId + " channelName: " + channelName;
    }

    @Override
    public int compareTo(ChannelInfo another) {
        // This is the difference of the two converted numbers. If they come out as 3 and 12, the
        // result is -9 and this channel sorts first, giving ascending order by number rather than
        // by text.
        return Tool.string2Int(channelNo) - Tool.string2Int(another.getChannelNo());
    }
}
