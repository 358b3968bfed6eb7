/*
 * Builds on AppTestBase with the steps that the catch-up, timeshift, settings and network tests
 * share. These are logging in to Home with a contract 30 days ahead, moving to yesterday's EPG,
 * opening PlayBackActivity and faking VideoView player events. Decode mode 3 is set before login
 * so that Home plays through a VideoView, whose listeners these helpers can reach.
 */
package com.dortara.stb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.playback.PlayBackActivity;
import com.dortara.stb.tool.Constants;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Steps of the catch-up, timeshift, settings and network tests, in decode mode 3 (a VideoView). */
public abstract class CatchUpTestBase extends AppTestBase {
    /** The remote's arrows and OK. */
    protected static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER;
    /**
     * Computed once when the class loads, in the ISO form of the local date, which is the form
     * getEpgDate is compared with.
     */
    protected static final String YESTERDAY = LocalDate.now().minusDays(1).toString();
    protected ActivityController<HomeActivity> homeController;
    protected ActivityController<PlayBackActivity> playBack;

    protected static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, which the app's
        // delayed posts need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void keys(Activity activity, int... codes) {
        for (int code : codes) {
            press(activity, code);
        }
    }

    protected static void keys(Dialog dialog, int... codes) {
        for (int code : codes) {
            press(dialog, code);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The VideoView's player reports an info code (3 rendering, 701 buffering). */
    protected static void info(VideoView video, int what) {
        // The listener is read from the VideoView's private field and called directly with a null
        // player and extra 0.
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(video, "mOnInfoListener").onInfo(null, what, 0);
    }

    /** The player is ready with three hours to play, and renders. */
    protected static void prepared(VideoView video) {
        // 3 * 3600 * 1000 ms is three hours; the prepared listener runs before info code 3 marks
        // rendering.
        shadowOf(video).setDuration(3 * 3600 * 1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        info(video, 3);
    }

    /**
     * Home after login, the channels of "all" shown and focused, the first playing live. Home shows
     * them by itself when they arrive after "all" is selected; otherwise OK opens the group.
     */
    protected HomeActivity home() {
        Constants.DECODE_MODE = 3;
        homeController = loginHome(LocalDate.now().plusDays(30).toString());
        HomeActivity home = homeController.get();
        idle(100);
        // A null adapter means Home has not shown the channels yet, so OK on the focused group
        // opens them.
        if (((ListView) home.findViewById(R.id.home_channelList)).getAdapter() == null) {
            press(home, OK);
        }
        // Waits until Home holds a current play entry and an EPG list.
        await(() -> home.curPlayInfo != null && home.curEpgInfoList != null);
        idle(1100); // the selection of the first row settles
        return home;
    }

    /** home(), then yesterday's programmes of the first channel, the focus on the first. */
    protected HomeActivity homeOnYesterday() {
        HomeActivity home = home();
        keys(home, RIGHT, RIGHT); // today, yesterday
        idle(1100); // a date loads after a second on it
        // The first entry's date shows that yesterday's list has replaced today's.
        await(() -> YESTERDAY.equals(home.curEpgInfoList.get(0).getEpgDate()));
        idle(100);
        press(home, DOWN);
        return home;
    }

    /** The catch-up screen on the day's second programme, as ChannelListDialog opens it. */
    protected PlayBackActivity openPlayBack(HomeActivity home, List<NewEpgInfo> day) {
        // The chosen programme and its day are handed over through MujiTVApplication statics; the
        // intent carries only channel 101 and yesterday's date.
        MujiTVApplication.newEpgInfo = day.get(1);
        MujiTVApplication.newEpgInfoList = new ArrayList<>(day);
        Intent intent = new Intent(home, PlayBackActivity.class).putExtra("channelId", "101").putExtra("epgDate", YESTERDAY);
        playBack = open(PlayBackActivity.class, intent);
        return playBack.get();
    }
}
