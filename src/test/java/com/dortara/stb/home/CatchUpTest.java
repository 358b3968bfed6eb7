/*
 * Drives catch-up playback on Home by key presses, with a shadow VideoView as the player.
 * CatchUpTestBase supplies helpers such as homeOnYesterday, keys, idle and prepared. Most tests
 * follow one order: choose a recorded row, press OK again for full screen, mark the video
 * prepared, then use keys or the menu dialog. Timers are advanced with idle, for example the 2 s
 * seek delay and the half second before a channel's programmes are fetched. Backend replies are
 * waited for with await. Shared state includes MujiTVApplication.playBackMap, keyed by channel id,
 * an underscore and the date, and Constants.DECODE_MODE.
 */
package com.dortara.stb.home;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.dortara.stb.CatchUpTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.tool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** J15: catch-up on Home, started from the programme list, with its keys and its menu. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest extends CatchUpTestBase {

    @Test
    public void aRecordedProgrammePlaysPausesSeeksStepsAndItsMenuActs() {
        HomeActivity home = homeOnYesterday();
        View root = home.getWindow().getDecorView();
        List<NewEpgInfo> day = home.curEpgInfoList;
        VideoView video = home.findViewById(R.id.home_videoView);
        ShadowVideoView player = shadowOf(video);
        keys(home, DOWN, OK); // plays the second programme
        assertEquals(day.get(1).getCurPlayUrl(), player.getVideoPath());
        assertEquals("ムジ総合", text(root, R.id.home_epgInfo_channel));
        press(home, OK); // the same row again: full screen
        assertTrue(home.isFullScreen);
        // Pausing and seeking act on a prepared player, so prepared is called before those keys.
        prepared(video);
        press(home, OK);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Each RIGHT moves the chosen time by 30 s: two presses from 0 show 00:01:00 and seek to
        // 60000, and one LEFT later gives 30000.
        keys(home, RIGHT, RIGHT);
        assertEquals("00:01:00", text(root, R.id.chooseTime_tip));
        idle(2000); // the seek waits 2 s after the last key
        assertEquals(60000, video.getCurrentPosition());
        press(home, LEFT);
        idle(2000);
        assertEquals(30000, video.getCurrentPosition());

        press(home, UP); // previous programme
        assertEquals(day.get(0).getCurPlayUrl(), player.getVideoPath());
        assertEquals(day.get(0).getEpgText(), text(root, R.id.playBack_videoName));
        press(home, DOWN); // next programme
        assertEquals(day.get(1).getCurPlayUrl(), player.getVideoPath());
        keys(home, KEYCODE_BACK, KEYCODE_BACK); // hides the controls, leaves full screen
        idle(100);
        View row = ((ListView) root.findViewById(R.id.home_epgInfo_listView)).getChildAt(1);
        // The row of the programme still playing keeps its highlighted background after full
        // screen is left.
        assertEquals(R.drawable.grayred_bg, shadowOf(row.getBackground()).getCreatedFromResId());
        press(home, OK);

        press(home, KEYCODE_MENU); // on its catch-up tab: channels, dates, this day's programmes
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("ニュース24",
                "月  " + YESTERDAY.substring(5), day.get(2).getEpgText(), "Catch-up")));
        keys(menu, UP, DOWN); // the channel list, ニュース24
        idle(500); // its programmes are asked for after half a second on it
        // With channel 102 and yesterday's date, the key reads "102_" followed by that date.
        String other = "102_" + YESTERDAY;
        await(() -> MujiTVApplication.playBackMap.containsKey(other));
        keys(menu, RIGHT, RIGHT, OK); // its first programme
        assertFalse(menu.isShowing());
        assertEquals(MujiTVApplication.playBackMap.get(other).get(0).getCurPlayUrl(), player.getVideoPath());
        assertEquals("ニュース24", text(root, R.id.home_epgInfo_channel));

        press(home, KEYCODE_MENU);
        menu = ShadowDialog.getLatestDialog();
        keys(menu, RIGHT, UP, OK); // Server: サーバー2
        assertTrue(player.getVideoPath().contains("/catchup/s2/"));
        keys(menu, DOWN, RIGHT, UP, OK); // Decoder: ExoPlayer
        // Choosing the decoder sets DECODE_MODE to 1 and swaps the views: the other video view
        // shows and the VideoView hides.
        assertEquals(1, Constants.DECODE_MODE);
        assertTrue(root.findViewById(R.id.home_exoVideoView).isShown() && !video.isShown());
        // The redrawn decoder row takes the focus first; then Feedback, its first problem.
        keys(menu, DOWN, DOWN, RIGHT, UP, OK);
        // Feedback is sent in the background, so the test waits until the backend has recorded one
        // before reading it.
        await(() -> !backend.feedbacks().isEmpty());
        Map<String, String> sent = backend.feedbacks().get(0);
        assertEquals("playback 102", sent.get("type") + " " + sent.get("channel_id"));
    }

    @Test
    public void onlyRecordedRowsPlayAndCompletionGoesOnUntilTheLast() {
        HomeActivity home = home();
        VideoView video = home.findViewById(R.id.home_videoView);
        ShadowVideoView player = shadowOf(video);
        // Today's date, its list on the programme on air, which does not play.
        keys(home, RIGHT, DOWN, OK);
        // OK on the programme on air switches to the live stream of channel 101 instead of playing
        // a recording.
        assertTrue(home.isLiving && player.getVideoPath().contains("/live/s1/101/"));

        keys(home, KEYCODE_BACK, RIGHT); // back to the date, then yesterday
        // Yesterday's list loads after about a second on its date, so the test idles and then
        // waits until the first row carries that date.
        idle(1100);
        await(() -> YESTERDAY.equals(home.curEpgInfoList.get(0).getEpgDate()));
        idle(100);
        List<NewEpgInfo> day = home.curEpgInfoList;
        keys(home, DOWN, OK, OK); // the first plays, full screen
        prepared(video);
        // Finishing a programme in full screen starts the next row of the same day.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(day.get(1).getCurPlayUrl(), player.getVideoPath());
        keys(home, UP, UP); // wraps round to the last
        String last = day.get(day.size() - 1).getCurPlayUrl();
        assertEquals(last, player.getVideoPath());
        // Finishing the last row does not wrap: the path stays the same and a finished message
        // appears.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(last, player.getVideoPath());
        assertTrue(texts(home.getWindow().getDecorView()).contains("Catch-up finished."));
    }

    /** Home's catch-up in full screen, on yesterday's second programme, and its menu. */
    private Dialog catchUpMenu(HomeActivity home) {
        // DOWN selects the second row, the first OK plays it, and the second OK enters full
        // screen.
        keys(home, DOWN, OK, OK);
        press(home, KEYCODE_MENU);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aProgrammeListArrivingLateDoesNotReplaceTheShownOne() {
        HomeActivity home = homeOnYesterday();
        List<NewEpgInfo> day = home.curEpgInfoList;
        Dialog menu = catchUpMenu(home);
        idle(200); // the date list stands on yesterday
        String before = LocalDate.now().minusDays(2).toString();
        // While this block holds the backend's lock, the cursor moves across dates, so the
        // day-before list is only handled after the cursor has left that date.
        synchronized (backend) { // the day before's programmes come only after the cursor has moved on
            keys(menu, UP, RIGHT, DOWN);
            idle(500);
            press(menu, DOWN);
        }
        await(() -> MujiTVApplication.playBackMap.containsKey("101_" + before));
        keys(menu, RIGHT, OK); // a row of the list on screen, yesterday's
        // The programme chosen belongs to the list already shown, so the late reply did not
        // replace it.
        assertTrue(day.contains(home.curNewEpgInfo));
    }

    @Test
    public void theMenuOpensWithNoCatchUpDates() {
        HomeActivity home = homeOnYesterday();
        // Emptying the date list checks that the menu still opens when there are no catch-up
        // dates.
        MujiTVApplication.playBackDateList.clear();
        assertTrue(catchUpMenu(home).isShowing());
    }
}
