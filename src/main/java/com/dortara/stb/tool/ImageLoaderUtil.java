/*
 * Loads network images into ImageViews through Universal Image Loader's singleton, which must be
 * initialised before the first call. Every overload builds the same options: memory and disk
 * caching, with one placeholder for loading, for an empty url and for failure.
 */
package com.dortara.stb.tool;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows network images (posters, logos, thumbnails) through Universal Image Loader, which
 * MujiTVApplication sets up.
 */
public class ImageLoaderUtil {

    public static void displayImage(String url, ImageView imageView) {
        // 0 sets no placeholder resource.
        ImageLoader.getInstance().displayImage(url, imageView, options(0));
    }

    /**
     * defaultRes shows while loading and when the url is empty or fails.
     */
    public static void displayImage(String url, ImageView imageView, int defaultRes) {
        ImageLoader.getInstance().displayImage(url, imageView, options(defaultRes));
    }

    /**
     * Same as displayImage with a placeholder; search results get no options of their own.
     */
    public static void displaySearchImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, defaultRes);
    }

    private static DisplayImageOptions options(int defaultRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
}
