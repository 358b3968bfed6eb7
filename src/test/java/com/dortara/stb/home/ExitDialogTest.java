/*
 * Covers the exit panel that Back opens on Home. backAtHome checks that the panel is an ExitDialog
 * with focus on the exit button. unbind moves down to the unbind button, presses it, and opens the
 * login screen from the intent that follows. The tests check that unbinding calls the unbind
 * endpoint with the current token and clears the saved user name. They check that a later launch
 * in the same process goes to activation. They also check that exit finishes Home, kills the
 * process, resets the saved mode and calls System.exit(0).
 */
package com.dortara.stb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Process;
import android.view.KeyEvent;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.active.ActiveActivity;
import com.dortara.stb.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.LocalDate;

/** J7 the exit panel that Back opens at Home: exit the app, or unbind the device. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private Dialog backAtHome(HomeActivity home) {
        press(home, KeyEvent.KEYCODE_BACK);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ExitDialog && panel.isShowing());
        assertEquals(R.id.home_exit, panel.getWindow().getDecorView().findFocus().getId());
        return panel;
    }

    /** Unbind on the exit panel; the login screen it leads to. */
    private LoginActivity unbind(HomeActivity home) {
        Dialog panel = backAtHome(home);
        press(panel, KeyEvent.KEYCODE_DPAD_DOWN);
        press(panel, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(panel.isShowing());
        Intent[] next = new Intent[1];
        // The next activity starts only after the unbind reply, so the test polls nextStarted; the
        // intent is kept in a one-element array because the lambda cannot assign a local variable.
        await(() -> (next[0] = nextStarted(home)) != null);
        assertTrue(home.isFinishing());
        return open(LoginActivity.class, next[0]).get();
    }

    @Test
    public void unbindForgetsTheAccountAndLandsOnLogin() {
        Tool.saveUserInfo(app, "user01", "secret");
        HomeActivity home = loginHome(LocalDate.now().plusDays(30).toString()).get();
        String token = MujiTVApplication.contract.getToken();
        LoginActivity login = unbind(home);
        assertTrue(backend.requests().contains("/api/" + com.dortara.stb.tool.Constants.UNBIND_URI + "?token=" + token));
        assertEquals(R.id.login_account, login.getWindow().getDecorView().findFocus().getId());
        assertEquals("", Tool.getUserName(app));
    }

    @Test
    public void afterUnbindTheNextStartInTheSameProcessGoesToActivation() {
        // Here no user was saved beforehand; after unbinding and leaving login with BACK, a new
        // launch of Home from the launcher intent starts ActiveActivity.
        LoginActivity login = unbind(loginHome(LocalDate.now().plusDays(30).toString()).get());
        press(login, KeyEvent.KEYCODE_BACK);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertEquals(ActiveActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void exitFinishesEveryScreenAndEndsTheProcess() {
        HomeActivity home = loginHome(LocalDate.now().plusDays(30).toString()).get();
        Tool.saveMode2Sp(app, 1);
        Dialog panel = backAtHome(home);
        // The replacement manager records the exit code in checkExit and throws, so System.exit
        // cannot end the JVM; checkPermission allows everything else, and the finally block
        // restores the previous manager.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            press(panel, KeyEvent.KEYCODE_DPAD_CENTER);
            // Reaching fail means the press never called System.exit.
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        assertTrue(home.isFinishing());
        assertFalse(panel.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Mode 1 was saved before exit and reads 0 afterwards, so exit resets the saved mode.
        assertEquals(0, Tool.getMode(app));
    }
}
