/*
 * Checks that losing the network shows a message on Home and in the VOD and catch-up players. The
 * network helper swaps the shadow ConnectivityManager's active network and broadcasts the change.
 * The test fills the shared fields connectivity and up from Home before it calls network.
 * lostAndBackIn runs one player through a loss and a return, then tears that player down. Home is
 * paused and stopped before the players are opened over it.
 */
package com.dortara.stb.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.VideoView;

import com.dortara.stb.CatchUpTestBase;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.vod.play.VodPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** J17: a lost connection is told on Home and in the VOD and catch-up players. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest extends CatchUpTestBase {
    private static final String LOST = "The network is disconnected. Please check the connection.";
    /**
     * Set in the test from Home's system service; network needs it, so it must be assigned before
     * the first call.
     */
    private ConnectivityManager connectivity;
    /**
     * The active network at start, kept so that network(up) can restore exactly what was lost.
     */
    private NetworkInfo up;

    /** The box's network goes (null) or comes back, and the system says so. */
    private void network(NetworkInfo active) {
        shadowOf(connectivity).setActiveNetworkInfo(active);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
    }

    /** In a player: the message shows and playback stops; on return it plays again, without it. */
    private void lostAndBackIn(ActivityController<? extends Activity> screen, int videoId) {
        VideoView video = screen.get().findViewById(videoId);
        // Waits for the player to get a path, then keeps that path. An equal path after the return
        // shows the same stream resumed.
        await(() -> shadowOf(video).getVideoPath() != null);
        String path = shadowOf(video).getVideoPath();
        network(null);
        assertTrue(texts(video.getRootView()).contains(LOST));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        network(up);
        assertFalse(texts(video.getRootView()).contains(LOST));
        assertEquals(path, shadowOf(video).getVideoPath());
        // Each player is destroyed before the next one opens, so only one screen reacts to the
        // next broadcast.
        screen.pause().stop().destroy();
    }

    @Test
    public void aLostConnectionIsToldOnHomeAndInThePlayersThatPlayAgainOnItsReturn() {
        HomeActivity home = homeOnYesterday();
        connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before any loss, while the shadow still reports the starting network.
        up = connectivity.getActiveNetworkInfo();
        network(null);
        assertEquals(LOST, ShadowToast.getTextOfLatestToast());
        network(up);
        homeController.pause().stop();

        // The VOD player opens with historyTime -1 and index 0 for film 5001. Its own video view
        // id is passed so the helper finds it.
        lostAndBackIn(open(VodPlayActivity.class, new Intent(home, VodPlayActivity.class).putExtra("filmId", "5001")
                .putExtra("videoName", "ラストサムライ・ゼロ").putExtra("historyTime", -1L).putExtra("index", 0)), R.id.vodplay_videoView1);
        openPlayBack(home, home.curEpgInfoList);
        lostAndBackIn(playBack, R.id.playBack_videoView1);
    }
}
