/*
 * Plays a video URI on this view's own surface through an IjkMediaPlayer and passes the player's
 * events on to two optional callbacks. A player is built only once both a URI (from setVideoPath)
 * and a live surface holder (from surfaceCreated) are present, so whichever of the two arrives
 * second triggers openPlayer. openPlayer releases any old player and prepares the new one
 * asynchronously. Two state fields track playback: mCurrentState is what the player is doing and
 * mTargetState is what the caller asked for, and the public methods, the surface callbacks and the
 * native listeners all move them. Release after surface loss is posted to a background handler
 * thread, while each seek runs on a short-lived thread that locks the view.
 */
package com.dortara.stb.play;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortara.stb.tool.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SoftVideoPlayView extends SurfaceView implements IPlayListener {
    /**
     * isInPlaybackState counts ERROR, IDLE and PREPARING as not ready, so only PREPARED, PLAYING,
     * PAUSED and PLAYBACK_COMPLETED allow calls on the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PREPARING = 1;
    private String TAG = "SoftVideoPlayView";
    /**
     * mCurrentState is the player's actual state; mTargetState is the requested one, which
     * surfaceChanged reads to resume playback and release reads to decide whether there is
     * anything to free.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private Context mContext;
    private Handler mHandler;
    /**
     * The looper of this thread runs the stop and release work posted by release(true);
     * initVideoView starts it and onDetachedFromWindow quits it.
     */
    private HandlerThread mHandlerThread = new HandlerThread("VideoPlayView");
    private IjkMediaPlayer mMediaPlayer;
    private IMediaPlayer.OnBufferingUpdateListener mNativeBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Buffering percentages go only to myPlayerCallback; simplePlayCallBack is never told
            // about buffering.
            if (SoftVideoPlayView.this.myPlayerCallback != null) {
                SoftVideoPlayView.this.myPlayerCallback.onBufferingUpdate(percent);
            }
        }
    };
    private IMediaPlayer.OnCompletionListener mNativeCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LogUtil.e(SoftVideoPlayView.this.TAG, "onCompletion(). mCurrentState:" + SoftVideoPlayView.this.mCurrentState);
            // Both states are set to COMPLETED only when myPlayerCallback is set and the player
            // was ready; with only simplePlayCallBack set, the states stay as they were but that
            // callback is still notified.
            if (SoftVideoPlayView.this.myPlayerCallback != null && SoftVideoPlayView.this.isInPlaybackState()) {
                SoftVideoPlayView.this.mCurrentState = STATE_PLAYBACK_COMPLETED;
                SoftVideoPlayView.this.mTargetState = STATE_PLAYBACK_COMPLETED;
                SoftVideoPlayView.this.myPlayerCallback.onCompletion();
            }
            if (SoftVideoPlayView.this.simplePlayCallBack != null) {
                SoftVideoPlayView.this.simplePlayCallBack.onCompletion();
            }
        }
    };
    private IMediaPlayer.OnErrorListener mNativeErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.e(SoftVideoPlayView.this.TAG, "onError...what::" + what + ", extra::" + extra);
            // Every error, including the -1, -1 sent by a failed open, moves both states to ERROR,
            // which keeps isInPlaybackState false until a new player is opened.
            SoftVideoPlayView.this.mCurrentState = STATE_ERROR;
            SoftVideoPlayView.this.mTargetState = STATE_ERROR;
            if (SoftVideoPlayView.this.myPlayerCallback != null) {
                SoftVideoPlayView.this.myPlayerCallback.onError(what, extra);
            }
            if (SoftVideoPlayView.this.simplePlayCallBack != null) {
                SoftVideoPlayView.this.simplePlayCallBack.onError();
            }
            return true;
        }
    };
    private IMediaPlayer.OnInfoListener mNativeInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // When myPlayerCallback is set, only it receives info events and true is returned;
            // simplePlayCallBack sees them only when myPlayerCallback is null, and false is
            // returned in that case.
            if (SoftVideoPlayView.this.myPlayerCallback != null) {
                SoftVideoPlayView.this.myPlayerCallback.onInfo(what, extra);
                return true;
            } else if (SoftVideoPlayView.this.simplePlayCallBack == null) {
                return false;
            } else {
                SoftVideoPlayView.this.simplePlayCallBack.onInfo(what, extra);
                return false;
            }
        }
    };
    private IMediaPlayer.OnPreparedListener mNativePreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
            // Preparing does not start playback, because start-on-prepared is set to 0 below. The
            // stored video size is what surfaceChanged compares against the surface size, and
            // playback begins only when a caller or surfaceChanged calls start.
            SoftVideoPlayView.this.mCurrentState = STATE_PREPARED;
            LogUtil.i(SoftVideoPlayView.this.TAG, "onPrepared..." + String.valueOf(SoftVideoPlayView.this.myPlayerCallback));
            SoftVideoPlayView.this.mVideoWidth = mediaPlayer.getVideoWidth();
            SoftVideoPlayView.this.mVideoHeight = mediaPlayer.getVideoHeight();
            if (SoftVideoPlayView.this.myPlayerCallback != null) {
                SoftVideoPlayView.this.myPlayerCallback.onPrepared();
            }
            if (SoftVideoPlayView.this.simplePlayCallBack != null) {
                SoftVideoPlayView.this.simplePlayCallBack.onPrepared();
            }
        }
    };
    private IMediaPlayer.OnSeekCompleteListener mNativeSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            LogUtil.i(SoftVideoPlayView.this.TAG, "onSeekComplete...");
            if (SoftVideoPlayView.this.myPlayerCallback != null) {
                SoftVideoPlayView.this.myPlayerCallback.onSeekComplete();
            }
            if (SoftVideoPlayView.this.simplePlayCallBack != null) {
                SoftVideoPlayView.this.simplePlayCallBack.onSeekComplete();
            }
        }
    };
    private IPlayCallBack myPlayerCallback;
    private SimplePlayCallBack simplePlayCallBack;
    private SurfaceHolder mSurfaceHolder;
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            boolean isValidSize = false;
            SoftVideoPlayView.this.mSurfaceHolder = holder;
            LogUtil.i(SoftVideoPlayView.this.TAG, "surfaceChanged...width::" + w + ", height::" + h);
            // Playback resumes only if start was requested and the surface exactly matches the
            // video size: a 1280x720 video on a 1280x720 surface calls start, but the same video
            // on a 1920x1080 surface does not.
            boolean isValidState = SoftVideoPlayView.this.mTargetState == STATE_PLAYING;
            if (SoftVideoPlayView.this.mVideoWidth == w && SoftVideoPlayView.this.mVideoHeight == h) {
                isValidSize = true;
            }
            if (isValidState && isValidSize) {
                SoftVideoPlayView.this.start();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.e(SoftVideoPlayView.this.TAG, "surfaceCreated...");
            SoftVideoPlayView.this.mSurfaceHolder = holder;
            // A new surface opens a player only if a URI was already set; otherwise openPlayer
            // returns and setVideoPath opens the player later.
            SoftVideoPlayView.this.openPlayer();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.e(SoftVideoPlayView.this.TAG, "surfaceDestroyed...");
            // A dead surface is not kept, so nothing opens on it before a new one is created.
            SoftVideoPlayView.this.mSurfaceHolder = null;
            // release(true) also clears the target state, so a pending PLAYING request is dropped
            // along with the surface.
            SoftVideoPlayView.this.release(true);
        }
    };
    private Uri mUri;
    private int mVideoHeight;
    private int mVideoWidth;

    public SoftVideoPlayView(Context context) {
        super(context);
        this.mContext = context;
        initVideoView();
    }

    public SoftVideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
        initVideoView();
    }

    public SoftVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initVideoView();
    }

    /**
     * The sizes start at zero so that surfaceChanged cannot find a size match before onPrepared
     * sets one.
     */
    private void initVideoView() {
        LogUtil.i(this.TAG, "initVideoView()");
        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        getHolder().addCallback(this.mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.mCurrentState = STATE_IDLE;
        this.mTargetState = STATE_IDLE;
        // The isAlive guard keeps the thread from being started twice, and the handler is bound to
        // the thread's looper, so posted work runs there.
        if (!this.mHandlerThread.isAlive()) {
            this.mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
        }
    }

    @Override
    public void setVideoPath(String path) {
        // A null or empty path is ignored, and the current URI and player are kept.
        if (TextUtils.isEmpty(path)) {
            LogUtil.i(this.TAG, "setVideoPath path is null.");
            return;
        }
        LogUtil.e("hello", "setVideoPath finally..." + path);
        this.mUri = Uri.parse(path);
        // If the surface already exists, the current player is replaced at once; if not,
        // openPlayer returns and surfaceCreated opens the player later.
        openPlayer();
        requestLayout();
        invalidate();
    }

    @Override
    public synchronized void stopPlayback() {
        LogUtil.e(this.TAG, "stopPlayback()...");
        try {
            // The player is released only when one exists and its state is not IDLE. Errors from
            // release are logged, and both states still go to IDLE, after which release() returns
            // early because the target is IDLE.
            if (this.mMediaPlayer != null && this.mCurrentState != STATE_IDLE) {
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtil.e(this.TAG, "stopPlayback error.");
        }
        this.mCurrentState = STATE_IDLE;
        this.mTargetState = STATE_IDLE;
    }

    private void openPlayer() {
        LogUtil.i(this.TAG, "openPlayer: " + this.mSurfaceHolder + " " + this.mUri);
        // Whichever of setVideoPath and surfaceCreated runs first returns here, and the second one
        // opens the player.
        if (this.mUri == null || this.mSurfaceHolder == null) {
            return;
        }
        // Ask music apps to pause before starting playback
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);
        // release(false) frees the old player on this thread before the new one is created; when
        // the target state is already IDLE, it returns without touching the player.
        release(false);
        openPlayerNative();
    }

    private void openPlayerNative() {
        LogUtil.i(this.TAG, "openPlayerNative: " + this.mSurfaceHolder + " " + this.mUri);
        try {
            this.mMediaPlayer = new IjkMediaPlayer();
            // All options are set before setDataSource and prepareAsync so that they apply to this
            // preparation; hardware decoding is enabled for the listed codecs.
            this.mMediaPlayer.setOption(4, "mediacodec", 1);
            this.mMediaPlayer.setOption(4, "opensles", 0);
            this.mMediaPlayer.setOption(4, "framedrop", 5);
            this.mMediaPlayer.setOption(4, "overlay-format", 842225234);
            this.mMediaPlayer.setOption(4, "start-on-prepared", 0);
            this.mMediaPlayer.setOption(4, "mediacodec-avc", 1);
            this.mMediaPlayer.setOption(4, "mediacodec-hevc", 1);
            this.mMediaPlayer.setOption(4, "mediacodec-mpeg2", 1);
            this.mMediaPlayer.setOption(4, "mediacodec-mpeg4", 1);
            this.mMediaPlayer.setOption(1, "http-detect-range-support", 0);
            this.mMediaPlayer.setOption(2, "skip_loop_filter", 48);
            this.mMediaPlayer.setOnPreparedListener(this.mNativePreparedListener);
            this.mMediaPlayer.setOnCompletionListener(this.mNativeCompletionListener);
            this.mMediaPlayer.setOnErrorListener(this.mNativeErrorListener);
            this.mMediaPlayer.setOnInfoListener(this.mNativeInfoListener);
            this.mMediaPlayer.setOnSeekCompleteListener(this.mNativeSeekCompleteListener);
            this.mMediaPlayer.setOnBufferingUpdateListener(this.mNativeBufferingUpdateListener);
            this.mMediaPlayer.setDataSource(this.mContext, this.mUri);
            // The null check guards against a surface destroyed in the meantime; a player opened
            // without a display still prepares.
            if (this.mSurfaceHolder != null) {
                this.mMediaPlayer.setDisplay(this.mSurfaceHolder);
            }
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once, and onPrepared later moves the state from PREPARING to
            // PREPARED.
            this.mMediaPlayer.prepareAsync();
            LogUtil.i(this.TAG, "prepareAsync end");
            // States advance only after prepareAsync returns. If anything above throws, the open
            // fails as a playback error does: error state, callbacks told.
            this.mCurrentState = STATE_PREPARING;
            this.mTargetState = STATE_PREPARED;
        } catch (Exception ex) {
            LogUtil.w(this.TAG, "Unable to open content: " + this.mUri);
            // The player here may be null or only partly set up; the listener reads only the
            // codes, so the callbacks receive -1 as both what and extra.
            this.mNativeErrorListener.onError(this.mMediaPlayer, -1, -1);
        }
    }

    /**
     * With cleartargetstate true, stop and release of the current player run later on the handler
     * thread, while the states and the player field are cleared at once. With false, the player is
     * released on the calling thread before a new one is made.
     */
    private synchronized void release(boolean cleartargetstate) {
        LogUtil.i(this.TAG, "release targetState " + this.mTargetState + " curState " + this.mCurrentState + " cleartargetstate: " + cleartargetstate);
        // With the target at IDLE, release returns at once and leaves the player field as it is.
        if (this.mTargetState == STATE_IDLE) {
            LogUtil.i(this.TAG, "release is idle and return directly.");
            return;
        }
        // The current state drops to IDLE first, so isInPlaybackState is false for any caller that
        // checks after this point.
        this.mCurrentState = STATE_IDLE;
        if (cleartargetstate) {
            this.mTargetState = STATE_IDLE;
            // The posted work releases the player of this moment, not one made before it runs.
            final IjkMediaPlayer player = this.mMediaPlayer;
            this.mMediaPlayer = null;
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        try {
                            // An IllegalStateException from stop is logged, and release still runs
                            // afterwards.
                            player.stop();
                        } catch (IllegalStateException e) {
                            LogUtil.i(SoftVideoPlayView.this.TAG, "stop fail! please try again!");
                        }
                        player.release();
                    }
                }
            });
        } else if (this.mMediaPlayer != null) {
            LogUtil.i(this.TAG, "mMediaPlayer.release()");
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        } else {
            this.mMediaPlayer = null;
        }
    }

    @Override
    public void start() {
        LogUtil.e(this.TAG, "start()");
        // Before preparation finishes, only the target becomes PLAYING; surfaceChanged calls start
        // again once the surface size matches the video.
        if (isInPlaybackState()) {
            this.mMediaPlayer.start();
            this.mCurrentState = STATE_PLAYING;
        }
        this.mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        LogUtil.e(this.TAG, "pause()...");
        if (isInPlaybackState()) {
            // A prepared player that was never started skips the native pause but is still
            // recorded as PAUSED.
            if (this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
            }
            this.mCurrentState = STATE_PAUSED;
        }
        this.mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // 0 is returned while no ready player exists; otherwise the player's long value is cast to
        // int.
        if (isInPlaybackState()) {
            return (int) this.mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // The same readiness rule applies as in getDuration, so the position is 0 while
            // preparing, after an error or after release.
            return (int) this.mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        LogUtil.e(this.TAG, "seekTo(final int msec)...msec::" + msec);
        // Each seek starts its own thread, and the readiness check happens on that thread at the
        // time it runs, under the lock that release and stopPlayback hold.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SoftVideoPlayView.this) {
                    if (SoftVideoPlayView.this.isInPlaybackState()) {
                        // msec is passed to the player unchanged, and completion is reported
                        // through onSeekComplete to both callbacks.
                        SoftVideoPlayView.this.mMediaPlayer.seekTo(msec);
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean isPlaying() {
        if (this.isInPlaybackState()) {
            // When the player is ready, the player's own flag is returned, so a PAUSED or
            // COMPLETED state gives whatever the player reports.
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public boolean isInPlaybackState() {
        // Ready means a player exists and its state is PREPARED, PLAYING, PAUSED or
        // PLAYBACK_COMPLETED.
        return (mMediaPlayer == null || mCurrentState == STATE_ERROR || mCurrentState == STATE_IDLE || mCurrentState == STATE_PREPARING) ? false : true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases already posted still run before the thread ends.
        this.mHandlerThread.quitSafely();
    }

    @Override
    public void setPlayerCallbackListener(IPlayCallBack playCallBack) {
        // This replaces any earlier listener; passing null stops forwarding to it, and the info
        // listener then falls back to simplePlayCallBack.
        myPlayerCallback = playCallBack;
    }

    @Override
    public void setSimplePlayCallBack(SimplePlayCallBack callBack) {
        // This replaces any earlier simple callback; it is told about prepare, completion, error
        // and seek events, and about info events only while myPlayerCallback is null.
        simplePlayCallBack = callBack;
    }
}
