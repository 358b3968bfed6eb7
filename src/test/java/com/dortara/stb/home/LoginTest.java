/*
 * Walks a new box from launch through the activation screen to LoginActivity, then checks what a
 * login leads to. loginScreen launches Home, which starts the activation screen, and a control
 * there leads to login. submit presses the login button, which finishes the login screen and
 * starts a Home that carries out the login. A refused login makes that Home start LoginActivity
 * again, and refusedLogin opens it while keeping the Home in refusedHome for later checks.
 */
package com.dortara.stb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

/** J3 login (LoginActivity), reached from the activation screen of a new box. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * The application context, which gives the launcher intent and holds the saved password.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private LoginActivity loginScreen() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The Home of a box with no contract or account starts the activation screen first.
        ActiveActivity active = open(ActiveActivity.class, nextStarted(home.get())).get();
        // Down, right and OK reach and press the control that opens LoginActivity.
        press(active, KeyEvent.KEYCODE_DPAD_DOWN);
        press(active, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(active, KeyEvent.KEYCODE_DPAD_CENTER);
        return open(LoginActivity.class, nextStarted(active)).get();
    }

    /** Presses OK on the login button; returns the Home that the login starts. */
    private HomeActivity submit(LoginActivity login) {
        press(login, KeyEvent.KEYCODE_DPAD_CENTER);
        // The login screen finishes before any reply, and the Home it starts reports success or
        // failure.
        assertTrue(login.isFinishing());
        return open(HomeActivity.class, nextStarted(login)).get();
    }

    /** The Home that tried the refused login. */
    private HomeActivity refusedHome;

    /** user01 with a wrong password; the login screen that the refusal comes back to. */
    private LoginActivity refusedLogin() {
        LoginActivity login = loginScreen();
        type(login, "user01");
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        type(login, "wrong");
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        refusedHome = submit(login);
        // A lambda cannot assign a local variable, so a one-element array keeps the intent the
        // wait found.
        Intent[] back = new Intent[1];
        await(() -> (back[0] = nextStarted(refusedHome)) != null);
        return open(LoginActivity.class, back[0]).get();
    }

    @Test
    public void aWrongPasswordComesBackWithTheMessageAndTheRightOneLoadsHome() {
        // The account ends in 30 days, so the good login shows "30 days left" rather than an
        // expiry screen.
        backend.addAccount("user01", "secret", LocalDate.now().plusDays(30).toString(), "1234");
        LoginActivity again = refusedLogin();
        List<String> shown = texts(again.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Login failed. Check the account and password."));
        assertTrue(shown.toString(), shown.contains("user01"));
        // Focus comes back on the login button, so up reaches the password field.
        assertEquals(R.id.login_ok, again.getWindow().getDecorView().findFocus().getId());
        // A refused login sets no contract.
        assertNull(MujiTVApplication.contract);

        press(again, KeyEvent.KEYCODE_DPAD_UP);
        // Five deletes clear the five letters of "wrong".
        for (int i = 0; i < 5; i++) {
            press(again, KeyEvent.KEYCODE_DEL);
        }
        type(again, "secret");
        press(again, KeyEvent.KEYCODE_DPAD_DOWN);
        HomeActivity loaded = submit(again);
        // The Home left over from the refused attempt finishes once the new login succeeds.
        assertTrue(refusedHome.isFinishing());
        await(() -> MujiTVApplication.usedAllChannelList.size() > 0
                && texts(loaded.getWindow().getDecorView()).contains("30 days left"));
        // The accepted password is saved.
        assertEquals("secret", Tool.getUserPwd(app));
    }

    @Test
    public void backOnTheLoginScreenAfterARefusedLoginLeavesNoEmptyHome() {
        LoginActivity again = refusedLogin();
        // Back on the returned screen ends both that screen and the Home of the refused attempt.
        press(again, KeyEvent.KEYCODE_BACK);
        assertTrue(again.isFinishing() && refusedHome.isFinishing());
    }

    @Test
    public void emptyFieldsStayOnTheScreenAndAnUnreachableServerComesBackToLogin() {
        LoginActivity login = loginScreen();
        type(login, "user01");
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        // The second down skips the password, so OK is pressed with it empty; the screen stays and
        // no Home starts.
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        press(login, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(login.isFinishing());
        assertTrue(texts(login.getWindow().getDecorView()).contains("Please fill in every field."));

        press(login, KeyEvent.KEYCODE_DPAD_UP);
        type(login, "secret");
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        // With the backend stopped, the login request fails. Home still starts and then sends the
        // user back.
        backend.stop();
        HomeActivity home = submit(login);
        Intent[] back = new Intent[1];
        await(() -> (back[0] = nextStarted(home)) != null);
        // The intent that returns to login marks the failure with loginFailed.
        assertTrue(back[0].getBooleanExtra("loginFailed", false));
        assertEquals(LoginActivity.class.getName(), back[0].getComponent().getClassName());
    }
}
