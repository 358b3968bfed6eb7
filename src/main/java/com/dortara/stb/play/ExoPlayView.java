/*
 * A SurfaceView that plays an HLS stream through ExoPlayer and exposes it through IPlayListener.
 * Player state changes are turned into MediaPlayer-style info, completion, error and seek
 * callbacks on two optional listeners. setVideoPath stores the Uri and opens at once or after a
 * 100 ms handler message. openPlayer goes ahead only when both the Uri and the surface holder
 * exist, so whichever of the path or surfaceCreated comes last starts playback. Each open releases
 * the previous player and builds a new one. While no player exists, the control methods do nothing
 * and the getters return 0.
 */
package com.dortara.stb.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.dortara.stb.tool.LogUtil;

public class ExoPlayView extends SurfaceView implements IPlayListener {

    private static final String TAG = "ExoPlayView";
    private Uri mUri;
    /**
     * Set by the surface callbacks and null before creation and after destruction; openPlayer
     * checks it before building a player.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Non-null from openPlayerNative until release or stopPlayback; isInPlaybackState depends on
     * only this.
     */
    private SimpleExoPlayer exoPlayer = null;

    public ExoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed before any open, because openPlayerNative passes mContext to ExoPlayerFactory and
        // DefaultDataSourceFactory.
        this.mContext = context;
        initVideoView();
    }

    /**
     * Reset to 0 on each open and filled by onVideoSizeChanged; surfaceChanged compares these with
     * the surface size.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private void initVideoView() {
        LogUtil.i(TAG, "initVideoView()");
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Registering the callback lets the surface lifecycle drive opening and releasing the
        // player.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focus lets the view receive key events from a listener set through setOnKeyListener.
        requestFocus();
    }


    @Override
    public void setVideoPath(String path) {
        // An empty or null path is ignored, and the previously stored Uri stays in place.
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "path is null.");
            return;
        }
        int start = 0;
        // The one-argument form always defers the open through the handler instead of opening at
        // once.
        boolean openNow = false;
        setVideoPath(path, start, openNow);
    }

    public void setVideoPath(String path, int start, boolean openNow) {
        mUri = Uri.parse(path);
        if (openNow) {
            openPlayer();
            requestLayout();
            invalidate();
        } else {
            // Removing the pending message first makes rapid calls collapse into one open with the
            // latest Uri. Calls 50 ms apart give a single open 100 ms after the second call.
            mDelayHandler.removeMessages(DELAYFLAG);
            mDelayHandler.sendEmptyMessageDelayed(DELAYFLAG, 100);
        }
    }


    private static final int DELAYFLAG = 999;
    /**
     * A Handler built without a Looper binds to the thread that constructs the view, so the
     * delayed openPlayer runs on that thread.
     */
    private Handler mDelayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == DELAYFLAG) {
                openPlayer();
                requestLayout();
                invalidate();
            } else {
                // Messages with any other "what" only clear the background to transparent.
                setBackgroundColor(Color.TRANSPARENT);
            }
            super.handleMessage(msg);
        }
    };

    private Handler uiHandler = new Handler();

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
            Log.i(TAG, "surfaceChanged...width::" + width + ", height::" + height);
            // start runs only once the reported video size equals the new surface size. For
            // example, after onVideoSizeChanged gives 1920x1080, a surface change to 1920x1080
            // resumes playback.
            if (mVideoWidth == width && mVideoHeight == height) {
                start();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.e(TAG, "surfaceCreated...");
            mSurfaceHolder = holder;
            // Storing the holder first means a path set before the surface existed gets opened
            // here.
            openPlayer();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed...");
            // The player is dropped with the surface. surfaceCreated builds a new one from mUri,
            // and nothing here restores the earlier position. Until then nothing opens on the
            // dead surface.
            mSurfaceHolder = null;
            release();
        }
    };


    private void openPlayer() {
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Tell the music playback service to pause
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);

        // Releasing first keeps only one player attached to the surface.
        release();
        openPlayerNative();
    }


    private void openPlayerNative() {
        Log.e(TAG, "exo-openPlayerNative: " + mSurfaceHolder + " " + mUri);
        // Any exception while building or preparing the player is reported through errorCallback
        // instead of being thrown to the caller.
        try {
            // Create an instance of the ExoPlayer.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(mContext);

            // Cleared so that surfaceChanged does not match the dimensions of the previous stream.
            mVideoWidth = 0;
            mVideoHeight = 0;

            exoPlayer.getVideoComponent().setVideoSurfaceView(this);
            // With playWhenReady already true, playback begins as soon as enough is buffered,
            // without a call to start.
            exoPlayer.setPlayWhenReady(true);

            // BUFFERING maps to MEDIA_INFO_BUFFERING_START, READY to MEDIA_INFO_BUFFERING_END, and
            // ENDED to onCompletion; IDLE is only logged. This callback also fires when only
            // playWhenReady changes, so pause and start while READY send BUFFERING_END again.
            statusListener = new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playWhenReady && playbackState == Player.STATE_READY)
                        Log.d(TAG, "onPlayerStateChanged: actually playing media");

                    String stateString;
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            stateString = "ExoPlayer.STATE_IDLE      -";
                            break;
                        case Player.STATE_BUFFERING:
                            stateString = "ExoPlayer.STATE_BUFFERING -";
                            if (myPlayerCallback != null)
                                myPlayerCallback.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 1);
                            if (simplePlayCallBack != null)
                                simplePlayCallBack.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 1);
                            break;
                        case Player.STATE_READY:
                            stateString = "ExoPlayer.STATE_READY     -";
                            if (myPlayerCallback != null)
                                myPlayerCallback.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 1);
                            if (simplePlayCallBack != null)
                                simplePlayCallBack.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 1);
                            break;
                        case Player.STATE_ENDED:
                            stateString = "ExoPlayer.STATE_ENDED     -";
                            if (myPlayerCallback != null)
                                myPlayerCallback.onCompletion();
                            if (simplePlayCallBack != null)
                                simplePlayCallBack.onCompletion();
                            break;
                        default:
                            stateString = "UNKNOWN_STATE             -";
                            break;
                    }
                    Log.d(TAG, "changed state to " + stateString
                            + " playWhenReady: " + playWhenReady);

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    // No error detail is passed on: IPlayCallBack gets -1, -1 and the simple
                    // callback gets no arguments. The player is not released here.
                    if (myPlayerCallback != null)
                        myPlayerCallback.onError(-1, -1);
                    if (simplePlayCallBack != null)
                        simplePlayCallBack.onError();
                    Log.e(TAG, "onPlayerError " + error.getMessage() + " myPlayerCallback: " + myPlayerCallback);
                }

                @Override
                public void onSeekProcessed() {
                    Log.d(TAG, "onSeekProcessed");
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.d(TAG, "reason->" + reason);
                    // Only seek-caused discontinuities count as a finished seek; other reasons are
                    // just logged.
                    if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                        if (myPlayerCallback != null)
                            myPlayerCallback.onSeekComplete();
                        if (simplePlayCallBack != null)
                            simplePlayCallBack.onSeekComplete();
                    }
                }

            };
            videoListener = new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Log.e(TAG, "exo-onVideoSizeChanged " + width + "=" + height);
                    mVideoWidth = width;
                    mVideoHeight = height;
                }

                @Override
                public void onRenderedFirstFrame() {
                    Log.e(TAG, "onRenderedFirstFrame~~");
                    if (myPlayerCallback != null) {
                        myPlayerCallback.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 1);
                        myPlayerCallback.onPrepared();
                    }
                    if (simplePlayCallBack != null) {
                        simplePlayCallBack.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 1);
                        simplePlayCallBack.onPrepared();
                    }
                }
            };

            exoPlayer.addListener(statusListener);
            exoPlayer.addVideoListener(videoListener);

            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, "ccnks");
            // The Uri is always treated as an HLS playlist, whatever its format.
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mUri);

            // Prepare the player with the source.
            exoPlayer.prepare(mediaSource);
        } catch (Exception e) {
            // The id 0 only appears in the log; listeners receive the same codes as onPlayerError.
            errorCallback(0);
        }
    }

    private void errorCallback(int errId) {
        Log.e(TAG, "errorCallback(int errId)..." + errId);
        if (myPlayerCallback != null)
            myPlayerCallback.onError(-1, -1);
        if (simplePlayCallBack != null)
            simplePlayCallBack.onError();
    }

    /**
     * Calling release again does nothing, because the field is null after the first call. The view
     * keeps its Uri, so a later open can rebuild the player.
     */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // start only resumes an existing player and never reopens one after release.
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        Log.e(TAG, "pause()...");
        if (isInPlaybackState()) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // This reports the intent to play, not actual playback, so it stays true while buffering
        // or after the stream ends.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // An unknown duration (not yet prepared, or live) counts as 0, like no player.
            long duration = exoPlayer.getDuration();
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        Log.e(TAG, "seekTo(final int msec)...msec::" + msec);
        if (isInPlaybackState()) {
            // The value is in milliseconds; completion is reported later through
            // onPositionDiscontinuity.
            exoPlayer.seekTo(msec);
        }
    }

    public boolean isInPlaybackState() {
        // True from the moment the player is built, even before preparation finishes or after an
        // error.
        return exoPlayer != null;
    }

    /**
     * Both listeners are optional, and each event goes to whichever is non-null, this one first.
     * They are read when the event happens, so replacing one affects the next event.
     */
    private IPlayCallBack myPlayerCallback;
    private SimplePlayCallBack simplePlayCallBack;

    @Override
    public void setPlayerCallbackListener(IPlayCallBack myCallback) {
        this.myPlayerCallback = myCallback;
    }

    @Override
    public void setSimplePlayCallBack(SimplePlayCallBack simplePlayCallBack) {
        this.simplePlayCallBack = simplePlayCallBack;
    }

    @Override
    public void stopPlayback() {
        // Same effect as release(), and a delayed open still pending is dropped.
        mDelayHandler.removeMessages(DELAYFLAG);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private Context mContext;

    /**
     * Rebuilt on every open and attached to the new player; these fields keep the latest
     * instances.
     */
    private VideoListener videoListener;
    private Player.EventListener statusListener;

}
