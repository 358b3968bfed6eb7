/*
 * Robolectric tests for PlayBackActivity, opened from Home on yesterday's programme list through
 * openOnYesterday. That helper stores the list in day and the system video view in video for the
 * tests to compare against. The tests step and seek with keys, and change programme, channel,
 * server and decoder from the menu. They also cover failing servers, the last programme ending and
 * replies that arrive late. The last two tests set Constants.DECODE_MODE to 2 before opening and
 * drive the soft player's surface callbacks directly.
 */
package com.dortara.stb.playback;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import com.dortara.stb.CatchUpTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.play.SoftVideoPlayView;
import com.dortara.stb.tool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J24: the catch-up screen, opened on a recorded programme as the live channel list opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest extends CatchUpTestBase {
    private List<NewEpgInfo> day;
    private VideoView video;

    /**
     * Opens on yesterday's list. The assertions show that playback starts on day.get(1), not on
     * the first entry.
     */
    private PlayBackActivity openOnYesterday() {
        HomeActivity home = homeOnYesterday();
        day = home.curEpgInfoList;
        PlayBackActivity screen = openPlayBack(home, day);
        video = screen.findViewById(R.id.playBack_videoView1);
        return screen;
    }

    @Test
    public void playsStepsSeeksPausesGoesOnAndItsMenuActs() {
        PlayBackActivity screen = openOnYesterday();
        View root = screen.getWindow().getDecorView();
        ShadowVideoView player = shadowOf(video);
        assertEquals(day.get(1).getCurPlayUrl(), player.getVideoPath());
        prepared(video);
        idle(800); // the controls show
        // Once prepared and after 800 ms, the controls show the title, a position of 00:00:00 and
        // a duration of 03:00:00.
        assertEquals(List.of(day.get(1).getEpgText(), "00:00:00", "03:00:00"), texts(root));
        press(screen, RIGHT);
        // One RIGHT moves the tip by 30 s. The seek reaches the player only after the idle, which
        // gives a position of 30000 ms.
        assertEquals("00:00:30", text(root, R.id.chooseTime_tip));
        idle(2000);
        assertEquals(30000, video.getCurrentPosition());
        press(screen, OK);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        // UP plays the programme before in day and DOWN plays the one after. Completion also
        // advances, from index 1 to index 2.
        press(screen, UP);
        assertEquals(day.get(0).getCurPlayUrl(), player.getVideoPath());
        press(screen, DOWN);
        assertEquals(day.get(1).getCurPlayUrl(), player.getVideoPath());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(day.get(2).getCurPlayUrl(), player.getVideoPath());

        press(screen, KEYCODE_MENU); // on its catch-up tab; another channel's programme plays
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("ムジ総合", day.get(2).getEpgText(), "Catch-up")));
        // The other channel's list comes from a reply cached in playBackMap under "102_" plus the
        // date. The test waits for it before choosing its first programme.
        keys(menu, UP, DOWN); // the channel list, ニュース24
        idle(500);
        String other = "102_" + YESTERDAY;
        await(() -> MujiTVApplication.playBackMap.containsKey(other));
        keys(menu, RIGHT, RIGHT, OK);
        assertEquals(MujiTVApplication.playBackMap.get(other).get(0).getCurPlayUrl(), player.getVideoPath());
        // Choosing from another channel also switches the screen's channelId to that channel.
        assertEquals("102", screen.channelId);

        press(screen, KEYCODE_MENU);
        menu = ShadowDialog.getLatestDialog();
        keys(menu, RIGHT, UP, OK); // Server: サーバー2
        // The server choice rewrites the playing path to the second server's catch-up URL.
        assertTrue(player.getVideoPath().contains("/catchup/s2/"));
        keys(menu, DOWN, RIGHT, UP, OK); // Decoder: ExoPlayer
        assertEquals(1, Constants.DECODE_MODE);
        // Choosing ExoPlayer sets the global DECODE_MODE to 1 and shows the Exo view in place of
        // the system video view.
        assertTrue(root.findViewById(R.id.playBack_exoVideoView).isShown() && !video.isShown());
        keys(menu, KEYCODE_BACK);
        press(screen, KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTitleStaysAfterAServerChange() {
        PlayBackActivity screen = openOnYesterday();
        prepared(video);
        // Seeking a minute in gives the server change a position other than zero to replay from.
        video.seekTo(60000); // a minute in: the server change replays from there
        press(screen, KEYCODE_MENU);
        keys(ShadowDialog.getLatestDialog(), RIGHT, UP, OK); // Server: サーバー2
        assertTrue(shadowOf(video).getVideoPath().contains("/catchup/s2/"));
        assertEquals(day.get(1).getEpgText(), text(screen.getWindow().getDecorView(), R.id.playBack_videoName));
    }

    @Test
    public void anErrorTriesTheNextServerAndTheLastProgrammeEnds() {
        PlayBackActivity screen = openOnYesterday();
        ShadowVideoView player = shadowOf(video);
        // An error moves playback to the next entry of the programme's server list after the toast
        // and a short delay. A second error goes from index 1 back to index 0.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Playback failed, trying another server…", ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertEquals(day.get(1).getServerList().get(1).getPlayUrl(), player.getVideoPath());
        player.getOnErrorListener().onError(null, 1, 0);
        idle(1500); // round to the first again
        assertEquals(day.get(1).getServerList().get(0).getPlayUrl(), player.getVideoPath());

        // From index 1, the first UP reaches index 0 and the second wraps to the last programme of
        // the day.
        keys(screen, UP, UP); // wraps round to the last
        String last = day.get(day.size() - 1).getCurPlayUrl();
        assertEquals(last, player.getVideoPath());
        // Completion on the last programme keeps its path and shows both the toast and the
        // finished text, with nothing further to play.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(last, player.getVideoPath());
        assertEquals("This is the last one.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Catch-up finished."));
    }

    @Test
    public void aProgrammeListArrivingLateDoesNotReplaceTheShownOne() {
        PlayBackActivity screen = openOnYesterday();
        press(screen, KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        // While the test holds the backend's lock, the channel's reply is held back. The cursor
        // moves DOWN before the lock is released, so the list arrives for a row no longer focused.
        synchronized (backend) { // ニュース24's programmes come only after the cursor has moved on
            keys(menu, UP, DOWN);
            idle(500);
            press(menu, DOWN);
        }
        await(() -> MujiTVApplication.playBackMap.containsKey("102_" + YESTERDAY));
        keys(menu, RIGHT, RIGHT, OK); // a row of the list on screen, ムジ総合's
        // The chosen programme must come from the list on screen, so it is one of day's entries
        // and not the late channel's.
        assertTrue(day.contains(screen.getCurNewEpgInfo()));
    }

    @Test
    public void theMenuOpensWithNoCatchUpDates() {
        PlayBackActivity screen = openOnYesterday();
        // With no catch-up dates, the menu must still open.
        MujiTVApplication.playBackDateList.clear();
        press(screen, KEYCODE_MENU);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The soft player's surface is made (true) or dropped (false), as the window does. */
    private static void surface(SurfaceView view, boolean made) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (made) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    @Test
    public void theSoftPlayerTriesTheNextServerWhenItCannotOpenTheStream() {
        HomeActivity home = homeOnYesterday();
        Constants.DECODE_MODE = 2;
        PlayBackActivity screen = openPlayBack(home, home.curEpgInfoList);
        // No media info is set for this stream, so the shadow player cannot open it and the server
        // fallback toast appears.
        surface(screen.findViewById(R.id.playBack_videoView2), true); // no stream the player knows
        assertEquals("Playback failed, trying another server…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSoftPlayerPlaysOnWhenItsSurfaceComesStraightBack() {
        HomeActivity home = homeOnYesterday();
        Constants.DECODE_MODE = 2;
        // Every source reports a three-hour duration (10800000 ms) and no preparation delay, so
        // the stream can be opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 3600 * 1000, 0));
        PlayBackActivity screen = openPlayBack(home, home.curEpgInfoList);
        SoftVideoPlayView view = screen.findViewById(R.id.playBack_videoView2);
        surface(view, true);
        // Pausing the handler thread's looper queues the old player's release. The drop and
        // re-creation then happen first, and the queued release runs afterwards; the view must
        // still be playing.
        ShadowLooper releases = shadowOf(ReflectionHelpers.<HandlerThread>getField(view, "mHandlerThread").getLooper());
        releases.pause(); // the old player is released on that thread after the new one is made
        surface(view, false);
        surface(view, true);
        releases.idle();
        releases.unPause();
        idle(100);
        assertTrue(view.isPlaying());
    }
}
