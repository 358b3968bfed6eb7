/*
 * Starts the app under Robolectric against the local backend and follows every activity the launch
 * chain starts. It then prints the texts of the last screen and saves that screen as a PNG. It
 * asserts nothing and only reports. The qualifier fixes a 960 by 540 landscape mdpi screen, so the
 * decor view has a size to draw at.
 */
package com.dortara.stb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dortara.stb.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The start command (README): the stand-in backend on 127.0.0.1, the app pointed at it by its own
 * setting, the launcher activity started under Robolectric through the manifest's Application.
 * Prints the screen that shows and saves it as target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp extends BackendTestBase {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the activity opened is the one the
        // manifest marks as the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // The await, the sleep and the second await give queued main-looper tasks and backend
        // replies time to finish before the next started activity is read.
        await(() -> true);
        Thread.sleep(500);
        await(() -> true);
        Intent next;
        // Each started intent is built and set up in turn until none is pending, so a chain of
        // redirects ends on the last screen shown.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            await(() -> true);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppTestBase.texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the laid-out size of the decor view; native graphics mode makes the
        // drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The path is relative, so it resolves against the working directory of the run.
        File file = new File("target/screen.png");
        Files.write(file.toPath(), png.toByteArray());
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
