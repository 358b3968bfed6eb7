/*
 * Starts an IptvBackend for each test, saves its base URL as the app's server through
 * Tool.saveServer, and stops it after the test. awaitReplies reaches HttpUtil's private client by
 * reflection and waits on its thread pool. await polls a condition while idling the main looper.
 */
package com.dortara.stb;

import static org.junit.Assert.assertTrue;

import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.Tool;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.IptvBackend;

/**
 * Starts the stand-in backend on a free port and points the app at it with its own setting.
 * Replies arrive on the main looper, so waiting idles it.
 */
public abstract class BackendTestBase {
    protected IptvBackend backend;

    @Before
    public void startBackend() {
        // Port 0 lets the system choose a free port, so repeated runs do not clash.
        backend = IptvBackend.start(0);
        Tool.saveServer(RuntimeEnvironment.getApplication(), backend.apiBase());
    }

    /** Lets the requests of this test end first, so that none runs on into the next test. */
    @After
    public void stopBackend() {
        awaitReplies();
        backend.stop();
    }

    /** Idles the main looper until the replies to every request sent so far have been handled. */
    public static void awaitReplies() {
        ThreadPoolExecutor pool;
        try {
            Field field = HttpUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            pool = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // getActiveCount counts the tasks being run, so the wait ends once no request thread is
        // busy. Replies those threads posted are then run by the last idle in await.
        await(() -> pool.getActiveCount() == 0);
    }

    /** Idles the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything left queued after the final check.
        ShadowLooper.idleMainLooper();
    }
}
