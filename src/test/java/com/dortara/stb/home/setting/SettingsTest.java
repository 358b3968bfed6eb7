/*
 * Drives the settings pages by remote keys from a logged-in Home. settings opens SettingActivity
 * from Home and keeps both controllers, so a test can recreate the settings or bring Home back and
 * see the settings take effect. typePin clears a field and types digits, and answer presses the
 * focused button and returns the toast that follows. unlock chains them on the unlock dialog and
 * returns focus to its field, so it can be called again. The PIN accepted at first is 1234.
 */
package com.dortara.stb.home.setting;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.VideoView;

import com.dortara.stb.CatchUpTestBase;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J18: the settings pages, private mode behind the PIN, PIN change, hints and decoder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CatchUpTestBase {
    /**
     * Kept so a test can recreate the settings screen.
     */
    private ActivityController<SettingActivity> settingsController;

    /** MENU on Home opens the settings, on the account page. */
    private SettingActivity settings() {
        HomeActivity home = home();
        press(home, KEYCODE_MENU);
        // Home is stopped as if covered, so restart and resume can bring it back later.
        homeController.pause().stop();
        settingsController = open(SettingActivity.class, nextStarted(home));
        return settingsController.get();
    }

    /** Clears the focused field (its cursor at the end) and types the digits with the remote. */
    private static void typePin(Dialog dialog, String pin) {
        // Six deletes clear a PIN of up to six digits.
        keys(dialog, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_DEL);
        // Digit key codes are consecutive, so KEYCODE_0 plus a digit's value gives its key; '5'
        // gives KEYCODE_5.
        pin.chars().forEach(c -> press(dialog, KEYCODE_0 + c - '0'));
    }

    /** Presses the focused button of a dialog; the toast the stand-in's answer brings. */
    private static String answer(Dialog dialog) {
        // The reset makes the wait end on the new toast, not on one left from before.
        ShadowToast.reset();
        press(dialog, OK);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** On the unlock dialog's field: the PIN, then Unlock, then back to the field. */
    private static String unlock(Dialog lock, String pin) {
        typePin(lock, pin);
        press(lock, DOWN);
        String toast = answer(lock);
        // Back to the field, so the next call types its PIN there.
        press(lock, UP);
        return toast;
    }

    @Test
    public void pagesSwitchAndPrivateModeDecoderAndHintsApplyOnHome() {
        SettingActivity settings = settings();
        View root = settings.getWindow().getDecorView();
        // The account page shows first, and the other pages' texts are not on it.
        assertTrue(texts(root).containsAll(List.of("Account", "Hints", "Name: user01", "Contract ID: C000001")));
        keys(settings, DOWN, DOWN); // Recharge, Decoder
        // One frame lets the page switch, after which only the decoder page's texts remain.
        idle(100);
        assertTrue(texts(root).containsAll(List.of("Hardware", "Software", "ExoPlayer")));
        assertFalse(texts(root).contains("Name: user01"));
        // Into the page beside its title, on ExoPlayer; up to Hardware.
        keys(settings, RIGHT, UP, UP, OK);
        // Hardware is mode 3, and its mark shows.
        assertEquals(3, Constants.DECODE_MODE);
        assertTrue(root.findViewById(R.id.setting_decode_hard_ic).isShown());

        keys(settings, LEFT, DOWN); // Viewing mode
        idle(100);
        keys(settings, RIGHT, OK); // private mode asks the PIN
        Dialog lock = ShadowDialog.getLatestDialog();
        // A wrong PIN keeps the dialog open and private mode off; 1234 closes the dialog and turns
        // private mode on.
        assertEquals("Wrong PIN.", unlock(lock, "0000"));
        assertTrue(lock.isShowing() && !root.findViewById(R.id.private_mode_ic).isShown());
        assertEquals("Done.", unlock(lock, "1234"));
        assertTrue(!lock.isShowing() && root.findViewById(R.id.private_mode_ic).isShown());

        keys(settings, LEFT, DOWN); // Hints
        idle(100);
        keys(settings, RIGHT, OK); // Hide hints
        // Hide hints shows its mark.
        assertTrue(root.findViewById(R.id.tip_close_ic).isShown());

        press(settings, KEYCODE_BACK);
        assertTrue(settings.isFinishing());
        // Back at Home the settings take effect: private mode shows the locked group, and hardware
        // decoding plays the current URL on home_videoView.
        homeController.restart().resume();
        idle(100);
        HomeActivity home = homeController.get();
        assertTrue(texts(home.getWindow().getDecorView()).contains("成人")); // the locked group
        VideoView video = home.findViewById(R.id.home_videoView);
        assertEquals(home.curPlayInfo.getPlayUrl(), shadowOf(video).getVideoPath()); // hard decoding
        // Hints off: buffering in full screen shows none.
        keys(home, RIGHT, OK); // full screen, the channel list opens once
        press(ShadowDialog.getLatestDialog(), KEYCODE_BACK);
        // 701 is MediaPlayer's buffering-start info. The progress bar shows, but with hints hidden
        // the buffering tip does not.
        info(video, 701);
        assertTrue(home.findViewById(R.id.home_player_ProgressBar).isShown());
        assertFalse(home.findViewById(R.id.live_buffer_tip).isShown());
    }

    @Test
    public void aRecreatedSettingsScreenShowsOnlyThePageChosen() {
        settings();
        // After recreation, moving to Recharge must leave none of the account page's texts on
        // screen.
        SettingActivity settings = settingsController.recreate().get(); // a configuration change
        keys(settings, DOWN); // Recharge
        idle(100);
        assertFalse(texts(settings.getWindow().getDecorView()).contains("Name: user01"));
    }

    @Test
    public void privateModeAsksThePinEachTimeAndBackLeavesItOff() {
        SettingActivity settings = settings();
        View root = settings.getWindow().getDecorView();
        keys(settings, DOWN, DOWN, DOWN); // Viewing mode
        idle(100);
        keys(settings, RIGHT, OK);
        assertEquals("Done.", unlock(ShadowDialog.getLatestDialog(), "1234"));
        // Choosing Private again brings the PIN dialog back, and Back on it leaves private mode
        // off with the saved mode at 0.
        keys(settings, UP, OK, DOWN, OK); // Normal, then Private again
        press(ShadowDialog.getLatestDialog(), KEYCODE_BACK);
        assertFalse(root.findViewById(R.id.private_mode_ic).isShown());
        assertEquals(0, Tool.getMode(settings));
    }

    @Test
    public void thePinChangesOnlyWithTheCurrentOneAndThenOnlyTheNewOneUnlocks() {
        SettingActivity settings = settings();
        keys(settings, DOWN, DOWN, DOWN); // Viewing mode
        idle(100);
        keys(settings, RIGHT, OK);
        Dialog lock = ShadowDialog.getLatestDialog();
        // Down, right and OK on the unlock dialog open the PIN change dialog with its current-PIN
        // field focused.
        keys(lock, DOWN, RIGHT, OK); // Change PIN
        Dialog change = ShadowDialog.getLatestDialog();
        typePin(change, "0000");
        // Down moves to the new-PIN field and then to OK. 0000 is not the current PIN, so the
        // change is refused and the dialog stays open.
        press(change, DOWN);
        typePin(change, "5678");
        press(change, DOWN); // OK
        assertEquals("Wrong PIN.", answer(change));
        assertTrue(change.isShowing());
        // Up and down stop once in a field whose cursor is not at that end.
        keys(change, UP, UP, UP);
        // Back in the current-PIN field, 1234 is accepted this time and the dialog closes.
        typePin(change, "1234");
        keys(change, DOWN, DOWN, DOWN);
        assertEquals("Done.", answer(change));
        assertFalse(change.isShowing());

        // After the change, the old 1234 is refused and only 5678 unlocks.
        press(lock, UP); // from Change PIN to the field
        assertEquals("Wrong PIN.", unlock(lock, "1234"));
        assertEquals("Done.", unlock(lock, "5678"));
        assertFalse(lock.isShowing());
    }
}
