package com.dortara.stb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.Tool;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens against the stand-in backend, run as a user would: the app's own login, keys to the
 * focused view, the screen's texts read back. The app's process-wide state is static, so each
 * test starts from a fresh one.
 */
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class AppTestBase extends BackendTestBase {

    @Before
    public void resetAppState() {
        // A TV box has no touch screen: its windows are never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MujiTVApplication.justRemoveActivities();
        MujiTVApplication.groupList = null;
        MujiTVApplication.usedGroupList = null;
        MujiTVApplication.allChannelList = null;
        MujiTVApplication.usedAllChannelList.clear();
        MujiTVApplication.problemList.clear();
        MujiTVApplication.vodDetail = null;
        MujiTVApplication.expiredExit = false;
        MujiTVApplication.rechargeFlag = false;
        MujiTVApplication.checkOk = false;
        MujiTVApplication.dateNow = Tool.getDateNow();
    }

    /** Adds an account to the stand-in and starts Home the way LoginActivity does. */
    protected ActivityController<HomeActivity> loginHome(String endDate) {
        backend.addAccount("user01", "secret", endDate, "1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("account", "user01");
        intent.putExtra("pwd", "secret");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        await(() -> MujiTVApplication.contract != null && !Tool.isListEmpty(MujiTVApplication.usedAllChannelList));
        return home;
    }

    /** Sends a key press (down and up) to the window, which hands it to the focused view. */
    protected static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        await(() -> true);
    }

    protected static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        await(() -> true);
    }

    /** The activity the app started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the shown TextViews below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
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
