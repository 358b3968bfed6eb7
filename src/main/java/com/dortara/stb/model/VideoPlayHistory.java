/*
 * A mutable record of one video's viewing history. It holds the video's id, name and logo, the
 * watch date as text, how long it was watched, the episode, its index, and flags for last episode
 * and finished playback. The record is built with the empty constructor and filled through
 * setters. toString gives a one-line dump that leaves out the logo and the watch date.
 */
package com.dortara.stb.model;

public class VideoPlayHistory {

    private String videoID;
    private String videoName;
    private String videoLogo;
    private String watchDate;
    private long watchHowLong;
    private String watchEpisode;
    /**
     * The default of -1 is neither 0 nor 1, so a record whose flag was never set can be told apart
     * from one marked "not last".
     */
    private int lastEpisode = -1; //0 ：不是最後一集 , 1是最後一集
    /**
     * Like lastEpisode, -1 means unset, separate from the 0/1 meanings.
     */
    private int playComplete = -1; //0 ：播放未完成 , 1播放完成
    /**
     * Starts at 1, unlike the two flags, so a fresh record already points at an episode index.
     */
    private int watchEpisodeIndex = 1;

    public VideoPlayHistory() {

    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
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

    public String getWatchDate() {
        return watchDate;
    }

    public void setWatchDate(String watchDate) {
        this.watchDate = watchDate;
    }

    public long getWatchHowLong() {
        return watchHowLong;
    }

    public void setWatchHowLong(long watchHowLong) {
        this.watchHowLong = watchHowLong;
    }
    public String getWatchEpisode() {
        return watchEpisode;
    }

    public void setWatchEpisode(String watchEpisode) {
        this.watchEpisode = watchEpisode;
    }

    public int getLastEpisode() {
        return lastEpisode;
    }

    public void setLastEpisode(int lastEpisode) {
        this.lastEpisode = lastEpisode;
    }

    public int getPlayComplete() {
        return playComplete;
    }

    public void setPlayComplete(int playComplete) {
        this.playComplete = playComplete;
    }

    public int getWatchEpisodeIndex(){ return watchEpisodeIndex; }
    public void setWatchEpisodeIndex(int watchEpisodeIndex){ this.watchEpisodeIndex = watchEpisodeIndex;}

    @Override
    public String toString()
    {
        // videoLogo and watchDate are not included in this output.
        return "videoID: " + this.videoID + " videoName: " + this.videoName + " watchHowLong: " + this.watchHowLong
                + " watchEpisode: " + this.watchEpisode + " lastEpisode: " + this.lastEpisode + " playComplete: "
                + this.playComplete + " index: " +watchEpisodeIndex;
    }

}
