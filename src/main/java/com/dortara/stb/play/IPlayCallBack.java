/*
 * Callback for full player events in MediaPlayer style: preparation, completion, coded errors,
 * seeks, buffering, info.
 */
package com.dortara.stb.play;

public interface IPlayCallBack {

    public void onPrepared();

    public void onCompletion();

    public void onError(int what, int extra);

    public void onSeekComplete();

    public void onBufferingUpdate(int percent);

    public void onInfo(int infoTag, int info_value);
}
