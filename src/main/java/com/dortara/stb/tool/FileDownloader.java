/*
 * Downloads a URL into a file on a new thread, then reports 0 or 1 to the callback on the main
 * looper. download streams the body into destFile plus .tmp and renames that over destFile only
 * after the whole body is written, so destFile never holds a partial download. On any exception
 * the temp file is deleted.
 */
package com.dortara.stb.tool;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on a background thread and reports on the main thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    public interface DownloadCallback {
        /**
         * @param state 0 when the file is complete, 1 when the download failed
         */
        void callback(Integer state);
    }

    private final String url;
    private final String destFile;
    private final DownloadCallback callback;

    public FileDownloader(String url, String destFile, DownloadCallback callback) {
        this.url = url;
        this.destFile = destFile;
        this.callback = callback;
    }

    /**
     * Each call starts its own thread. The callback is always posted to the main looper, so it may
     * touch views.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int state = download() ? 0 : 1;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(state);
                    }
                });
            }
        }).start();
    }

    private boolean download() {
        File tmp = new File(destFile + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; 8192-byte chunks keep memory flat for
                // large files.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // A failed rename returns false and so reports state 1.
            return tmp.renameTo(new File(destFile));
        } catch (Exception e) {
            LogUtil.e(TAG, url + ": " + e.getMessage());
            tmp.delete();
            return false;
        }
    }
}
