/*
 * Stores strings on disk under the app's cache folder with an expiry, and keeps one shared
 * instance per process. get creates that instance on its first call, and the constructor makes the
 * folder. put writes a file named after the key's hashCode; the file holds the expiry in ms, a
 * newline, then the value. getAsString reads the whole file back and returns the text after the
 * first newline while the expiry has not passed; once it has, the file is deleted. Failures are
 * logged and never thrown.
 */
package com.dortara.stb.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small disk cache of strings with a lifetime, kept in the app's cache folder: each key is one
 * file whose first line is the expiry time in ms.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * Synchronized so that two first calls cannot build two instances; later calls ignore context
     * and return the first one.
     */
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), TAG));
        }
        return instance;
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Keeps value for the given number of seconds.
     */
    public void put(String key, String value, int saveTime) {
        // The 1000L makes the product long, so a large saveTime does not overflow int: 86400 s
        // gives an expiry 86,400,000 ms ahead.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e(TAG, "put: " + e.getMessage());
        }
    }

    /**
     * Returns null when nothing is kept under the key or it has expired.
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            String text = new String(data, StandardCharsets.UTF_8);
            int line = text.indexOf('\n');
            // An expiry equal to the current time still counts as live.
            if (Long.parseLong(text.substring(0, line)) >= System.currentTimeMillis()) {
                return text.substring(line + 1);
            }
            file.delete();
        } catch (Exception e) {
            LogUtil.e(TAG, "getAsString: " + e.getMessage());
        }
        return null;
    }
}
