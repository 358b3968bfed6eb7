/*
 * Turns WebVTT thumbnail-track text into a list of SubVtt cues, each with start and end time
 * strings, an image URL and an x, y, w, h crop rectangle. parse cuts the text into blocks and
 * passes each cue block to parseCue. parseCue splits a block into lines, splits the timing line on
 * "-->" and the image line on "#". Cues keep their input order.
 */
package com.dortara.stb.tool.webvttparser;

import java.util.ArrayList;

public class WebVttParser {
    /**
     * Cues are split on a blank line "\n\n" only. The block containing "WEBVTT" is skipped as the
     * header. Every other block with a "-->" timing line becomes a SubVtt.
     */
    public static ArrayList<SubVtt> parse(String str){
        String separ = "\n\n";
        String[] strings = str.split(separ);

        ArrayList<SubVtt> subVtts = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (!s.contains("WEBVTT") && s.contains("-->")) {
                subVtts.add(parseCue(s));
            }
        }

        return subVtts;
    }
    private static SubVtt parseCue(String str){
        /*Sample:
       Starttime := 00:00:00.000 Endtime := 00:00:02.000
        00:00:00.000 --> 00:00:10.000
        stream.vtt#xywh=000,000,000,000

       Startttime := 00:00:02.000 Endtime := 00:00:04.000
        00:00:02.000 --> 00:00:04.000
        stream.vtt#xywh=256,000,624,400
         */
        String startTime = "";
        String endTime = "";
        String url = "";
        String position = "";
        String separ = "\n";
        String[] strings = str.split(separ);

        if (strings != null) {
            if (strings.length == 3) {
                separ = "-->";
                String[] sp = strings[1].split(separ);
                if (sp != null && sp.length > 1) {
                    startTime = sp[0].trim();
                    endTime = sp[1].trim();
                }

                separ = "#";
                sp = strings[2].split(separ);
                if (sp != null && sp.length > 1) {
                    url = sp[0];
                    position = sp[1];
                }
            } else {
                separ = "-->";
                String[] sp = strings[0].split(separ);
                if (sp != null && sp.length > 1) {
                    startTime = sp[0].trim();
                    endTime = sp[1].trim();
                }

                separ = "#";
                sp = strings[1].split(separ);
                if (sp != null && sp.length > 1) {
                    url = sp[0];
                    position = sp[1];
                }
            }
        } else {
            return new SubVtt();
        }

        position = position.replace("xywh=", "");
        separ = ",";

        String[] sp = position.split(separ);

        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        // With no "#" in the image line, position stays empty and splits to a single empty part,
        // so the rectangle stays 0,0,0,0.
        if (sp != null && sp.length > 3) {
            // For "xywh=256,000,624,400" the prefix is stripped and the parts parse to x=256, y=0,
            // w=624, h=400. A non-numeric part throws NumberFormatException out of parse.
            x = Integer.parseInt(sp[0]);
            y = Integer.parseInt(sp[1]);
            w = Integer.parseInt(sp[2]);
            h = Integer.parseInt(sp[3]);
        }

        return new SubVtt(startTime, endTime, url, x, y, w, h);
    }
}
