/*
 * Tests live TV on Home using helpers from LiveTestBase such as start, showAll, key, text and
 * playing, together with the shared home field and backend. A test opens Home, shows the channels
 * of every group, moves the focus with D-pad keys, idles the main looper for the app's timers and
 * awaits backend replies. The checks cover the group list and private mode, favourites, and the
 * VOD group that opens VodListActivity. They also cover late channel replies, which server URL
 * plays, and the programme guide with its marks and its refresh each minute. Finally they cover
 * the date strip and the scrolling notice.
 */
package com.dortara.stb.home;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.ScrollTextView;
import com.dortara.stb.vod.vodlist.VodListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Live TV on Home (J9-J11, J14): groups, channels, the preview and the programme guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveTest extends LiveTestBase {

    /** The status column of every programme row, as the list's adapter draws them. */
    private List<String> marks() {
        // Each row is built with the adapter's getView for every position, so rows the ListView
        // has not laid out are included too.
        ListView list = home.findViewById(R.id.home_epgInfo_listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.epgInfo_status)).getText().toString());
        }
        return out;
    }

    @Test
    public void groupsOpenTheirChannelsOrFavouritesAndAVodGroupOpensTheVodList() {
        start();
        assertEquals(asList("すべて", "お気に入り", "ニュース", "ドラマ", "スポーツ", "キッズ", "映画", "シリーズ"),
                texts(home.findViewById(R.id.home_groupList))); // the locked 成人 is hidden in mode 0
        showAll();
        List<String> all = texts(home.findViewById(R.id.home_channelList));
        // Each channel row gives two texts, number and name, so the 20 texts are 10 channels.
        assertEquals(20, all.size());
        // The last pair is channel 010, and the locked group's channel never appears in mode 0.
        assertEquals(asList("010", "アニメタウン"), all.subList(18, 20));
        assertFalse(all.contains("ナイトシアター"));

        // LEFT returns to the group list, DOWN moves to the second group, favourites, and CENTER
        // opens it.
        key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(asList("001", "ムジ総合", "004", "ドラマ一番", "007", "スポーツライブ", "010", "アニメタウン"),
                texts(home.findViewById(R.id.home_channelList))); // the favourites
        key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(asList("001", "ムジ総合", "002", "ニュース24", "003", "経済チャンネル"),
                texts(home.findViewById(R.id.home_channelList)));

        // Four more DOWNs reach 映画, a VOD group; its id and name travel as the pid and name
        // extras.
        key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        Intent vod = nextStarted(home);
        assertEquals(VodListActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals("35", vod.getStringExtra("pid"));
        assertEquals("映画", vod.getStringExtra("name"));
    }

    @Test
    public void channelsThatComeLateStayWithTheGroupClickedNotTheOneSelectedSince() {
        // These delays let the group clicks and focus moves happen before the channel replies
        // arrive.
        backend.delay("type=all", 6000); // every group's channels come late
        backend.delay("channel_cate_id=11", 1000);
        backend.addAccount("user01", "secret", LocalDate.now().plusDays(30).toString(), "1234");
        Intent login = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("account", "user01").putExtra("pwd", "secret");
        home = Robolectric.buildActivity(HomeActivity.class, login).setup().get();
        await(() -> ((ListView) home.findViewById(R.id.home_groupList)).getAdapter() != null);
        key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN); // ニュース clicked, ドラマ selected
        await(() -> texts(home.findViewById(R.id.home_channelList)).contains("ニュース24"));
        key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER); // ドラマ clicked
        await(() -> texts(home.findViewById(R.id.home_channelList)).contains("ドラマ一番"));
        // allChannelList is still null, so the check ran before the delayed reply with every
        // group's channels.
        assertNull(MujiTVApplication.allChannelList); // before the channels of every group came
    }

    @Test
    public void inPrivateModeTheLockedGroupShowsItsChannels() {
        Tool.saveMode2Sp(RuntimeEnvironment.getApplication(), 1);
        start();
        // In mode 1 the locked group 成人 appears, at index 6 of the group list.
        assertEquals("成人", texts(home.findViewById(R.id.home_groupList)).get(6));
        showAll();
        key(KEYCODE_DPAD_LEFT);
        // Six DOWNs from the first group reach index 6, the locked group.
        for (int i = 0; i < 6; i++) {
            key(KEYCODE_DPAD_DOWN);
        }
        key(KEYCODE_DPAD_CENTER);
        assertEquals(asList("091", "ナイトシアター", "092", "ミッドナイトTV"), texts(home.findViewById(R.id.home_channelList)));
    }

    @Test
    public void aSelectedChannelPlaysItsDefaultServerUnderItsNameAndProgramme() {
        start();
        showAll();
        // With no saved server, the first channel, 101, plays on the default server s1.
        assertTrue(playing().endsWith("/live/s1/101/index.m3u8"));
        assertEquals("ムジ総合", text(R.id.home_epgInfo_channel));
        // The current-programme text equals the text of the row marked On air.
        assertEquals(home.curEpgInfoList.get(marks().indexOf("On air")).getEpgText(), text(R.id.home_epgInfo_curPlay));

        key(KEYCODE_DPAD_DOWN); // the channel the focus rests on plays after a second
        idle(1000);
        await(() -> playing().contains("/102/"));
        assertTrue(playing().endsWith("/live/s1/102/index.m3u8"));
        assertEquals("ニュース24", text(R.id.home_epgInfo_channel));
    }

    @Test
    public void thePreviewStoppedByAPauseWithoutAStopPlaysAgainOnResume() {
        ActivityController<HomeActivity> controller = loginHome(LocalDate.now().plusDays(30).toString());
        home = controller.get();
        showAll();
        View video = home.findViewById(R.id.home_videoView), loading = home.findViewById(R.id.home_player_ProgressBar);
        // Code 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START; passing it to the view's info
        // listener hides the loading spinner.
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(video, "mOnInfoListener").onInfo(null, 3, 0); // it renders
        assertFalse(loading.isShown());
        controller.pause().resume(); // a window of the system over Home for a while
        // After resume the spinner shows again and the same stream URL is set, so playback was
        // started over.
        assertTrue(loading.isShown() && playing().endsWith("/live/s1/101/index.m3u8"));
    }

    @Test
    public void theServerSavedFromTheLiveMenuPlaysAndAnUnknownOneFallsBackToTheDefault() {
        // saveServer stores s2 for live, so the first channel plays on s2.
        Tool.saveServer(RuntimeEnvironment.getApplication(), "live", "s2");
        start();
        showAll();
        assertTrue(playing().endsWith("/live/s2/101/index.m3u8"));

        // A code that matches no server makes the next channel fall back to s1.
        MujiTVApplication.live_serverCode = "gone";
        key(KEYCODE_DPAD_DOWN);
        idle(1000);
        await(() -> playing().contains("/102/"));
        assertTrue(playing().endsWith("/live/s1/102/index.m3u8"));
    }

    @Test
    public void theGuideMarksRecordedOnAirAndComingProgrammesAndMovesTheMarkEachMinute() {
        start();
        showAll();
        ViewGroup dates = home.findViewById(R.id.home_epgDate_content);
        assertEquals(7, dates.getChildCount());
        // The tags hold date strings, and the strip runs backwards from today.
        assertEquals(MujiTVApplication.dateNow, dates.getChildAt(0).getTag()); // the strip starts at today
        assertEquals(LocalDate.now().minusDays(1).toString(), dates.getChildAt(1).getTag());
        List<String> today = marks();
        int onAir = today.indexOf("On air");
        // Exactly one row is On air: its first and last index agree.
        assertTrue(today.lastIndexOf("On air") == onAir && onAir >= 0);
        for (int i = 0; i < today.size(); i++) {
            // Rows before the one on air read Catch-up, and rows after it read Coming.
            assertEquals(i < onAir ? "Catch-up" : i == onAir ? "On air" : "Coming", today.get(i));
        }

        key(KEYCODE_DPAD_RIGHT); // to today's date
        key(KEYCODE_DPAD_RIGHT); // to yesterday's, loaded after a second on it
        idle(1000);
        await(() -> !MujiTVApplication.dateNow.equals(home.curEpgInfoList.get(0).getEpgDate()));
        // Every row of a past day reads Catch-up.
        assertTrue(marks().stream().allMatch("Catch-up"::equals));

        key(KEYCODE_DPAD_LEFT); // back to today
        idle(1000);
        await(() -> MujiTVApplication.dateNow.equals(home.curEpgInfoList.get(0).getEpgDate()));
        assertEquals(today, marks());

        // The server's clock now stands just past the start of the next programme (or of the
        // first, when the last one is on air); the minute's refresh moves the mark there.
        int next = (onAir + 1) % today.size();
        long start = Tool.getRealTime(MujiTVApplication.dateNow, home.curEpgInfoList.get(next).getEpgPlayTime());
        // Setting interval to start + 1000 minus the current time moves the time the app uses to
        // one second after that start, so no real waiting is needed.
        ReflectionHelpers.setField(home, "interval", start + 1000 - System.currentTimeMillis());
        // Requests are counted here so that only live play_url requests made after the refresh
        // count.
        int requests = backend.requests().size();
        // Idling a full minute lets the refresh timer fire once.
        idle(60000);
        List<String> moved = marks();
        for (int i = 0; i < moved.size(); i++) {
            assertEquals(i < next ? "Catch-up" : i == next ? "On air" : "Coming", moved.get(i));
        }
        // and the live channel is asked for again
        await(() -> backend.requests().stream().skip(requests).anyMatch(r -> r.contains("live/play_url")));
    }

    @Test
    public void withFewerThanSevenDatesTheRightArrowKeepsTheStrip() {
        // With three dates from the backend, the strip has three children instead of seven.
        backend.setEpgDays(3);
        start();
        showAll();
        ViewGroup dates = home.findViewById(R.id.home_epgDate_content);
        assertEquals(3, dates.getChildCount());
        // The fourth RIGHT passes the last date and lands on the right arrow; CENTER there adds no
        // dates.
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT); // past the last date
        assertEquals(R.id.home_epgDate_rightArrow, home.getWindow().getDecorView().findFocus().getId());
        key(KEYCODE_DPAD_CENTER);
        assertEquals(3, dates.getChildCount());
    }

    @Test
    public void theNoticeFromTheServerScrollsOnHome() {
        start();
        ScrollTextView notice = home.findViewById(R.id.scroll_text);
        // The notice arrives from the backend, so the test waits until the view is shown.
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("5/25 02:00-04:00 メンテナンスを行います　　新チャンネル「アニメタウン」を追加しました", notice.getText());
    }

    @Test
    public void aNewNoticeScrollsAfterTheLastOneHasEnded() throws Exception {
        start();
        ScrollTextView notice = home.findViewById(R.id.scroll_text);
        await(() -> notice.getVisibility() == View.VISIBLE);
        // One pass at speed 10 finishes quickly, after which the view hides itself.
        notice.setScrollTimes(1);
        notice.setSpeed(10); // a quick first pass
        // surfaceCreated is called by hand to start the scrolling pass.
        notice.surfaceCreated(notice.getHolder());
        await(() -> notice.getVisibility() == View.GONE); // one pass, then hidden
        notice.setSpeed(1); // the next one takes seconds
        // showScrollText is private, so it is reached through reflection with a String argument.
        ReflectionHelpers.callInstanceMethod(home, "showScrollText", ClassParameter.from(String.class, "新着"));
        // The sleep and idle(0) give the scroll thread and the main looper time to handle the new
        // text before the checks.
        Thread.sleep(200);
        idle(0);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("新着", notice.getText());
        // Releases the surface that the test started by hand.
        notice.surfaceDestroyed(notice.getHolder());
    }
}
