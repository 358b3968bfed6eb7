/*
 * Drives HomeActivity's timeshift with remote keys under Robolectric and checks, after each step,
 * the exact path its VideoView plays. The long test starts from full-screen live and opens the
 * timeshift panel. It steps back in time, changes the day and types a time. Then it picks
 * programmes in the timeshift menu, including while a slow reply is pending, and returns to live.
 * Expected paths come from replayAt, so each one follows the date and time the panel or menu
 * shows. The second test checks that a decoder switch in the menu keeps playing the same replay.
 */
package com.dortara.stb.home.timeshift;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dortara.stb.CatchUpTestBase;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Map;

/** J16: timeshift from full-screen live, its dialog and its menu, and back to live. */
@RunWith(RobolectricTestRunner.class)
public class TimeShiftTest extends CatchUpTestBase {

    /**
     * Builds the expected replay path: the current channel's timeshift URL with start_time set to
     * Tool.strDate2Long of "date time". Assertions pass the time read from the panel, so they hold
     * however far the steps actually went.
     */
    private static String replayAt(HomeActivity home, String date, String time) {
        return home.curPlayInfo.getTsPlayUrl() + "&start_time=" + Tool.strDate2Long(date + " " + time);
    }

    @Test
    public void seekBackChangeDateTypeATimePickAProgrammeAndReturnToLive() {
        HomeActivity home = home();
        VideoView video = home.findViewById(R.id.home_videoView);
        // DOWN only selects the next channel; playback switches after about a second on it, hence
        // the 1100 ms idle before waiting for channel 102.
        press(home, DOWN); // the second channel plays after a second on it
        idle(1100);
        await(() -> home.curPlayInfo.getChannelId() == 102);
        press(home, OK); // full screen, with the channel list the first time
        // Back closes the channel list that the first OK brings up, so the next keys reach Home
        // again.
        press(ShadowDialog.getLatestDialog(), KEYCODE_BACK);
        String live = shadowOf(video).getVideoPath();
        assertTrue(live, live.contains("/live/s1/102/"));

        String today = LocalDate.now().toString();
        press(home, LEFT);
        Dialog ts = ShadowDialog.getLatestDialog();
        View panel = ts.getWindow().getDecorView();
        // LocalDate.toString is yyyy-MM-dd, so substring(5) keeps the MM-dd part that the panel's
        // date ends with.
        assertTrue(text(panel, R.id.timeShift_date).endsWith(today.substring(5)));
        press(ts, LEFT); // back 30 s, and 30 s more on the first release
        idle(1000);
        assertEquals(replayAt(home, today, text(panel, R.id.timeShift_time)), shadowOf(video).getVideoPath());
        assertTrue(home.findViewById(R.id.timeshift_flag).isShown());

        press(ts, UP);
        // UP from today has no later day to move to, so only the toast changes.
        assertEquals("This is already today.", ShadowToast.getTextOfLatestToast());
        String shown = text(panel, R.id.timeShift_time);
        press(ts, DOWN); // the day before, same time
        idle(500);
        assertTrue(text(panel, R.id.timeShift_date).endsWith(YESTERDAY.substring(5)));
        assertEquals(replayAt(home, YESTERDAY, shown), shadowOf(video).getVideoPath());
        // The 30 s step is not played yet when DOWN and then UP go back to yesterday, so the
        // expected path pairs yesterday with the stepped time.
        press(ts, RIGHT); // 30 s on; the day before, then yesterday, before that step is played
        String later = text(panel, R.id.timeShift_time);
        press(ts, DOWN);
        idle(1000);
        press(ts, UP);
        idle(500);
        assertEquals(replayAt(home, YESTERDAY, later), shadowOf(video).getVideoPath());

        // Four digits fill hours and minutes, with seconds left at 00, and the 12:30:00 time shows
        // at once.
        keys(ts, KEYCODE_1, KEYCODE_2, KEYCODE_3, KEYCODE_0);
        assertEquals("12:30:00", text(panel, R.id.timeShift_time));
        idle(3200); // entered 3 s after the last digit
        assertEquals(replayAt(home, YESTERDAY, "12:30:00"), shadowOf(video).getVideoPath());

        press(ts, KEYCODE_MENU); // the timeshift menu, on that day's programmes
        assertFalse(ts.isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu fills its programme list from a reply, so the test waits for the first rows
        // before it moves through them.
        await(() -> ((ViewGroup) menu.findViewById(R.id.ts_epgdInfo)).getChildCount() > 0);
        idle(100);
        keys(menu, UP, OK); // the first programme, 00:00
        assertEquals(replayAt(home, YESTERDAY, "00:00:00"), shadowOf(video).getVideoPath());
        String dayBefore = LocalDate.now().minusDays(2).toString();
        // The backend holds replies for the day before by a second, so this request is still
        // pending while yesterday's rows are picked.
        backend.delay("date=" + dayBefore, 1000);
        keys(menu, UP, RIGHT, DOWN); // the day before focused, down at once: yesterday's programmes
        String time = text(menu.getCurrentFocus(), R.id.timeshift_epg_time);
        press(menu, OK);
        assertEquals(replayAt(home, YESTERDAY, time + ":00"), shadowOf(video).getVideoPath());
        idle(500); // the day before is asked for, its reply slow
        keys(menu, UP, LEFT); // yesterday again, from what the menu keeps
        idle(500);
        // The menu keeps fetched lists by reflection-read key channelId_date. Waiting for the slow
        // day's key shows that its late arrival still leaves yesterday's rows focused.
        Map<String, ?> kept = ReflectionHelpers.getField(menu, "epgInfoListMap");
        await(() -> kept.containsKey("102_" + dayBefore));
        keys(menu, DOWN);
        time = text(menu.getCurrentFocus(), R.id.timeshift_epg_time);
        press(menu, OK);
        assertEquals(replayAt(home, YESTERDAY, time + ":00"), shadowOf(video).getVideoPath());
        press(menu, KEYCODE_BACK);

        // A digit pressed on the picture opens the panel. Back closes it, and Back on Home leaves
        // timeshift.
        press(home, KEYCODE_1); // a digit on the picture opens the timeshift panel with it
        press(ShadowDialog.getLatestDialog(), KEYCODE_BACK);
        press(home, KEYCODE_BACK);
        assertEquals("Back to live", ShadowToast.getTextOfLatestToast());
        // Live is the path captured before timeshift, so returning means the same live URL plays
        // again.
        await(() -> live.equals(shadowOf(video).getVideoPath()));
        assertTrue(home.isLiving && !home.findViewById(R.id.timeshift_flag).isShown());
        press(home, KEYCODE_3); // a channel number starts afresh
        // Only the 3 shows as "003", which proves the earlier 1 did not linger as part of a
        // channel number.
        assertEquals("003", text(home.getWindow().getDecorView(), R.id.play_number));
    }

    @Test
    public void aDecoderChosenInTheTimeshiftMenuPlaysOnFromThere() {
        HomeActivity home = home();
        press(home, OK); // full screen, with the channel list the first time
        press(ShadowDialog.getLatestDialog(), KEYCODE_BACK);
        press(home, LEFT);
        Dialog ts = ShadowDialog.getLatestDialog();
        press(ts, LEFT);
        idle(1000);
        String replay = shadowOf((VideoView) home.findViewById(R.id.home_videoView)).getVideoPath();
        press(ts, KEYCODE_MENU);
        keys(ShadowDialog.getLatestDialog(), RIGHT, RIGHT, UP, LEFT, LEFT, RIGHT, OK); // Decoder: Software
        // The second video view gets the replay's URI, read by reflection from its mUri field. It
        // plays on from the replay rather than from live.
        assertEquals(Uri.parse(replay), ReflectionHelpers.getField(home.findViewById(R.id.home_videoView2), "mUri"));
    }

    @Test
    public void sixTypedDigitsAreAlreadyAFullTime() {
        // Six digits already form HHmmss, so formatSixNumeber returns them unchanged.
        assertEquals("123456", Tool.formatSixNumeber("123456"));
    }
}
