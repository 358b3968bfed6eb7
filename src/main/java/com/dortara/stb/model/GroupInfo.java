/*
 * Holds one channel group with its id, name, logo, lock flag and list of ChannelInfo, and searches
 * that list by channel id. Both lookups scan in list order and return the first match.
 * getChannelByChannelId takes the id as text and returns the channel, while getCurrentChannelPos
 * takes it as an int and returns its index.
 */
package com.dortara.stb.model;

import android.text.TextUtils;

import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class GroupInfo {
    private int id;
    private String type;
    /**
     * Starts at -1 until setGroupId is called.
     */
    private int groupId = -1;
    private String groupName;
    private String groupLogo;
    private String pid;
    private boolean isLocked;
    /**
     * Null until setChannelList is called; getCurrentChannelPos treats a null or empty list as no
     * match.
     */
    private ArrayList<ChannelInfo> channelList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public ArrayList<ChannelInfo> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<ChannelInfo> channelList) {
        this.channelList = channelList;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public ChannelInfo getChannelByChannelId(String channelId) {
        if (TextUtils.isEmpty(channelId) || Tool.isListEmpty(channelList)) {
            return null;
        }
        for (ChannelInfo ci : channelList) {
            // The int id is turned into text for the comparison, so "105" finds id 105 but "0105"
            // or " 105" does not.
            if (channelId.equals(ci.getChannelId() + "")) {
                return ci;
            }
        }
        return null;
    }

    public int getCurrentChannelPos(int channelId) {
        if (channelList != null && channelList.size() > 0) {
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).getChannelId() == channelId) {
                    return i;
                }
            }
        }
        // -1 means not found; ChannelListAdapter relies on it matching no row position.
        return -1;
    }

    @Override
    public String toString() {
        return "groupId: " + groupId + " groupName: " + groupName;
    }
}
