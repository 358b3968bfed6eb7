/*
 * Checks what Home does with the contract's end date after login. start logs in and waits for one
 * of two outcomes: either Home starts ExpiredActivity, which start returns open, or Home shows its
 * "days left" text and start returns null. ExpiredActivity serves both as the expiry screen and as
 * the warning for a contract about to end.
 */
package com.dortara.stb.home.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.home.setting.SettingActivity;
import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.TimeZone;

/** J4 expiry: Home's check after login, ExpiredActivity's exit, recharge and warning. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest extends AppTestBase {

    private ActivityController<HomeActivity> home;

    /** Logs in with a contract ending in days (negative: expired); returns the expiry screen, if any. */
    private ActivityController<ExpiredActivity> start(int days) {
        // One test logs in twice, so each start begins with this call.
        MujiTVApplication.justRemoveActivities();
        home = loginHome(LocalDate.now().plusDays(days).toString());
        Intent[] next = new Intent[1];
        // The wait ends on whichever comes first: a started intent, caught in next[0], or "days
        // left" on Home.
        await(() -> (next[0] = nextStarted(home.get())) != null || shown("days left"));
        if (next[0] == null) {
            return null;
        }
        // Home is stopped as if the expiry screen covered it, so a later restart brings it back to
        // front.
        home.pause().stop();
        return open(ExpiredActivity.class, next[0]);
    }

    private boolean shown(String part) {
        return texts(home.get().getWindow().getDecorView()).stream().anyMatch(t -> t.contains(part));
    }

    @Test
    public void anExpiredContractStopsAtTheExpiryScreenAndExitEndsHome() {
        ExpiredActivity expired = start(-1).get();
        assertTrue(texts(expired.getWindow().getDecorView()).contains("Your subscription has expired. Please recharge."));
        // Focus starts on recharge, and right moves to exit.
        assertEquals(R.id.expired_recharge, expired.getWindow().getDecorView().findFocus().getId());
        press(expired, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(expired, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(expired.isFinishing());

        // Once exit has been chosen, Home finishes as it comes back to front.
        home.restart();
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void rechargeFromTheExpiryScreenOpensSettingsAndARechargeClosesIt() {
        ActivityController<ExpiredActivity> screen = start(-1);
        ExpiredActivity expired = screen.get();
        // OK on the focused recharge button opens the settings and sets rechargeFlag.
        press(expired, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<SettingActivity> settings = open(SettingActivity.class, nextStarted(expired));
        screen.pause().stop();
        assertTrue(MujiTVApplication.rechargeFlag);

        // What a recharge on the settings page does to the contract (AccountChargeTest does it through the page).
        MujiTVApplication.contract.setEndDate(LocalDate.now().plusDays(29).toString());
        settings.pause().stop().destroy();
        // Coming back with an end date now in the future, the expiry screen finishes itself.
        screen.restart();
        assertTrue(expired.isFinishing());
    }

    @Test
    public void twoDaysLeftWarnWithTheDaysWhileThreeOnlyShowOnHome() {
        // Two days left still bring up ExpiredActivity, as a warning with the count.
        ExpiredActivity warning = start(2).get();
        assertTrue(texts(warning.getWindow().getDecorView()).contains("Your subscription ends in 2 day(s). Please recharge."));
        // Back closes the warning without setting expiredExit, so Home stays.
        press(warning, KeyEvent.KEYCODE_BACK);
        assertTrue(warning.isFinishing());
        assertFalse(MujiTVApplication.expiredExit);

        // Three days left start nothing, and Home only shows the count.
        assertNull(start(3));
        assertTrue(shown("3 days left"));
    }

    @Test
    public void aDayLostToTheClockChangeStillCountsAsADay() {
        // The count depends on the default zone, and the three days here span that zone's spring
        // clock change. They hold an hour less than three full days and must still count as 3. The
        // old zone is restored in finally so other tests are not affected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MujiTVApplication.dateNow = "2026-03-07";
            assertEquals(3, Tool.contractLeftDay("2026-03-10"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
