package com.dortara.stb;

import static org.junit.Assert.assertTrue;

import com.dortara.stb.tool.Tool;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        backend = IptvBackend.start(0);
        Tool.saveServer(RuntimeEnvironment.getApplication(), backend.apiBase());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
