/*
 * Shared setup for live tests: it logs in to a Home with a 30-day contract, selects "all" and
 * waits until the first channel plays with a guide. Each key press on Home or a dialog gets 50 ms
 * of looper time, and playing reads, through the Robolectric shadow, the path handed to
 * home_videoView. DECODE_MODE and the live server code are static, so they are reset around each
 * test.
 */
package com.dortara.stb.home;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.tool.Constants;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.time.LocalDate;

/** Home logged in, playing live in decode mode 3, whose VideoView keeps the path it plays. */
public abstract class LiveTestBase extends AppTestBase {
    /**
     * Set by start, and every helper that reads views uses it, so start must run first.
     */
    protected HomeActivity home;

    @Before
    public void hardDecoder() {
        // The mode is static and a test may change it, so it is set again before each test.
        Constants.DECODE_MODE = 3;
        forgetLiveServer();
    }

    /** Static: the live menu's choice would outlive the test. */
    @After
    public void forgetLiveServer() {
        MujiTVApplication.live_serverCode = null;
    }

    protected void start() {
        // A contract ending 30 days from now stays clear of the expiry screen, so Home remains the
        // activity under test.
        home = loginHome(LocalDate.now().plusDays(30).toString()).get();
        idle(50);
    }

    /**
     * Shows the channels of "all" and waits for its first channel to play with its guide. The
     * channels show by themselves when they arrive after "all" was selected; else OK loads them.
     */
    protected void showAll() {
        // A null adapter means the channels of "all" have not been shown yet.
        if (((ListView) home.findViewById(R.id.home_channelList)).getAdapter() == null) {
            key(KEYCODE_DPAD_CENTER);
        }
        // The path being played and Home's current guide list must both be set before any key is
        // pressed.
        await(() -> playing() != null && home.curEpgInfoList != null);
        idle(50);
    }

    /** Presses keys on Home, each followed by a frame for the lists to lay out. */
    protected void key(int... codes) {
        for (int code : codes) {
            press(home, code);
            idle(50);
        }
    }

    protected static void key(Dialog dialog, int... codes) {
        for (int code : codes) {
            press(dialog, code);
            idle(50);
        }
    }

    protected String playing() {
        return shadowOf((VideoView) home.findViewById(R.id.home_videoView)).getVideoPath();
    }

    protected String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    protected static void idle(long ms) {
        // Runs the main looper's tasks that fall due within the given time, so delays of that
        // length fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        await(() -> true);
    }
}
