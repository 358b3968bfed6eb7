/*
 * Shared setup for the VOD screens' tests. login signs in through Home with an account that ends a
 * year from now, then resets app-wide static state: decode mode 3, the cached bitmap and the saved
 * VOD server. openDetail builds on login to open the loaded detail of film 5027. saveHistory seeds
 * rows in the form the player writes them, choose answers dialogs as the remote does, and
 * startPlayer opens a player and waits for its path.
 */
package com.dortara.stb.vod;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.vod.play.VodPlayActivity;
import com.dortara.stb.vod.voddetail.VodDetailActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** Logged in, the player in decode mode 3 (a VideoView the test drives), for the VOD screens' tests. */
abstract class VodTestBase extends AppTestBase {

    void login() {
        loginHome(LocalDate.now().plusYears(1).toString());
        // DECODE_MODE is static, so each test sets it again after logging in.
        Constants.DECODE_MODE = 3;
        // These are static fields, so values left by an earlier test could otherwise carry over.
        // With no saved server, the player starts on the first one.
        MujiTVApplication.theBitmap = null;
        MujiTVApplication.vod_serverCode = null;
    }

    /** The detail of the 24-episode series, as the VOD list opens it, once loaded. */
    VodDetailActivity openDetail() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodDetailActivity.class)
                .putExtra("filmId", "5027").putExtra("title", "東京ミステリー");
        VodDetailActivity detail = open(VodDetailActivity.class, intent).get();
        // Waits until that title is on screen, so callers get the detail after it has loaded.
        await(() -> texts(detail.getWindow().getDecorView()).contains("病院の24時"));
        return detail;
    }

    /** A history row as the player writes it: on stop (a position) or on an episode's completion. */
    static void saveHistory(String episodeId, long position, int completedIndex) throws Exception {
        VideoPlayHistory history = new VideoPlayHistory();
        // Always film 5027; the name and logo are placeholders. The current time as the watch date
        // makes this the newest row.
        history.setVideoID("5027");
        history.setVideoName("111");
        history.setVideoLogo("111");
        history.setWatchHowLong(position);
        history.setWatchEpisode(episodeId);
        history.setWatchDate(System.currentTimeMillis() + "");
        // A completedIndex above 0 stores a finished episode with that index and lastEpisode -1.
        // With 0, only the unfinished position is stored.
        if (completedIndex > 0) {
            history.setPlayComplete(1);
            history.setWatchEpisodeIndex(completedIndex);
            history.setLastEpisode(-1);
        }
        new HistoryModule(RuntimeEnvironment.getApplication()).insertOrUpdateHistory(history);
    }

    /** Presses a button of the dialog as a remote does: focus, then OK. */
    static void choose(AlertDialog dialog, int which) {
        // The button gets the focus first, because DPAD_CENTER acts on the focused view.
        dialog.getButton(which).requestFocus();
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Opens the player the intent names; returns its video view once it has a path. */
    static VideoView startPlayer(Intent intent) {
        VodPlayActivity player = open(VodPlayActivity.class, intent).get();
        VideoView video = player.findViewById(R.id.vodplay_videoView1);
        // The path is set after the player loads its episode data, so the caller waits for it
        // before using the view.
        await(() -> shadowOf(video).getVideoPath() != null);
        return video;
    }
}
