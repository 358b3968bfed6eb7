/*
 * Filters log output by a single process-wide level before passing messages on to
 * android.util.Log.
 */
package com.dortara.stb.tool;

import android.util.Log;

/**
 * Log wrapper: a message is written when its priority (android.util.Log's VERBOSE..ERROR) is at
 * least the level set by setLogLevel, so 0 writes everything.
 */
public class LogUtil {
    /**
     * VERBOSE (2) is the lowest priority, so by default every wrapper here writes; a level of
     * ERROR (6) would keep only e.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * A level of ASSERT (7) or higher silences all four methods.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
