/*
 * Plain holder for one recommended film's id, name and poster value. Every field starts null and
 * is filled only through its setter.
 */
package com.dortara.stb.model;

/**
 * A recommended film: id, name and poster.
 */
public class BaseData {
    private String videoId;
    private String videoName;
    /**
     * Any poster reference the caller stores is kept as is; no format is checked here.
     */
    private String videoLogo;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoLogo() {
        return videoLogo;
    }

    public void setVideoLogo(String videoLogo) {
        this.videoLogo = videoLogo;
    }
}
