/*
 * Exercises the WebVTT thumbnail chain. WebVttParser turns cue text into SubVtt entries.
 * VttBitmapManager maps a playback second to a cue and crops that cue's xywh rectangle from the
 * sprite saved at the episode image path. FileUtil reads files as strings. The first test writes
 * the sprite before calling getThumb, because the manager reads the image from that path. Native
 * graphics mode is needed so that pixel colours are real.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dortara.stb.tool.webvttparser.FileUtil;
import com.dortara.stb.tool.webvttparser.SubVtt;
import com.dortara.stb.tool.webvttparser.VttBitmapManager;
import com.dortara.stb.tool.webvttparser.WebVttParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebVttThumbnailTest {

    @Test
    public void theCueOfAPositionIsCroppedFromTheSprite() throws Exception {
        // A sprite of two 160x90 tiles: red, then blue; saved where the player downloads it.
        Bitmap sprite = Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(sprite).drawRect(0, 0, 160, 90, paint);
        paint.setColor(Color.BLUE);
        new Canvas(sprite).drawRect(160, 0, 320, 90, paint);
        File file = new File(MujiTVApplication.episodeImgPath);
        file.getParentFile().mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sprite.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());

        // The second cue has an identifier line and zero-padded numbers; its end of 00:01:10.500
        // reads as 70 seconds, so the fraction is dropped.
        ArrayList<SubVtt> cues = WebVttParser.parse("WEBVTT\n\n"
                + "00:00:00.000 --> 00:00:10.000\nep.jpg#xywh=0,0,160,90\n\n"
                + "2\n00:00:10.000 --> 00:01:10.500\nep.jpg#xywh=160,000,160,090");
        assertEquals(2, cues.size());
        assertEquals(70, cues.get(1).getEndTimeStamp());

        VttBitmapManager manager = new VttBitmapManager();
        // Second 10 is the end of the first cue and still returns it, the red tile; second 11
        // falls in the second cue, which is blue; second 71 is past the last end of 70, so null.
        Bitmap first = manager.getThumb(10, cues);
        assertEquals(160, first.getWidth());
        assertEquals(Color.RED, first.getPixel(80, 45));
        assertEquals(Color.BLUE, manager.getThumb(11, cues).getPixel(80, 45));
        assertNull(manager.getThumb(71, cues));
    }

    @Test
    public void aOneLineNoteAndTrailingBlankLinesAreNoCues() {
        // The one-line NOTE block is skipped, and the trailing blank lines add no empty cue, which
        // leaves exactly one cue.
        ArrayList<SubVtt> cues = WebVttParser.parse("WEBVTT\n\nNOTE one sprite\n\n"
                + "00:00:00.000 --> 00:00:10.000\nep.jpg#xywh=0,0,160,90\n\n\n");
        assertEquals(1, cues.size());
        assertEquals(10, cues.get(0).getEndTimeStamp());
    }

    @Test
    public void readingAFileLeavesItClosed() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs.vtt");
        Files.write(file.toPath(), "WEBVTT\n".getBytes());
        // Counts this process's open file descriptors before the read; the same count or fewer
        // afterwards means the read closed its stream.
        int open = new File("/proc/self/fd").list().length;
        // The first argument is passed as null; the path alone is enough to read the file.
        assertEquals("WEBVTT\n", FileUtil.readFileAsString(null, file.getPath()));
        assertTrue(new File("/proc/self/fd").list().length <= open);
    }
}
