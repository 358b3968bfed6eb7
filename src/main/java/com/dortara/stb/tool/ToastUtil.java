/*
 * Shows short or long toasts through the application instance from MujiTVApplication, so callers
 * need no activity context.
 */
package com.dortara.stb.tool;

import android.widget.Toast;

import com.dortara.stb.MujiTVApplication;

/**
 * Toasts on the application context, so they can be shown from any screen or dialog.
 */
public class ToastUtil {

    public static void show(int resId) {
        show(MujiTVApplication.getInstance().getString(resId));
    }

    public static void show(String msg) {
        Toast.makeText(MujiTVApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only this overload takes a gravity. Both offsets are zero, so the toast sits flush at that
     * edge or centred.
     */
    public static void show(int resId, int gravity) {
        Toast toast = Toast.makeText(MujiTVApplication.getInstance(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showLong(int resId) {
        showLong(MujiTVApplication.getInstance().getString(resId));
    }

    public static void showLong(String msg) {
        Toast.makeText(MujiTVApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
