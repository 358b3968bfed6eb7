/*
 * Starts one DownloadManager download into a subdirectory of the app's external files directory
 * and reports its progress as a percentage. The constructor registers a content observer on the
 * downloads provider and then enqueues the request. Each notification whose last path segment
 * equals the stored id triggers two DownloadManager queries, one for bytes so far and one for the
 * total size, and the resulting percentage goes to the listener. The observer removes itself at
 * 100 percent, after which getDownloadUri gives the finished file.
 */
package com.dortara.stb.upgrade;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MyDownloader {

    public static final String TAG = "MyDownloader";
    private static final Uri DOWNLOAD_URI = Uri.parse("content://downloads/my_downloads");
    private static final int MAX_PERCENT = 100;
    private DownloadManager mDownloadManager;
    private ContentResolver mContentResolver;
    private static final String APK_PATH = "MujiTV";

    private long downloadId;

    public MyDownloader(Context context, String download_url, String apkName) {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mContentResolver = context.getContentResolver();
        // mContentObserver is set by a field initializer, so it already exists when the
        // constructor body runs. Passing true for descendants also matches the per-download child
        // URIs.
        mContentResolver.registerContentObserver(DOWNLOAD_URI, true, mContentObserver);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url));
        request.setDestinationInExternalFilesDir(context,APK_PATH, apkName);
        downloadId = mDownloadManager.enqueue(request);
    }

    /**
     * A null Handler means onChange runs on whichever thread delivers the notification, not the
     * main thread, so listeners must post UI work themselves.
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                // A non-numeric last segment, such as the collection URI itself, is logged and
                // ignored.
                handleContentChanged(Long.parseLong(uri.getLastPathSegment()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Unknown uri received!");
            }
        }
    };

    private void handleContentChanged(long id) {
        if(id == downloadId) {
            long currentSize = getDownloadedSize(id);
            long fileSize = getFileSize(id);
            // -1 is reported while the total size is 0 or -1, meaning it is unknown.
            int percent = -1;
            if(fileSize > 0) {
                // Integer division: 5,242,880 of 10,485,760 bytes gives 50, and the result is 100
                // only once every byte has arrived.
                percent = Long.valueOf(currentSize * 100 / fileSize).intValue();
            }
            if (percent == MAX_PERCENT) {
                // Unregistering stops later callbacks; the listener still receives this final 100.
                mContentResolver.unregisterContentObserver(mContentObserver);
            }
            if (null != downloadListener) {
                downloadListener.download(percent);
            }
        }
    }

    /**
     * Query DownloadManager to find out the size of the file which is being downloaded.
     *
     * @param id
     *            The id of the task in DownloadManager.
     * @return The file size in bytes.
     */
    public final long getFileSize(long id) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            Log.e(TAG, "Task ID " + id + " not found!");
            return -1;
        }

        long result = -1;
        // An empty cursor, meaning no task with that id, leaves the -1 result.
        if(cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        }

        cursor.close();
        return result;
    }

    /**
     * Query DownloadManager to find out how much bytes were downloaded.
     *
     * @param id
     *            The id of the task in DownloadManager.
     * @return The downloaded bytes.
     */
    public final long getDownloadedSize(long id) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            Log.e(TAG, "Download ID " + id + " not found!");
            return -1;
        }

        long result = -1;
        if(cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        }

        cursor.close();
        return result;
    }

    /**
     * DownloadManager returns null here until the download has succeeded.
     */
    public Uri getDownloadUri(){
        return mDownloadManager.getUriForDownloadedFile(downloadId);
    }

    public interface MyDownloadListener{
        void download(int percent);
    }

    private MyDownloadListener downloadListener;

    public void setDownloadListener(MyDownloadListener listener){
        this.downloadListener = listener;
    }
}
