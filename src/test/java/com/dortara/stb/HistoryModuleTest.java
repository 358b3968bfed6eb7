/*
 * Checks that the play-history store keeps one row per video. Two plays of video 5001 are saved:
 * episode 1 at 60000 and then episode 2 at 90000. Only the latest episode, its position and its
 * index remain. The helper play builds a record with fixed video fields, an episode index parsed
 * from the episode string, and the current time as the watch date.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.VideoPlayHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryModuleTest {

    private static VideoPlayHistory play(String episode, long position) {
        VideoPlayHistory vph = new VideoPlayHistory();
        vph.setVideoID("5001");
        vph.setVideoName("Film");
        vph.setVideoLogo("logo");
        vph.setWatchEpisode(episode);
        vph.setWatchHowLong(position);
        // Integer.parseInt needs a numeric episode string; "2" gives index 2, which the test later
        // compares.
        vph.setWatchEpisodeIndex(Integer.parseInt(episode));
        vph.setWatchDate(String.valueOf(System.currentTimeMillis()));
        return vph;
    }

    @Test
    public void aVideoKeepsOneRowWithItsLatestEpisodeAndPosition() throws Exception {
        HistoryModule history = new HistoryModule(RuntimeEnvironment.getApplication());
        assertNull(history.getOneHistoryInfo("5001"));

        history.insertOrUpdateHistory(play("1", 60000));
        history.insertOrUpdateHistory(play("2", 90000));

        VideoPlayHistory saved = history.getOneHistoryInfo("5001");
        assertEquals("2", saved.getWatchEpisode());
        assertEquals(90000, saved.getWatchHowLong());
        assertEquals(2, saved.getWatchEpisodeIndex());
        // getHistroyTime is looked up by video and episode, so the replaced episode 1 reads 0: the
        // second save overwrote the row instead of adding one.
        assertEquals(90000, history.getHistroyTime("5001", "2"));
        assertEquals(0, history.getHistroyTime("5001", "1"));
        // The first group of getHistoryList holds a single entry, the one row left for video 5001.
        assertEquals(1, history.getHistoryList().values().iterator().next().size());
    }
}
