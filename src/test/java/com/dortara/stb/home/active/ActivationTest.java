/*
 * Checks the first start of a box with no contract or account: the launcher Home starts
 * ActiveActivity, where an activation code is typed and sent. launch keeps the Home controller and
 * stops it, as the platform would once the activation screen covers it, so a test can restart it
 * and see what it shows after activation. screen collects every text on an activity's window.
 */
package com.dortara.stb.home.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

/** J1 start of a new box, J2 activation (ActiveActivity). */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTestBase {

    /**
     * Home as launch started it, kept to check that it finishes or to restart it.
     */
    private ActivityController<HomeActivity> home;

    /** The launcher intent, as the TV's launcher starts the app; returns the activation screen. */
    private ActiveActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The first intent Home starts opens the activation screen.
        Intent next = nextStarted(home.get());
        home.pause().stop();
        return open(ActiveActivity.class, next).get();
    }

    private static List<String> screen(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void aBoxWithoutContractOrAccountStartsAtActivationAndBackLeaves() {
        ActiveActivity active = launch();
        // The prompt shows MujiTVApplication.mac as the device ID.
        assertTrue(screen(active).contains("Activate this device. Device ID: " + MujiTVApplication.mac));
        // Focus starts on the code field.
        assertEquals(R.id.active_code, active.getWindow().getDecorView().findFocus().getId());

        press(active, KeyEvent.KEYCODE_BACK);
        // Back leaves the app, so the activation screen and the Home under it both finish.
        assertTrue(active.isFinishing() && home.get().isFinishing());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessageAndAGoodOneLoadsHome() {
        ActiveActivity active = launch();
        // The backend does not know this code, so its refusal message shows and no contract is
        // set.
        type(active, "NOPE1");
        press(active, KeyEvent.KEYCODE_DPAD_DOWN);
        press(active, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> screen(active).contains("invalid activation code"));
        assertNull(MujiTVApplication.contract);

        String end = LocalDate.now().plusDays(30).toString();
        backend.addActivationCode("A1B2C3", end);
        press(active, KeyEvent.KEYCODE_DPAD_UP);
        // Five deletes clear the five characters of "NOPE1".
        for (int i = 0; i < 5; i++) {
            press(active, KeyEvent.KEYCODE_DEL);
        }
        type(active, "A1B2C3");
        press(active, KeyEvent.KEYCODE_DPAD_DOWN);
        press(active, KeyEvent.KEYCODE_DPAD_CENTER);
        // A good code finishes the activation screen and stores a contract with the end date the
        // backend gave.
        await(active::isFinishing);
        assertEquals(end, MujiTVApplication.contract.getEndDate());

        // Brought back to front, Home loads the channels and shows the 30 days left, the contract
        // ID and the first group's name.
        home.restart().resume();
        await(() -> MujiTVApplication.usedAllChannelList.size() > 0 && screen(home.get()).contains("30 days left"));
        List<String> shown = screen(home.get());
        assertTrue(shown.toString(), shown.contains("ID: " + MujiTVApplication.contract.getContractId()));
        assertTrue(shown.toString(), shown.contains(MujiTVApplication.usedGroupList.get(0).getGroupName()));
    }

    @Test
    public void anEmptyCodeOrAnUnreachableServerIsToldOnTheScreen() {
        ActiveActivity active = launch();
        press(active, KeyEvent.KEYCODE_DPAD_DOWN);
        // With the field empty, OK shows the message without sending a request.
        press(active, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen(active).contains("Please fill in every field."));

        // With the backend stopped, the request fails, the error shows and the screen stays open.
        backend.stop();
        press(active, KeyEvent.KEYCODE_DPAD_UP);
        type(active, "A1B2C3");
        press(active, KeyEvent.KEYCODE_DPAD_DOWN);
        press(active, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> screen(active).contains("Network error. Please try again."));
        assertTrue(!active.isFinishing());
    }
}
