/*
 * Checks VodDetailActivity for film 5027, opened and loaded by openDetail. The film's fields must
 * be on screen, and OK on Play must start the player. When there is a saved history row, a dialog
 * first offers either to resume its position or to play the episode after a finished one. The
 * dialog's answer decides the intent's extras and the path the player opens.
 */
package com.dortara.stb.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.dortara.stb.R;
import com.dortara.stb.vod.episode.EpisodeActivity;
import com.dortara.stb.vod.voddetail.VodDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J20: the VOD detail screen and its play choices. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest extends VodTestBase {

    @Test
    public void theFilmShowsAndPlayStartsFreshOrResumesTheSavedEpisode() throws Exception {
        VodDetailActivity detail = openDetail();
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(
                List.of("東京ミステリー", "2023", "村上蓮", "東京で起きる難事件を探偵が解く全24話。", "ラストサムライ・ゼロ")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading overlay is gone

        press(detail, KeyEvent.KEYCODE_DPAD_CENTER); // Play has the focus
        Intent fresh = nextStarted(detail);
        assertEquals("5027", fresh.getStringExtra("filmId"));
        // Without history the intent marks a fresh start: historyTime -1 and an empty
        // historyEpisodeId.
        assertEquals(-1, fresh.getLongExtra("historyTime", 0));
        assertEquals("", fresh.getStringExtra("historyEpisodeId"));

        // A position of 90000 ms in episode 3 (502703), not marked finished.
        saveHistory("502703", 90000, 0);
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(detail.getString(R.string.whether_history_play)));
        choose(ask, DialogInterface.BUTTON_POSITIVE);
        VideoView video = startPlayer(nextStarted(detail));
        // The first server, S1, because login in VodTestBase clears the saved VOD server.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/S1/502703/index.m3u8"));
        shadowOf(video).setDuration(1500000);
        // The resume position is applied only once the video is prepared, so the duration is set
        // and onPrepared fired before the position is read.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(90000, video.getCurrentPosition());

        // RIGHT moves the focus from Play to the Episodes button.
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent episodes = nextStarted(detail);
        assertEquals(EpisodeActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("5027", episodes.getStringExtra("filmId"));
    }

    @Test
    public void afterAFinishedEpisodeTheNextOneIsOffered() throws Exception {
        VodDetailActivity detail = openDetail();
        // completedIndex 1 stores episode 1 as finished, so Play offers the next episode rather
        // than a resume.
        saveHistory("502701", 1000, 1);
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("You finished episode 1. Play the next one?"));
        choose(ask, DialogInterface.BUTTON_POSITIVE);
        // Accepting starts episode 2 (502702).
        assertTrue(shadowOf(startPlayer(nextStarted(detail))).getVideoPath().endsWith("/502702/index.m3u8"));
    }
}
