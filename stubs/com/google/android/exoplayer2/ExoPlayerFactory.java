package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in: ExoPlayerFactory is absent from every served ExoPlayer release; this hands on to the
 * served library's own builder.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
