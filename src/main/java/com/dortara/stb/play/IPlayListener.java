/*
 * Player control surface for callers. Its View methods match ones SurfaceView already provides, so
 * ExoPlayView inherits them and callers can show, focus and route keys to the player through this
 * interface alone. Two callback setters attach the event listeners.
 */
package com.dortara.stb.play;

import android.view.View;

public interface IPlayListener {
    public void setVisibility(int visibility);

    public void start();

    public void pause();

    public int getDuration();

    public boolean isPlaying();

    public int getCurrentPosition();

    public void seekTo(int mSec);

    public void setPlayerCallbackListener(IPlayCallBack myCallback);

    public void setVideoPath(String url);

    public void stopPlayback();

    public void setBackgroundResource(int resid);

    void setFocusable(boolean focusable);

    void setFocusableInTouchMode(boolean focusableInTouchMode);

    boolean requestFocus();

    void setOnKeyListener(View.OnKeyListener onKeyListener);

    void setSimplePlayCallBack(SimplePlayCallBack simplePlayCallBack);
}
