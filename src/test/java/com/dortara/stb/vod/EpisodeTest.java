/*
 * Drives EpisodeActivity for film 5027 with remote keys under Robolectric. openEpisodes logs in,
 * opens the screen with the extras the detail screen passes and waits for the grid's adapter. Each
 * test then moves between the page tabs and the grid, and checks the intent the screen starts and
 * the player it leads to. In these tests an episode id is the film id 5027 with the episode number
 * appended in two digits, so 502712 is episode 12.
 */
package com.dortara.stb.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.dortara.stb.R;
import com.dortara.stb.vod.episode.EpisodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J21: the episode list of a 24-episode series, in pages of ten. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest extends VodTestBase {

    /**
     * Set by openEpisodes, so every test must call it before touching the screen or the grid.
     */
    private EpisodeActivity episodes;
    private GridView grid;

    private void openEpisodes() {
        login();
        // As the detail screen's Episodes button opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodeActivity.class)
                .putExtra("filmId", "5027").putExtra("videoName", "東京ミステリー");
        episodes = open(EpisodeActivity.class, intent).get();
        grid = episodes.findViewById(R.id.episodelist_content);
        // The tests read the grid's items and selection straight away, so this waits until the
        // grid has an adapter.
        await(() -> grid.getAdapter() != null);
    }

    @Test
    public void theTwelfthEpisodePickedOnThePageOfTenPlays() {
        openEpisodes();
        press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT); // tab 11-20
        // DOWN moves from the tabs into the grid, which starts on 第11話; the RIGHT after it moves
        // the selection to 第12話.
        press(episodes, KeyEvent.KEYCODE_DPAD_DOWN);
        press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("第12話", texts(grid.getSelectedView()).get(0));
        press(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = nextStarted(episodes);
        // The index counts from zero over all 24 episodes, not within the page: episode 12 gives
        // 11, while its place on the page of 11-20 would be 1.
        assertEquals(11, play.getIntExtra("index", -1));
        assertTrue(shadowOf(startPlayer(play)).getVideoPath().endsWith("/502712/index.m3u8"));
    }

    @Test
    public void pagesOfTenEndWithAShortOneAndAWatchedEpisodeOffersResume() throws Exception {
        openEpisodes();
        List<String> tabs = texts(episodes.findViewById(R.id.episode_title));
        // 24 episodes in pages of ten give two full tabs and a short last one of four.
        assertEquals(List.of("1-10", "11-20", "21-24"), tabs);
        assertEquals(List.of("第1話", "第2話", "第3話", "第4話", "第5話", "第6話", "第7話", "第8話", "第9話", "第10話"), texts(grid));
        press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("第21話", "第22話", "第23話", "第24話"), texts(grid));

        // An unfinished position of 120000 ms in episode 22 (completedIndex 0), so picking that
        // episode asks whether to resume.
        saveHistory("502722", 120000, 0);
        press(episodes, KeyEvent.KEYCODE_DPAD_DOWN);
        press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent resume = nextStarted(episodes);
        // Episode 22 has the zero-based index 21.
        assertEquals(21, resume.getIntExtra("index", -1));
        assertEquals(120000, resume.getLongExtra("historyTime", -1));
        press(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining the resume gives historyTime 0. A play with no history gives -1 instead (see
        // VodDetailTest).
        assertEquals(0, nextStarted(episodes).getLongExtra("historyTime", -1));
    }
}
