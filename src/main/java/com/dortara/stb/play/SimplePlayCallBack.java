/*
 * Lighter player callback: errors carry no codes, and buffering percentage is absent.
 */
package com.dortara.stb.play;

public interface SimplePlayCallBack {
    public void onPrepared();

    public void onCompletion();

    public void onError();

    public void onSeekComplete();

    public void onInfo(int arg0, int arg1);
}
