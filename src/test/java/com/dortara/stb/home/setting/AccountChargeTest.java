/*
 * Checks the account and recharge pages of SettingActivity, reached with Menu from a Home logged
 * in with a 30-day contract. settings waits for Home's count before pressing Menu and stops Home
 * as if covered, so a test can restart it and read the count after a recharge. The backend accepts
 * a recharge code only after addRechargeCode registers it.
 */
package com.dortara.stb.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** J5 recharge (ChargeFragment) and J6 the account page (AccountFragment), opened with Menu at Home. */
@RunWith(RobolectricTestRunner.class)
public class AccountChargeTest extends AppTestBase {

    /**
     * The Home under the settings, restarted after a recharge to read its new count.
     */
    private ActivityController<HomeActivity> home;

    private SettingActivity settings() {
        home = loginHome(LocalDate.now().plusDays(30).toString());
        await(() -> shown(home.get()).contains("30 days left"));
        press(home.get(), KeyEvent.KEYCODE_MENU);
        home.pause().stop();
        return open(SettingActivity.class, nextStarted(home.get())).get();
    }

    private static List<String> shown(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void theAccountPageShowsTheContractAndTheDevice() {
        SettingActivity settings = settings();
        LocalDate today = LocalDate.now();
        // These are the window's texts in order: the five page titles, then the account page,
        // which shows first.
        assertEquals(Arrays.asList("Account", "Recharge", "Decoder", "Viewing mode", "Hints",
                "Name: user01", "Contract ID: " + MujiTVApplication.contract.getContractId(), "Start date: " + today,
                "End date: " + today.plusDays(30), "Days left: 30", "Device ID: " + MujiTVApplication.mac), shown(settings));
    }

    @Test
    public void aRechargeCodeMovesTheEndDateAndHomeShowsTheNewDays() {
        // R30 adds 30 days.
        backend.addRechargeCode("R30", 30);
        SettingActivity settings = settings();
        // Down selects Recharge, right enters its page and up reaches the code field.
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(settings, KeyEvent.KEYCODE_DPAD_UP);
        type(settings, "R30");
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        // The 30 days left plus the code's 30 give an end date 60 days from today.
        String end = LocalDate.now().plusDays(60).toString();
        await(() -> shown(settings).contains("Recharged. Valid until " + end));
        // Back on the titles, up returns to Account, which now shows the new days left.
        press(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        press(settings, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(shown(settings).contains("Days left: 60"));

        // Back leaves the settings, and Home, restarted, shows the new count.
        press(settings, KeyEvent.KEYCODE_BACK);
        assertTrue(settings.isFinishing());
        home.restart().resume();
        await(() -> shown(home.get()).contains("60 days left"));
    }

    @Test
    public void anEmptyOrRefusedCodeIsToldAndChangesNothing() {
        SettingActivity settings = settings();
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        // OK with the code field empty shows the message without sending a request.
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(settings).contains("Please fill in every field."));

        press(settings, KeyEvent.KEYCODE_DPAD_UP);
        type(settings, "R30");
        press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        // R30 was never registered, so it is refused: rechargeFlag stays off and the end date
        // stays 30 days ahead.
        await(() -> shown(settings).contains("invalid recharge code"));
        assertFalse(MujiTVApplication.rechargeFlag);
        assertEquals(LocalDate.now().plusDays(30).toString(), MujiTVApplication.contract.getEndDate());
    }
}
