/*
 * Wraps the platform VideoView as a player view that forwards its MediaPlayer events to two
 * optional listeners. The constructor installs the prepared, completion, error and info listeners
 * once. The seek-complete and buffering listeners are attached to the MediaPlayer passed to
 * onPrepared, so they are set again for each prepared player. Each event checks both callback
 * fields at the moment it fires, so callbacks can be set or replaced at any time, before or after
 * playback starts.
 */
package com.dortara.stb.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.dortara.stb.tool.LogUtil;

/**
 * Decode mode 3 ("hard"): the system VideoView, which already has the player methods, reporting
 * its events to IPlayCallBack and SimplePlayCallBack as ExoPlayView and SoftVideoPlayView do.
 */
public class HardVideoPlayView extends VideoView implements IPlayListener {
    private static final String TAG = "HardVideoPlayView";
    private IPlayCallBack myPlayerCallback;
    private SimplePlayCallBack simplePlayCallBack;

    public HardVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable in both modes so the view can receive focus and key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.i(TAG, "onPrepared");
                // mp is checked because the two listeners below are set on it. With null, only the
                // prepared callbacks run.
                if (mp != null) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (myPlayerCallback != null) {
                                myPlayerCallback.onSeekComplete();
                            }
                            if (simplePlayCallBack != null) {
                                simplePlayCallBack.onSeekComplete();
                            }
                        }
                    });
                    // Buffering percent goes only to the full callback. SimplePlayCallBack never
                    // receives buffering events.
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            if (myPlayerCallback != null) {
                                myPlayerCallback.onBufferingUpdate(percent);
                            }
                        }
                    });
                }
                // The callbacks run after the seek listener is attached, so a seek started inside
                // onPrepared still reports its completion.
                if (myPlayerCallback != null) {
                    myPlayerCallback.onPrepared();
                }
                if (simplePlayCallBack != null) {
                    simplePlayCallBack.onPrepared();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (myPlayerCallback != null) {
                    myPlayerCallback.onCompletion();
                }
                if (simplePlayCallBack != null) {
                    simplePlayCallBack.onCompletion();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "onError what: " + what + " extra: " + extra);
                if (myPlayerCallback != null) {
                    // The full callback receives the platform what and extra codes. The simple one
                    // only learns that an error happened.
                    myPlayerCallback.onError(what, extra);
                }
                if (simplePlayCallBack != null) {
                    simplePlayCallBack.onError();
                }
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and does not go on to call the completion listener.
                return true;
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // When a full callback exists, info events go only to it and are reported handled.
                // The simple callback sees info only when no full callback is set, and false then
                // leaves the event unhandled.
                if (myPlayerCallback != null) {
                    myPlayerCallback.onInfo(what, extra);
                    return true;
                }
                if (simplePlayCallBack != null) {
                    simplePlayCallBack.onInfo(what, extra);
                }
                return false;
            }
        });
    }

    @Override
    public void setPlayerCallbackListener(IPlayCallBack myCallback) {
        // Null is accepted and simply stops the forwarding, because every listener checks the
        // field before calling it.
        myPlayerCallback = myCallback;
    }

    @Override
    public void setSimplePlayCallBack(SimplePlayCallBack simplePlayCallBack) {
        this.simplePlayCallBack = simplePlayCallBack;
    }
}
