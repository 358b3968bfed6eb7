/*
 * Tests the upgrade check that Home runs at start, its UpgradeDialog and the download it starts.
 * start logs in again and returns the dialog only if a new one is showing. downloaded moves the
 * shadow download forward and notifies the downloads URI so the progress bar updates. The tests
 * cover update with progress and install, ignoring one version but not the next, and a
 * must-upgrade that can only be refused by leaving Home.
 */
package com.dortara.stb.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.DownLoadProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.LocalDate;

/** J8 the upgrade check at Home's start, UpgradeDialog and its download (MyDownloader). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /** Starts Home with a logged-in account; returns the upgrade dialog it opened, or null. */
    private UpgradeDialog start() {
        // Clears existing activities so each start opens a fresh Home. Remembering the latest
        // dialog lets an earlier dialog never be mistaken for a new one.
        MujiTVApplication.justRemoveActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        home = loginHome(LocalDate.now().plusDays(30).toString()).get();
        awaitReplies();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest instanceof UpgradeDialog && latest.isShowing() ? (UpgradeDialog) latest : null;
    }

    private void downloaded(ShadowDownloadManager.ShadowRequest request, long bytes) {
        request.setBytesSoFar(bytes);
        // Notifying the download's content URI stands in for the system's change report, so the
        // dialog reads the new byte count.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + request.getId()), null);
        await(() -> true);
    }

    @Test
    public void aNewerVersionAsksAndUpdateDownloadsWithProgressThenInstalls() {
        // The backend offers version 62 with 0 as the second value. The must-upgrade test passes 1
        // instead.
        backend.setUpgrade(62, 0, "Faster start");
        UpgradeDialog dialog = start();
        // The note's space is shown as "\r\n" line breaks.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Faster\r\nstart\r\n"));
        // Centre on the first button starts the download: the progress bar replaces the buttons.
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        DownLoadProgressBar bar = dialog.findViewById(R.id.upgrade_progress);
        assertTrue(bar.isShown());
        assertFalse(dialog.findViewById(R.id.upgrage_btns).isShown());

        ShadowDownloadManager manager = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(manager.getRequest(0));
        assertEquals("http://127.0.0.1:" + backend.port() + "/media/app/MujiTV.apk", request.getUri().toString());
        request.setTotalSize(2000);
        downloaded(request, 500);
        // 500 of 2000 bytes gives a progress of 500 * 100 / 2000 = 25.
        assertEquals(25, bar.getProgress());

        // Success closes the dialog, opens the APK through the file provider URI and unregisters
        // the downloads observer.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloaded(request, 2000);
        assertFalse(dialog.isShowing());
        Intent install = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dortara.stb.fileProvider/upgrade/MujiTV.apk", install.getData().toString());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
    }

    @Test
    public void anIgnoredVersionIsNotAskedAgainButTheNextOneIs() {
        backend.setUpgrade(62, 0, "Faster start");
        UpgradeDialog dialog = start();
        // RIGHT moves to the ignore button; pressing it closes the dialog and stores 62 as the
        // ignored version.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dialog.isShowing());
        assertEquals(62, Tool.getIgnoreVer(app));

        // With 62 ignored, no dialog appears. A higher version 63 asks again, and nothing was
        // downloaded along the way.
        assertNull(start());
        backend.setUpgrade(63, 0, "More");
        assertTrue(start() != null);
        assertEquals(0, ((ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
    }

    @Test
    public void aMustUpgradeCannotBeIgnoredAndLaterLeavesHome() {
        // The stored ignore for 62 has no effect on a must-upgrade: the ignore button is GONE and
        // Back leaves the dialog showing.
        Tool.saveIgnoreVer(app, 62);
        backend.setUpgrade(62, 1, "Security fix");
        UpgradeDialog dialog = start();
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_ignore).getVisibility());
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());

        // The other button closes the dialog and also finishes Home.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
