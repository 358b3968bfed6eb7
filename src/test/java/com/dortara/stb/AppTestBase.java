/*
 * Base class for Robolectric UI tests that drive the app through its real screens against the
 * IptvBackend that BackendTestBase starts. Before each test it clears the static state that
 * MujiTVApplication keeps between activities, and it turns touch mode off. Helpers then log in,
 * press remote keys, type text, open started activities and read back the visible texts. Every
 * helper ends in await, so queued main-looper work and replies settle before the test asserts.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.Tool;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens against the stand-in backend, run as a user would: the app's own login, keys to the
 * focused view, the screen's texts read back. The app's process-wide state is static, so each
 * test starts from a fresh one.
 */
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = AppTestBase.TvResources.class)
public abstract class AppTestBase extends BackendTestBase {

    /**
     * A view not yet in a window takes the framework's config_defaultInTouchMode, "true" in the
     * SDK 35 resources but false on a TV box; without this a requestFocus() in onCreate on a
     * button fails here and not on the box.
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // The id is looked up from the system resources on each call. Any other boolean goes
            // through reflector's Direct interface to the real Resources method, which skips this
            // shadow so the call does not recurse.
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
                return false;
            }
            return reflector(Direct.class, real).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface Direct {
        @org.robolectric.util.reflector.Direct
        boolean getBoolean(int id);
    }

    @Before
    public void resetAppState() {
        // A TV box has no touch screen: its windows are never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MujiTVApplication.justRemoveActivities();
        // These fields are static, so without resetting them a test would see the groups,
        // channels, VOD detail and flags left by the test before it.
        MujiTVApplication.groupList = null;
        MujiTVApplication.usedGroupList = null;
        MujiTVApplication.allChannelList = null;
        MujiTVApplication.usedAllChannelList.clear();
        MujiTVApplication.problemList.clear();
        MujiTVApplication.vodDetail = null;
        MujiTVApplication.expiredExit = false;
        MujiTVApplication.rechargeFlag = false;
        MujiTVApplication.checkOk = false;
        // dateNow goes back to the value from Tool.getDateNow, since expiry checks compare against
        // it and ExpiryRulesTest sets fixed dates.
        MujiTVApplication.dateNow = Tool.getDateNow();
        // Catch-up state: cached lists hold the URLs of an earlier test's stand-in.
        MujiTVApplication.playBackDateList.clear();
        MujiTVApplication.playBackMap.clear();
        MujiTVApplication.pb_serverCode = null;
    }

    /** Adds an account to the stand-in and starts Home the way LoginActivity does. */
    protected ActivityController<HomeActivity> loginHome(String endDate) {
        // A fixed account, user01 with password secret and PIN 1234; endDate decides how long its
        // contract runs.
        backend.addAccount("user01", "secret", endDate, "1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("account", "user01");
        intent.putExtra("pwd", "secret");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Login counts as done only when the contract and the used channel list are both in, so
        // callers can read channels at once.
        await(() -> MujiTVApplication.contract != null && !Tool.isListEmpty(MujiTVApplication.usedAllChannelList));
        return home;
    }

    /**
     * Sends a key press (down and up) to the window, which hands it to the focused view; an arrow
     * key nobody handles moves the focus, as the window's ViewRootImpl does on a device.
     */
    protected static void press(Activity activity, int keyCode) {
        // dispatchKeyEvent returns true when some view consumed the down event. Only an unconsumed
        // key moves focus, and only an arrow key does.
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            moveFocus(activity.getWindow(), keyCode);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // await with a condition that is already true just idles the main looper once, running
        // what the key posted.
        await(() -> true);
    }

    protected static void press(Dialog dialog, int keyCode) {
        if (!dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            moveFocus(dialog.getWindow(), keyCode);
        }
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        await(() -> true);
    }

    /**
     * A direction of 0 marks a key that is not an arrow. focusSearch returns the nearest focusable
     * view in that direction, and requestFocus passes the direction on.
     */
    private static void moveFocus(Window window, int keyCode) {
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getDecorView().findFocus();
        View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    /** Types text into the focused view key by key, as a remote's keyboard does. */
    protected static void type(Activity activity, String text) {
        // The virtual keyboard map gives the down and up events for each character, shift
        // included. All of them go to the activity, which routes them to the focused view.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
        await(() -> true);
    }

    /** Opens (create, start, resume) the activity that an intent of the app names. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Checks that the intent really names this class, so a test fails if the app started a
        // different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        await(() -> true);
        return controller;
    }

    /** The activity the app started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call returns the one
        // after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the shown TextViews below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; empty texts are left out too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
