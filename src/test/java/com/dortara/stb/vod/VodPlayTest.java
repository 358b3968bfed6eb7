/*
 * Plays film 5027 in VodPlayActivity, started from the detail screen. Decode mode 3 lets the test
 * fire the VideoView's prepared, error and completion callbacks through Robolectric's shadow. play
 * opens the detail, optionally seeds and accepts a resume position for episode 1, then calls
 * openPlayer. openPlayer builds the activity from the detail's started intent and waits for a
 * video path. prepared sets a duration and fires onPrepared; the tests then cover server fallback,
 * the next episode, history saved on stop, the menu tabs, seek thumbnails and the error report.
 */
package com.dortara.stb.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;
import com.dortara.stb.vod.voddetail.VodDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J22: the VOD player (decode mode 3, whose VideoView the test drives), started from the detail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VodPlayTest extends VodTestBase {

    /**
     * Kept so the tests can drive the player's lifecycle (pause, stop, restart, resume) and see
     * the history it saves on stop.
     */
    private ActivityController<VodPlayActivity> controller;
    private VodPlayActivity player;
    private VideoView video;
    private VodDetailActivity detail;

    /** Play on the detail screen (resuming a saved position of episode 1 if one is given). */
    private void play(long savedPosition) throws Exception {
        detail = openDetail();
        if (savedPosition > 0) {
            saveHistory("502701", savedPosition, 0);
        }
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        // The resume dialog appears only when a history row was saved, so it is answered only
        // then.
        if (savedPosition > 0) {
            choose((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        openPlayer();
    }

    /** The player the detail screen started, once it has a path. */
    private void openPlayer() {
        controller = open(VodPlayActivity.class, nextStarted(detail));
        player = controller.get();
        video = player.findViewById(R.id.vodplay_videoView1);
        // The path is set after the episode data arrives, so the tests wait for it before
        // asserting on it.
        await(() -> path() != null);
    }

    private void prepared(int duration) {
        // The duration is set before onPrepared is fired, so the player sees a length when it
        // handles the prepared callback.
        shadowOf(video).setDuration(duration);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        await(() -> true);
    }

    private String path() {
        return shadowOf(video).getVideoPath();
    }

    private void idle(int ms) {
        // Moves Robolectric's main-looper clock ahead by ms, running any posted work that falls
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheSavedServerResumesOnceThenNextServerNextEpisodeAndSavesHistory() throws Exception {
        // Saving S2 as the VOD server before play makes the first episode start on S2 instead of
        // S1.
        Tool.saveServer(RuntimeEnvironment.getApplication(), "vod", "S2");
        play(30000);
        assertTrue(path(), path().endsWith("/vod/S2/502701/index.m3u8"));
        prepared(600000);
        // The saved 30000 ms is applied once the video is prepared.
        assertEquals(30000, video.getCurrentPosition());

        // The menu opens on the episodes around the playing one, then the Info tab shows the film.
        List<String> shown = texts(player.getWindow().getDecorView());
        // The menu lists the page of ten that holds episode 1: 第1話 to 第10話, and not 第11話.
        assertTrue(shown.toString(), shown.contains("第1話") && shown.contains("第10話") && !shown.contains("第11話"));
        // Two DOWNs reach the tab row. In this menu RIGHT once is Servers, twice is Info and three
        // times is Related.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(texts(player.getWindow().getDecorView()).containsAll(List.of("村上蓮", "東京で起きる難事件を探偵が解く全24話。")));
        press(player, KeyEvent.KEYCODE_BACK);

        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // After an error and 1.5 s, the player has moved to the other server, S1.
        idle(1500);
        assertTrue(path().endsWith("/vod/S1/502701/index.m3u8"));

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The next episode starts on the saved server S2 again, so the fallback to S1 held only
        // for episode 1.
        assertTrue(path().endsWith("/vod/S2/502702/index.m3u8"));
        video.seekTo(0); // the new file starts at its beginning
        prepared(600000);
        // The resume position of episode 1 is not carried over: episode 2 starts at 0.
        assertEquals(0, video.getCurrentPosition());

        video.seekTo(45000);
        idle(1000);
        // Stopping the activity saves the position. The wait allows the history row to be written
        // after the call returns.
        controller.pause().stop();
        HistoryModule history = new HistoryModule(player);
        await(() -> history.getHistroyTime("5027", "502702") == 45000);
    }

    @Test
    public void backInThePlayerTheProgressMovesOnAndIsSavedAgain() throws Exception {
        play(0);
        prepared(600000);
        controller.pause().stop();
        // Restarts and resumes the same activity, as after returning from Home.
        controller.restart().resume(); // back from Home
        video.seekTo(45000);
        idle(1000);
        // The progress bar follows the seek in milliseconds after the 1 s idle, so the restarted
        // player still tracks the position.
        assertEquals(45000, ((SeekBar) player.findViewById(R.id.video_progress)).getProgress());
        controller.pause().stop();
        HistoryModule history = new HistoryModule(player);
        await(() -> history.getHistroyTime("5027", "502701") == 45000);
    }

    @Test
    public void theServerChosenAfterAnotherEpisodeAppliesToThatEpisode() throws Exception {
        play(0);
        prepared(600000);
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT); // Servers
        press(player, KeyEvent.KEYCODE_BACK);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // With no saved server, episode 2 starts on S1, even though the Servers tab was opened
        // during episode 1.
        assertTrue(path().endsWith("/vod/S1/502702/index.m3u8"));
        prepared(600000);
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER); // up to the second server, S2
        // The server picked during episode 2 switches that same episode to S2.
        assertTrue(path(), path().endsWith("/vod/S2/502702/index.m3u8"));
    }

    @Test
    public void theInfoTabShowsTheFilmPlayingAfterARelatedOneWasOpened() throws Exception {
        play(0);
        prepared(600000);
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_CENTER); // Related: the first film
        // Choosing a related film closes this player and starts one for a film other than 5027.
        assertTrue(player.isFinishing());
        assertFalse("5027".equals(nextStarted(player).getStringExtra("filmId")));
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER); // back on A's detail (B's player closed), play A again
        openPlayer();
        prepared(600000);
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The Info tab shows film 5027's description again, not the related film's.
        assertTrue(texts(player.getWindow().getDecorView()).contains("東京で起きる難事件を探偵が解く全24話。"));
    }

    private void keys(int... codes) {
        // Presses each key on the player, in the order given.
        for (int code : codes) {
            press(player, code);
        }
    }

    private void assertTile(int colour) {
        // The thumbnail must be one tile wide (160 px). The pixel at (80, 40) is compared channel
        // by channel, and each of red, green and blue may differ from the expected colour by less
        // than 48.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) player.findViewById(R.id.chooseTime_img)).getDrawable()).getBitmap();
        assertEquals(160, thumb.getWidth());
        int pixel = thumb.getPixel(80, 40);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colour)) < 48
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 48 && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 48);
    }

    @Test
    public void aSeekShowsTheSpriteTileOfItsPosition() throws Exception {
        play(0);
        prepared(600000);
        // The stand-in's sprite: a 10 s cue per 160x90 tile, coloured red, green, blue, yellow, magenta, cyan, ...
        await(() -> player.subVttList != null && new File(MujiTVApplication.episodeImgPath).exists());
        // BACK closes the menu, so the arrow keys seek instead of moving in the menu.
        press(player, KeyEvent.KEYCODE_BACK);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // 30 s: the cue 20-30 s
        assertTile(Color.BLUE);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // 60 s: the cue 50-60 s
        assertTile(Color.CYAN);
        for (int i = 0; i < 3; i++) {
            // Each LEFT goes back 30 s: from 60 s to 30 s, then 0 s, and the third stays at 0 s,
            // showing the first cue's red tile.
            press(player, KeyEvent.KEYCODE_DPAD_LEFT); // down to 0 s, not below
        }
        assertTile(Color.RED);
        idle(2000);
        // The seek is applied after the 2 s idle, at the 0 s the keys left.
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void whenEveryServerFailsTheErrorPanelReportsTheEpisode() throws Exception {
        play(0);
        // Each of the first two errors is followed by 1.5 s, giving the player time to retry. The
        // panel is still hidden after both.
        for (int i = 0; i < 2; i++) {
            shadowOf(video).getOnErrorListener().onError(null, 1, 0);
            idle(1500);
        }
        assertFalse(player.findViewById(R.id.error_parentId).isShown());
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // The third error shows the panel at once, with no idle.
        assertTrue(player.findViewById(R.id.error_parentId).isShown());
        idle(100);
        int[] at = new int[2];
        player.findViewById(R.id.error_report).getLocationInWindow(at);
        assertTrue(at[1] > 200); // in the middle, clear of the title bar
        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the report button has the focus
        await(() -> !backend.feedbacks().isEmpty());
        Map<String, String> sent = new HashMap<>(backend.feedbacks().get(0));
        // The token changes with every login, so it is dropped before the fixed comparison.
        sent.remove("token");
        // The report names problem 3, the film and the episode number that was playing (1).
        assertEquals(Map.of("type", "vod", "arr_problem_id", "3", "film_id", "5027", "episode", "1"), sent);
        assertTrue(player.isFinishing());
    }
}
