/*
 * Holds one thumbnail cue of a WebVTT file: its start and end time strings, the sprite image url
 * and the rectangle inside that image. The getters turn the times into whole seconds for matching
 * against a play position. toString writes the cue back in a readable form with a #xywh fragment.
 */
package com.dortara.stb.tool.webvttparser;

/**
 * One WebVTT thumbnail cue: its time range ("HH:MM:SS.mmm") and the x,y,w,h rectangle of the
 * sprite image that shows it.
 */
public class SubVtt {
    private String startTime;
    private String endTime;
    private String url;
    private int x;
    private int y;
    private int w;
    private int h;

    public SubVtt() {
    }

    public SubVtt(String startTime, String endTime, String url, int x, int y, int w, int h) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * The start in whole seconds.
     */
    public long getStartTimeStamp() {
        return toSeconds(startTime);
    }

    /**
     * The end in whole seconds.
     */
    public long getEndTimeStamp() {
        return toSeconds(endTime);
    }

    /**
     * Each colon part multiplies the running total by 60 before it is added, so 01:02:03.500 gives
     * (1*60+2)*60+3.5 = 3723.5, cut to 3723. MM:SS.mmm works the same way, and null or empty gives
     * 0.
     */
    private static long toSeconds(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        String[] parts = time.split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) seconds;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    @Override
    public String toString() {
        return startTime + " --> " + endTime + " " + url + "#xywh=" + x + "," + y + "," + w + "," + h;
    }
}
