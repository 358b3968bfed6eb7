/*
 * Plays recorded programme entries full screen and drives them with remote-control keys. It reads
 * the current entry and the entry list from static fields on the application, then queues a
 * message so that play() loads the entry's current URL into the holder's video view. The single
 * Handler carries all timed work: the once-a-second progress tick, the delayed seek, hiding the OK
 * view and retrying on another server. Player events come back through mPlayerCallback, where a
 * prepare starts the progress loop, an error moves to the next server URL and a completion moves
 * to the next entry. A connectivity receiver, registered in onResume and removed in onStop, stops
 * playback when the network drops and replays when it returns.
 */
package com.dortara.stb.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.play.IPlayCallBack;
import com.dortara.stb.play.IPlayListener;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class PlayBackActivity extends Activity {
    private static final String TAG = "PlayBackActivtiy";

    /**
     * Values of msg.what handled by mHandler; removeMsg cancels each of them.
     */
    private static final int GET_INFO_AND_PLAY = 0;
    private static final int SHOW_TIME = 1;
    private static final int SEEKING_UPDATE_SEEKBAR = 2;
    private static final int REAL_SEEK = 3;
    private static final int DELAY_DISMISS_OKVIEW = 4;
    private static final int RETRY_OTHER_URL = 5;

    public Contract contract;

    private ArrayList<NewEpgInfo> newEpgInfoList;
    private NewEpgInfo curNewEpgInfo;
    /**
     * Position of curNewEpgInfo in newEpgInfoList. indexOf gives -1 when the entry is not in the
     * list, and the up, down and completion paths each turn -1 into 0 before using it.
     */
    private int curPlayBackIndex = 0;
    private PlayBackHolder mHolder;
    private IPlayListener videoView;
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Cleared in play() before a new path is set and set in onPrepared, so left/right seeking only
     * works on a stream that has been prepared.
     */
    private boolean isPrepared = false;
    /**
     * Starts true so play/pause keys are ignored until onInfo reports buffering end or first
     * rendered frame.
     */
    private boolean isBuffering = true;
    /**
     * True while the user is choosing a seek target. It stops SHOW_TIME from overwriting the
     * chosen position and stops the OK view from being dismissed; onSeekComplete clears it.
     */
    private boolean isChooseTime = false;
    private int curServerIndex;

    /**
     * Accumulated seek target in milliseconds; -1 means no seek is in progress, so the first
     * left/right press starts from the real playback position.
     */
    private int seekStartTime = -1;
    private int seekEndTime = 0;
    public String channelId = "";
    public String epgDate = "";

    /**
     * Set on a disconnect so that only a reconnect after a drop restarts playback.
     */
    private boolean hasDisconnected = false;

    /**
     * Start offset in milliseconds set by play(int); onPrepared applies it once when it is above 0
     * and then resets it.
     */
    int seekPos = 0;

    /**
     * Handler made with no Looper argument uses the looper of the thread that builds the activity,
     * the main thread, so messages run in order with key and lifecycle callbacks.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_INFO_AND_PLAY:
                    play();
                    break;
                case SHOW_TIME:
                    if (!isChooseTime) {
                        int curPos = videoView.getCurrentPosition();
                        mHolder.getProgressBar().setProgress(curPos);
                        mHolder.setCurrentPosition(Tool.formatMillisecond(curPos));
                    }
                    // Reschedules itself, so the tick keeps running until removeMsg clears it.
                    mHandler.sendEmptyMessageDelayed(SHOW_TIME, 1000);
                    break;
                case SEEKING_UPDATE_SEEKBAR:
                    Log.e(TAG, "seekEndTime: " + seekEndTime);
                    // This clamp covers only the displayed target. seekStartTime itself is left as
                    // is.
                    if (seekEndTime <= 0) {
                        seekEndTime = 0;
                    } else if (seekEndTime > videoView.getDuration()) {
                        seekEndTime = videoView.getDuration();
                    }

                    // Example: with a 600000 ms duration and a target of 620000, the bar and label
                    // show 600000.
                    mHolder.setChooseTimePosition(seekEndTime);
                    mHolder.getProgressBar().setProgress(seekEndTime);
                    mHolder.setCurrentPosition(Tool.formatMillisecond(seekEndTime));
                    break;
                // Runs 2000 ms after the last left/right press, because each press removes and
                // re-sends this message.
                case REAL_SEEK:
                    seekTo();
                    break;
                case DELAY_DISMISS_OKVIEW:
                    if (!isChooseTime) {
                        mHolder.dismissOKView();
                    }
                    break;
                // onError has already put the next server's URL into curNewEpgInfo, so play()
                // loads that URL.
                case RETRY_OTHER_URL:
                    LogUtil.i(TAG, "do real retry other url.");
                    play();
                    break;

                default:
                    break;
            }
        }
    };

    public NewEpgInfo getCurNewEpgInfo() {
        return this.curNewEpgInfo;
    }


    /**
     * super.onCreate runs last here. The first play is only queued by initData and runs after
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "PlayBackActivtiy onCreate.");
        setContentView(R.layout.playback_player_layout);
        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mHolder = new PlayBackHolder(this);
        // Cached view; each switch2 method must re-read it, because the holder replaces the view.
        videoView = mHolder.getVideoView();
    }

    public int getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Intent extras are only stored and logged; the entry to play and the list both come from
     * application fields.
     */
    private void initData() {
        contract = MujiTVApplication.contract;

        Intent intent = getIntent();
        epgDate = intent.getStringExtra("epgDate");
        channelId = intent.getStringExtra("channelId");
        LogUtil.i(TAG, "epgDate: " + epgDate + " channelId: " + channelId);

        curNewEpgInfo = MujiTVApplication.newEpgInfo;
        newEpgInfoList = MujiTVApplication.newEpgInfoList;
        LogUtil.i(TAG, "newEpgInfoList: " + newEpgInfoList + " curNewEpgInfo: " + curNewEpgInfo);

        if (!Tool.isListEmpty(newEpgInfoList) && curNewEpgInfo != null) {
            curPlayBackIndex = newEpgInfoList.indexOf(curNewEpgInfo);
            LogUtil.i(TAG, "curPlayBackIndex " + curPlayBackIndex);
        }
        // Queued rather than called directly, so play() runs after onCreate has finished.
        mHandler.sendEmptyMessage(GET_INFO_AND_PLAY);
    }

    /**
     * With no entry or an unrecorded one, it shows a toast and leaves the current playback
     * unchanged.
     */
    public void play() {
        if (curNewEpgInfo == null) {
            LogUtil.i(TAG, "curNewEpgInfo is null.");
            ToastUtil.show(R.string.play_url_null);
            return;
        }

        if (!curNewEpgInfo.isRecorded()) {
            ToastUtil.show(R.string.not_recorded);
            return;
        }
        mHolder.hideServerLayout();
        mHolder.setTipText(-1);
        mHolder.setBufferVis(true);
        mHolder.setVideoName(curNewEpgInfo.getEpgText());
        stopPlayback();
        // Must follow stopPlayback, which sets the listener to null.
        videoView.setPlayerCallbackListener(mPlayerCallback);
        isPrepared = false;
        videoView.setVideoPath(curNewEpgInfo.getCurPlayUrl());
    }

    /**
     * The holder swaps the view first, then play() sets the listener and URL on the new one.
     */
    public void switch2Hard() {
        LogUtil.i("1114", "switch2Hard player.");
        mHolder.switch2Hard();
        videoView = mHolder.getVideoView();
        play();
    }

    public void switch2Soft() {
        LogUtil.i("1114", "switch2Soft player.");
        mHolder.switch2Soft();
        videoView = mHolder.getVideoView();
        play();
    }

    public void switch2Exo() {
        LogUtil.i("1114", "switch2Exo player.");
        mHolder.switch2Exo();
        videoView = mHolder.getVideoView();
        play();
    }

    /**
     * Same steps as play(), but stores position for onPrepared to seek to. If a guard returns,
     * seekPos is left unchanged.
     */
    public void play(int position) {
        if (curNewEpgInfo == null) {
            LogUtil.i(TAG, "curNewEpgInfo is null.");
            ToastUtil.show(R.string.play_url_null);
            return;
        }

        if (!curNewEpgInfo.isRecorded()) {
            ToastUtil.show(R.string.not_recorded);
            return;
        }
        seekPos = position;
        mHolder.hideServerLayout();
        mHolder.setTipText(-1);
        mHolder.setBufferVis(true);
        mHolder.setVideoName(curNewEpgInfo.getEpgText());
        stopPlayback();
        videoView.setPlayerCallbackListener(mPlayerCallback);
        isPrepared = false;
        videoView.setVideoPath(curNewEpgInfo.getCurPlayUrl());
    }

    /**
     * Keys handled here still fall through to super.onKeyDown unless a branch returns true early.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown keyCode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back first closes the server layout if it is open; only a second press exits.
                if (mHolder.isServerLayoutVis()) {
                    mHolder.hideServerLayout();
                    return true;
                }

                exitPlayer();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                exitPlayer();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // While buffering the press is dropped, so pause cannot be toggled before playback
                // has started.
                if (!isBuffering) {
                    mHolder.clickPlayPause();
                }

                break;
            // Steps to the previous entry and wraps: with 5 entries index 0 becomes 4 and 3
            // becomes 2. An index of -1 from indexOf is clamped to 0.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mHolder.isServerLayoutVis()) {
                    return true;
                }
                LogUtil.i(TAG, "click up in curPlayBackIndex: " + curPlayBackIndex);
                if (newEpgInfoList != null) {
                    if (curPlayBackIndex > 0) {
                        curPlayBackIndex--;
                    } else if (curPlayBackIndex == 0) {
                        curPlayBackIndex = newEpgInfoList.size() - 1;
                    }

                    if (curPlayBackIndex < 0) {
                        curPlayBackIndex = 0;
                    } else if (curPlayBackIndex > (newEpgInfoList.size() - 1)) {
                        curPlayBackIndex = (newEpgInfoList.size() - 1);
                    }

                    LogUtil.i(TAG, "click up out curPlayBackIndex: " + curPlayBackIndex);
                    curNewEpgInfo = newEpgInfoList.get(curPlayBackIndex);
                    LogUtil.i(TAG, "curNewEpgInfo: " + curNewEpgInfo);
                    play();
                }
                break;
            // Steps to the next entry and wraps: with 5 entries index 4 becomes 0. An index of -1
            // steps to 0.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mHolder.isServerLayoutVis()) {
                    return true;
                }
                LogUtil.i(TAG, "click down in curPlayBackIndex: " + curPlayBackIndex);
                if (newEpgInfoList != null) {
                    if (curPlayBackIndex < (newEpgInfoList.size() - 1)) {
                        curPlayBackIndex++;
                    } else if (curPlayBackIndex == (newEpgInfoList.size() - 1)) {
                        curPlayBackIndex = 0;
                    }

                    if (curPlayBackIndex < 0) {
                        curPlayBackIndex = 0;
                    } else if (curPlayBackIndex > (newEpgInfoList.size() - 1)) {
                        curPlayBackIndex = (newEpgInfoList.size() - 1);
                    }

                    LogUtil.i(TAG, "click down out curPlayBackIndex: " + curPlayBackIndex);
                    curNewEpgInfo = newEpgInfoList.get(curPlayBackIndex);
                    LogUtil.i(TAG, "curNewEpgInfo: " + curNewEpgInfo);
                    play();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (mHolder.isServerLayoutVis()) {
                    return true;
                }

                // The menu dialog opens only when there are entries to list.
                if (!Tool.isListEmpty(newEpgInfoList)) {
                    new PlayBackMenuDialog(this, newEpgInfoList).show();
                }
                break;
            // Each press moves the target 30 s: from 100000 ms, two right presses give 130000 then
            // 160000. Only the last target is sought, 2 s after the final press.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mHolder.isServerLayoutVis()) {
                    return true;
                }

                if (isPrepared) {
                    mHolder.hideCenter();
                    if (seekStartTime == -1) {
                        seekStartTime = videoView.getCurrentPosition();
                    }

                    isChooseTime = true;
                    Log.e(TAG, "seekStartTime: " + seekStartTime);
                    boolean isLeft = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
                    int deltaTime = isLeft ? -30000 : 30000;
                    seekStartTime += deltaTime;
                    seekEndTime = seekStartTime;
                    // Removing first keeps at most one pending display update.
                    mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                    mHandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);
                    mHandler.removeMessages(REAL_SEEK);
                    mHandler.sendEmptyMessageDelayed(REAL_SEEK, 2000);
                    mHolder.showOKView();
                } else {
                    Log.i(TAG, "not prepared.");
                }
                break;

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Listens for connectivity broadcasts. Reconnecting replays only after a seen drop, so a
     * connected broadcast at registration does not restart the stream. play() passes no position.
     */
    private class EtherNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action=" + intent.getAction());
            if (!Tool.isNetworkConnected(context)) {
                LogUtil.d(TAG, "disConnect...");
                hasDisconnected = true;
                stopPlayback();
                mHolder.setTipText(R.string.ethernet_disconnect);
            } else {
                LogUtil.d(TAG, "Connect...");
                if (hasDisconnected) {
                    play();
                    hasDisconnected = false;
                }
            }
        }
    }

    /**
     * The null check prevents a second registration. onStop unregisters and clears the field, so
     * the next onResume registers again.
     */
    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new EtherNetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkStateReceiver, intentFilter);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restarts the 5 s timer, so each call pushes the OK view's dismissal back.
     */
    public void delayDismissOK() {
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_DISMISS_OKVIEW);
            mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_OKVIEW, 5000);
        }
    }

    /**
     * Detaching the listener keeps late events from a stopped stream away from mPlayerCallback.
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setPlayerCallbackListener(null);
        }
    }

    /**
     * Receives player events for the current stream; play() attaches it and stopPlayback detaches
     * it.
     */
    private IPlayCallBack mPlayerCallback = new IPlayCallBack() {

        @Override
        public void onPrepared() {
            LogUtil.i(TAG, "onPrepared");
            isPrepared = true;
            videoView.start();
            if (seekPos > 0) {
                videoView.seekTo(seekPos);
                seekPos = 0;
            }
            int duration = videoView.getDuration();
            mHolder.getProgressBar().setMax(duration);
            mHolder.setDuration(Tool.formatMillisecond(duration));

            // The OK view appears 800 ms after prepare and is hidden 5 s after that.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHolder.showOKView();
                    delayDismissOK();
                }
            }, 800);

            // Starts the once-a-second progress tick.
            mHandler.sendEmptyMessage(SHOW_TIME);
        }

        @Override
        public void onInfo(int what, int extra) {
            Log.i(TAG, "onInfo what: " + what + " extra: " + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    isBuffering = true;
                    mHolder.setBufferVis(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    isBuffering = false;
                    mHolder.setBufferVis(false);
                    break;
            }
        }

        @Override
        public void onError(int framework_err, int impl_err) {
            LogUtil.i(TAG, "onError framework_err: " + framework_err);
            if (curNewEpgInfo != null && !Tool.isListEmpty(curNewEpgInfo.getServerList())) {
                ToastUtil.show(R.string.retry_otherurl_tip);
                ArrayList<ServerBean> serverList = curNewEpgInfo.getServerList();
                for (int i = 0; i < serverList.size(); i++) {
                    if (serverList.get(i).getPlayUrl().equals(curNewEpgInfo.getCurPlayUrl())) {
                        curServerIndex = i;
                        LogUtil.i(TAG, "in curServerIndex: " + curServerIndex);
                        break;
                    }
                }

                // With 3 servers the last index is 2, so index 2 wraps to 0, and 0 or 1 step
                // forward by one.
                int lastIndex = serverList.size() - 1;

                if (curServerIndex < lastIndex) {
                    curServerIndex++;
                } else if (curServerIndex == lastIndex) {
                    curServerIndex = 0;
                }

                // Covers an old index from a longer list: an old index of 4 with 3 servers is
                // neither below nor equal to 2, so it is clamped to 2.
                if (curServerIndex < 0) {
                    curServerIndex = 0;
                } else if (curServerIndex > lastIndex) {
                    curServerIndex = lastIndex;
                }

                LogUtil.i(TAG, "out curServerIndex: " + curServerIndex);
                curNewEpgInfo.setCurPlayUrl(serverList.get(curServerIndex).getPlayUrl());
                // Removing first means several quick errors lead to a single retry, 1500 ms after
                // the last.
                mHandler.removeMessages(RETRY_OTHER_URL);
                mHandler.sendEmptyMessageDelayed(RETRY_OTHER_URL, 1500);
            }
        }

        @Override
        public void onCompletion() {
            LogUtil.i(TAG, "onCompletion in curPlayBackIndex: " + curPlayBackIndex);
            if (newEpgInfoList != null) {
                if (curPlayBackIndex < (newEpgInfoList.size() - 1)) {
                    curPlayBackIndex++;
                    if (curPlayBackIndex < 0) {
                        curPlayBackIndex = 0;
                    } else if (curPlayBackIndex > (newEpgInfoList.size() - 1)) {
                        curPlayBackIndex = newEpgInfoList.size() - 1;
                    }

                    LogUtil.i(TAG, "onCompletion out curPlayBackIndex: " + curPlayBackIndex);
                    curNewEpgInfo = newEpgInfoList.get(curPlayBackIndex);
                    LogUtil.i(TAG, "curNewEpgInfo: " + curNewEpgInfo);
                    play();
                } else if (curPlayBackIndex == newEpgInfoList.size() - 1) {
                    ToastUtil.show(R.string.vod_play_last_one);
                    mHolder.setTipText(R.string.playback_play_complete);
                }
            }
        }

        @Override
        public void onSeekComplete() {
            Log.e(TAG, "onSeekComplete");
            seekStartTime = -1;
            seekEndTime = 0;
            isChooseTime = false;
            delayDismissOK();
            mHolder.setChooseTimeVisible(false);
            if (videoView != null) {
                videoView.start();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (isBuffering) {
                mHolder.setPercent(percent);
            }
        }

    };

    /**
     * Clears the Handler before finishing so no queued play, retry or tick runs during teardown.
     */
    public void exitPlayer() {
        Log.i(TAG, "exitPlayer");
        removeMsg();
        finish();
    }

    /**
     * Unregisters the receiver and stops all Handler work, including the progress tick.
     */
    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
        removeMsg();
        super.onStop();
    }

    /**
     * Cancels every message type, including the self-rescheduling SHOW_TIME loop and any pending
     * retry or seek, and the OK view's delayed show after onPrepared.
     */
    private void removeMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(GET_INFO_AND_PLAY);
            mHandler.removeMessages(SHOW_TIME);
            mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
            mHandler.removeMessages(REAL_SEEK);
            mHandler.removeMessages(DELAY_DISMISS_OKVIEW);
            mHandler.removeMessages(RETRY_OTHER_URL);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Clamps the target to between 0 and the duration: at 20000 ms one left press gives -10000,
     * which is sent as 0.
     */
    private void seekTo() {
        if (videoView != null) {
            Log.e(TAG, "real seekTo durTime: " + seekEndTime);
            if (seekEndTime <= 0) {
                seekEndTime = 0;
            } else if (seekEndTime >= videoView.getDuration()) {
                seekEndTime = videoView.getDuration();
            }
            videoView.seekTo(seekEndTime);
        }
    }

    /**
     * Recomputes the index against the new list. With an empty list or no current entry, the old
     * index is kept.
     */
    public void setNewEpgInfoList(ArrayList<NewEpgInfo> newEpgInfos) {
        this.newEpgInfoList = newEpgInfos;
        LogUtil.i(TAG, "newEpgInfoList: " + newEpgInfoList + " curNewEpgInfo: " + curNewEpgInfo);
        if (!Tool.isListEmpty(newEpgInfos) && curNewEpgInfo != null) {
            curPlayBackIndex = newEpgInfos.indexOf(curNewEpgInfo);
            LogUtil.i(TAG, "curPlayBackIndex " + curPlayBackIndex);
        }
    }

    /**
     * Plays the given entry at once without updating curPlayBackIndex, so up/down keep stepping
     * from the old index.
     */
    public void setCurNewEpgInfo(NewEpgInfo newEpgInfo) {
        this.curNewEpgInfo = newEpgInfo;
        play();
    }

}
