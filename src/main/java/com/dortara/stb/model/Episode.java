/*
 * Describes one episode of a video through its number and ids, its name, a play URL, image and
 * WebVTT URIs, and a list of server sources. Equality needs both episodeId and videoId to match,
 * so the same episode id under another video counts as a different episode.
 */
package com.dortara.stb.model;

import java.util.ArrayList;

public class Episode {
    /**
     * The episode number is an int, separate from the string episodeId that equals uses.
     */
    private int episode;
    private String episodeId;
    private String videoId;
    private String episodeName;
    // 一集可能有多个源
    private String playUrl;
    //视频预览image地址
    private String thumbImg;
    //视频截图地址文件
    private String webVttUri;
    //视频截图image文件
    private String webVttImgUri;
    //视频源的bean
    private ArrayList<ServerBean> serverList = new ArrayList<ServerBean>();

    public String getWebVttUri() {
        return webVttUri;
    }

    public void setWebVttUri(String webVttUri) {
        this.webVttUri = webVttUri;
    }

    public String getWebVttImgUri() {
        return webVttImgUri;
    }

    public void setWebVttImgUri(String webVttImgUri) {
        this.webVttImgUri = webVttImgUri;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public ArrayList<ServerBean> getServerList() {
        return serverList;
    }

    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof Episode) {
            Episode obj = (Episode) o;
            // Both string ids must match; the integer episode number and the name play no part.
            return (episodeId.equals(obj.getEpisodeId()) && videoId.equals(obj.getVideoId()));
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null until setEpisodeName is called.
        return episodeName;
    }
}
