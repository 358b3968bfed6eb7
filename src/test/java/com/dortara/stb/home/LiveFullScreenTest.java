/*
 * Drives full-screen live playback through key presses on Home and its dialogs, and checks what
 * plays, what is shown and what the backend receives. fullScreen gives every test the same start:
 * "all" playing channel 101 full screen, with the first channel list already opened and closed, so
 * a later OK reopens it. The dialogs act on timers and replies arrive later, so the waits pair
 * idle, which moves the main looper's clock, with await on a condition. awaitProgrammes reads the
 * programme list's adapter by reflection to learn which date it holds.
 */
package com.dortara.stb.home;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_3;
import static android.view.KeyEvent.KEYCODE_9;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_CHANNEL_DOWN;
import static android.view.KeyEvent.KEYCODE_CHANNEL_UP;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.playback.PlayBackActivity;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Full-screen live TV (J12, J13): the channel list, number entry, channel keys, the live menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveFullScreenTest extends LiveTestBase {

    /** Plays "all" full screen; the channel list that opens the first time closes after 3 s. */
    private Dialog fullScreen() {
        // start and showAll leave "all" playing its first channel on the small screen, and OK on
        // it goes full screen.
        start();
        showAll();
        key(KEYCODE_DPAD_CENTER); // OK on the playing channel
        assertTrue(home.isFullScreen);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof ChannelListDialog && list.isShowing());
        idle(500); // the list asks for the playing channel's dates after half a second
        await(() -> ((ListView) list.findViewById(R.id.live_epgDateList)).getAdapter() != null);
        // With the 500 ms before it, 3 s have now passed since the list opened, which is when the
        // list closes by itself.
        idle(2500);
        assertFalse(list.isShowing());
        return list;
    }

    private void awaitPlaying(String channelPath) {
        // Only the end of the path is compared, because the host part comes from the backend; the
        // channel path is the number's digits behind "1", so 003 plays 103.
        await(() -> playing().endsWith("/live/s1/" + channelPath + "/index.m3u8"));
    }

    /** Waits, the list's half-second delay included, until the list holds the date's programmes. */
    private static void awaitProgrammes(ListView programmes, String date) {
        idle(500);
        await(() -> {
            // A null adapter means no reply has been shown yet, and the first programme's date
            // tells which day the adapter holds, so a list of another date keeps the wait going.
            List<NewEpgInfo> shown = programmes.getAdapter() == null ? null
                    : ReflectionHelpers.getField(programmes.getAdapter(), "newEpgInfoList");
            return shown != null && shown.get(0).getEpgDate().equals(date);
        });
    }

    @Test
    public void channelsSwitchByTheListByNumberAndByChannelKeysWrappingRound() {
        Dialog list = fullScreen();
        // The list has closed by itself, so OK on the full-screen video reopens it.
        key(KEYCODE_DPAD_CENTER);
        assertTrue(list.isShowing());
        // Down moves from the playing channel to the second one, and OK plays it on path 102.
        key(list, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        awaitPlaying("102");
        assertEquals("ニュース24", text(R.id.right_channelName));
        // Back closes the list so that the digit keys below reach Home.
        key(list, KEYCODE_BACK);

        // The digits show at once, but the switch waits until 3 s pass without a key; then channel
        // 003 plays path 103.
        key(KEYCODE_0, KEYCODE_0, KEYCODE_3);
        assertEquals("003", text(R.id.play_number));
        idle(3000);
        awaitPlaying("103");
        key(KEYCODE_9, KEYCODE_1); // 091 is locked, not in "all" in normal mode
        // After the same 3 s, a number with no channel in "all" leaves 103 playing and only shows
        // the toast.
        idle(3000);
        assertEquals(home.getString(R.string.switch_nochannel), ShadowToast.getTextOfLatestToast());

        key(KEYCODE_CHANNEL_DOWN, KEYCODE_CHANNEL_DOWN, KEYCODE_CHANNEL_DOWN); // 3, 2, 1, then 10
        // Channel keys switch without the 3 s wait. From 003 the third press passes 001 and wraps
        // to the last number, 010, which plays path 110.
        assertEquals("010", text(R.id.play_number));
        idle(500);
        awaitPlaying("110");
        // Up from the last number wraps to the first one, 001 on path 101.
        key(KEYCODE_CHANNEL_UP);
        idle(500);
        awaitPlaying("101");
    }

    @Test
    public void aRecordedProgrammeInTheListOpensCatchUpAndOneOnAirIsRefused() {
        Dialog list = fullScreen();
        key(KEYCODE_DPAD_CENTER);
        key(list, KEYCODE_DPAD_RIGHT); // shows the channel's dates and programmes, on today
        ListView programmes = list.findViewById(R.id.live_epgInfoList);
        awaitProgrammes(programmes, MujiTVApplication.dateNow);
        key(list, KEYCODE_DPAD_UP); // yesterday
        String yesterday = LocalDate.now().minusDays(1).toString();
        awaitProgrammes(programmes, yesterday);
        // Right moves into the programmes, where OK on a recorded one starts PlayBackActivity with
        // the channel and date as extras and stores the programme in MujiTVApplication.newEpgInfo.
        key(list, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        Intent catchUp = nextStarted(home);
        assertEquals(PlayBackActivity.class.getName(), catchUp.getComponent().getClassName());
        assertEquals("101", catchUp.getStringExtra("channelId"));
        assertEquals(yesterday, catchUp.getStringExtra("epgDate"));
        assertEquals(yesterday, MujiTVApplication.newEpgInfo.getEpgDate());

        key(list, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN); // today: its programme on air is selected
        awaitProgrammes(programmes, MujiTVApplication.dateNow);
        key(list, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        // A programme on air is not recorded yet, so nothing starts and only the not_recorded
        // toast shows.
        assertEquals(null, nextStarted(home));
        assertEquals(home.getString(R.string.not_recorded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLateProgrammeListOfAnEarlierDateIsKeptButNotShownOverTheChosenOne() {
        Dialog list = fullScreen();
        key(KEYCODE_DPAD_CENTER);
        key(list, KEYCODE_DPAD_RIGHT);
        ListView programmes = list.findViewById(R.id.live_epgInfoList);
        awaitProgrammes(programmes, MujiTVApplication.dateNow);
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The reply for yesterday's programmes is held back 1 s, so it arrives after the list has
        // gone back to today.
        backend.delay("date=" + yesterday, 1000);
        key(list, KEYCODE_DPAD_UP); // yesterday, asked for after half a second, comes late
        idle(500);
        key(list, KEYCODE_DPAD_DOWN); // today again, from what the list keeps
        idle(500);
        // The list stores each reply under "channel_date", so the wait ends once yesterday's late
        // reply is stored.
        Map<String, ?> kept = ReflectionHelpers.getField(list, "epgInfoListMap");
        await(() -> kept.containsKey("101_" + yesterday));
        // One more frame lets the list act on the late reply, which must not replace today's
        // programmes. If it did, OK would land on one of yesterday's recorded programmes and start
        // catch-up instead of being refused.
        idle(50);
        key(list, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER); // today's programme on air
        assertNull(nextStarted(home));
        assertEquals(home.getString(R.string.not_recorded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelWithoutDatesShowsNoneInTheList() {
        start();
        showAll();
        // With zero days of guide, the reply for dates is an empty list.
        backend.setEpgDays(0);
        key(KEYCODE_DPAD_CENTER); // full screen, the channel list asks for the dates after half a second
        Dialog list = ShadowDialog.getLatestDialog();
        idle(500);
        await(() -> MujiTVApplication.playBackDateList.isEmpty()); // the empty reply is taken
        idle(50);
        assertTrue(list.isShowing());
        // The list stays open, and its date list gets no adapter for the empty reply.
        assertNull(((ListView) list.findViewById(R.id.live_epgDateList)).getAdapter());
    }

    @Test
    public void theLiveMenuSwitchesServerAndDecoderAndSendsFeedback() {
        fullScreen();
        // The problem list arrives from the server after full screen, and the item added next
        // exists only in the app's copy.
        await(() -> !MujiTVApplication.problemList.isEmpty());
        ProblemItem withdrawn = new ProblemItem(); // a problem the server no longer knows
        withdrawn.setProblemId(99);
        withdrawn.setProblemTitle("旧項目");
        MujiTVApplication.problemList.add(withdrawn);
        key(KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof LiveMenuDialog && menu.isShowing());

        key(menu, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); // サーバー2
        // The second server's URL is the API base with "/api/" replaced by the media path of
        // server s2 for channel 101, and the choice is also stored as the live server code.
        String second = backend.apiBase().replace("/api/", "/media/live/s2/101/index.m3u8");
        await(() -> second.equals(playing()));
        assertEquals("s2", Tool.getServer(home, "live"));

        key(menu, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); // Software
        // Software decoding is mode 2. It is set in Constants and saved under DECODE_MODE in the
        // settings preferences, and playback moves to the second video view with the same URL
        // while the first one is hidden.
        assertEquals(2, Constants.DECODE_MODE);
        assertEquals(2, home.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE).getInt("DECODE_MODE", 0));
        View soft = home.findViewById(R.id.home_videoView2);
        assertEquals(View.VISIBLE, soft.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_videoView).getVisibility());
        assertEquals(Uri.parse(second), ReflectionHelpers.getField(soft, "mUri"));

        key(menu, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER); // 映らない
        // The first problem sends one feedback with problem id 1, type live and the playing
        // channel.
        await(() -> backend.feedbacks().size() == 1);
        Map<String, String> sent = backend.feedbacks().get(0);
        assertEquals("1", sent.get("arr_problem_id"));
        assertEquals("live", sent.get("type"));
        assertEquals("101", sent.get("channel_id"));
        await(() -> home.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));

        // Four steps down from the first problem select the added item 99, which the server
        // refuses. Its message comes back inside feedback_fail, and the backend still holds one
        // feedback.
        key(menu, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        String refused = home.getString(R.string.feedback_fail, "受付できませんでした（不明な問題番号）");
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.feedbacks().size());
    }
}
