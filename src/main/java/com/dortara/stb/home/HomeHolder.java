/*
 * Binds the home screen's views for a HomeActivity and drives three playback modes on one player
 * view: live channels, playback of programme entries from the EPG list, and time-shift. The player
 * view is chosen at construction by decode mode and can be swapped later, and preview installs the
 * callbacks that react to prepare, buffering, error, completion and seek events. Remote keys reach
 * onKey and are routed by the activity's isLiving, isTimeShiftStatus and isFullScreen flags, which
 * this class both reads and writes, along with the activity's seek fields. Three Handlers run the
 * delayed work: mhandler for number entry, seeking, overlay hiding and position updates,
 * fixHandler for replays after errors or long buffering, and dateHandler for auto-selecting a
 * focused date. The EPG date strip shows a window of up to seven dates from the sorted list total.
 */
package com.dortara.stb.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.setting.SettingActivity;
import com.dortara.stb.home.timeshift.TSMenuDialog;
import com.dortara.stb.home.timeshift.TimeShiftDialog;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.ChannelPlayInfo;
import com.dortara.stb.model.DateModel;
import com.dortara.stb.model.EpgDate;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.play.IPlayListener;
import com.dortara.stb.play.SimplePlayCallBack;
import com.dortara.stb.playback.HomePlayBackMenuDialog;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.ImageLoaderUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.MyListView;
import com.dortara.stb.ui.MyListView2;
import com.dortara.stb.ui.ScrollTextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as the single focus, click and key listener for its views and dispatches on the view id,
 * so any view given this listener needs a case in the matching switch to have an effect.
 */
public class HomeHolder implements OnFocusChangeListener,
        OnClickListener, OnKeyListener {

    private static final String TAG = "HomeHolder";
    private View home_setting_img;
    private TextView homeSettingTxt;
    private MyListView home_group;
    private ScrollTextView scroll_text;
    private TextView leftDay;
    private MyListView2 home_channelList;
    private TextView home_epgInfoDate;
    private TextView home_epgInfoWeek;
    private TextView home_epgInfo_channel;
    private IPlayListener home_videoView;
    private View playerLoadView;
    private View home_epgDate_leftArrow;
    private View home_epgDate_rightArrow;
    private LinearLayout home_epgDate_parent;
    private LinearLayout home_epgDate_content;
    private TextView home_epgInfo_curPlay;
    private MyListView2 home_epgInfo_listView;
    private View home_no_epgInfo;
    private View home_liveUI;
    private TextView livePlayTip;
    private View live_buffer_tip;
    private TextView play_number;
    /**
     * Digits typed on the remote in live mode. It is read and replaced with an empty builder when
     * SHOW_NUMBER fires, and emptied when leaving time-shift.
     */
    private StringBuilder number = new StringBuilder();
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds this holder. Its message codes are the constants declared further down.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEEKING_UPDATE_SEEKBAR:
                Log.e(TAG, "seekEndTime: " + mActivity.seekEndTime);
                // Clamps the pending seek target to [0, duration] before it is drawn. Presses past
                // either end then stop at that end, and the next press steps from there.
                if (mActivity.seekEndTime <= 0) {
                    mActivity.seekEndTime = 0;
                } else if (mActivity.seekEndTime > home_videoView.getDuration()) {
                    mActivity.seekEndTime = home_videoView.getDuration();
                }
                // Copying the clamped target back into seekStartTime makes the next arrow press
                // step from the clamped value, not from a point outside the video.
                mActivity.seekStartTime = mActivity.seekEndTime;

                // The floating time label, the seek bar and the current-time text all show the
                // target here, not the playback position.
                setChooseTimePosition(mActivity.seekEndTime);
                getProgressBar().setProgress(mActivity.seekEndTime);
                setCurrentPosition(Tool.formatMillisecond(mActivity.seekEndTime));
                break;
            // REAL_SEEK is re-sent 2 s after every arrow press and the earlier one is removed, so
            // only the target left after the last press within 2 s is actually sought.
            case REAL_SEEK:
                seekTo();
                break;
            case DELAY_DISMISS_OKVIEW:
                // Sent 5 s after each showOKView call. While a seek target is being chosen the
                // overlay stays up, and onSeekComplete hides it later.
                if (!mActivity.isChooseTime) {
                    dismissOKView();
                }
                break;
                
            // Posted 3 s after setPlayNowText, and moved back to a full 3 s on each call, so the
            // banner stays while the channel keeps changing.
            case DISMISS_NOW_CHANNEL:
                playNowName.setVisibility(View.GONE);
                play_number.setVisibility(View.GONE);
                break;
            // Fires 3 s after the last digit. The typed text is turned into an int, and the "all"
            // group is searched for a channel whose number string equals that int's decimal form,
            // so a leading zero typed by the user takes no part in the match.
            case SHOW_NUMBER:
                hideNumberText();
                int intNumber = Tool.string2Int(number.toString());
                LogUtil.i(TAG, "switch to intNumber: " + intNumber);
                GroupInfo groupInfo = MujiTVApplication.getGroupInfo("all");
                if(groupInfo != null){
                    ArrayList<ChannelInfo> switchList = groupInfo.getChannelList();
                    if(Tool.isListEmpty(switchList)){
                        LogUtil.e(TAG, "switchList is null");
                        return;
                    }
                    int index = -1;
                    // Linear scan in which the first channel whose number matches wins. The
                    // counter is advanced at the end of the body, after the match check.
                    for (int i = 0; i < switchList.size();) {
                        ChannelInfo info = switchList.get(i);
                        if (info.getChannelNo().equals(intNumber + "")) {
                            index = i;
                            break;
                        }
                        i++;
                    }
                    LogUtil.i(TAG, "switch to index: " + index);
                    if (index >= 0 && index <= (switchList.size() - 1)) {
                        ChannelInfo switchChannel = switchList.get(index);
                        mActivity.setCurPlayChannel(switchChannel);
                        // A fresh ChannelPlayInfo is passed instead of null so the programme row
                        // is still shown, falling back to the "no programme" text when its title
                        // is empty.
                        setPlayNowText(switchChannel, new ChannelPlayInfo());
                        mActivity.play();
                    } else {
                        ToastUtil.show(R.string.switch_nochannel);
                    }
                }
                // Clears the typed digits so the next entry starts from nothing.
                number = new StringBuilder();
                break;
            // Started by onPrepared in playback mode. It moves the seek bar and time text to the
            // player position once per second.
            case SHOW_TIME:
                if (!mActivity.isChooseTime) {
                    int currentPosition = home_videoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    setCurrentPosition(Tool.formatMillisecond(currentPosition));
                }
                // Re-posts itself every second until the screen is destroyed. While the user is
                // choosing a seek time, the bar is left alone so the chosen target is not
                // overwritten by the playback position.
                sendEmptyMessageDelayed(SHOW_TIME, 1000);
                break;
            default:
                break;
            }
        }
    };
    private View home_playbackUI;
    private TextView playBackPlayTip;
    private LinearLayout playNowName;
    private ImageView channelLogo;
    private TextView channelName;
    private TextView pgmTitle;
    private View topLayout;
    private TextView videoTitle;
    private View bottomControl;
    private TextView chooseTime;
    private View bufferTipLayout;
    private View switchServerBtn;

    /**
     * Date strings of the EPG date list after sorting. It is the source of the date strip.
     */
    private ArrayList<String> total;
    /**
     * firstIndex and secondIndex form the half-open window [firstIndex, secondIndex) of total
     * drawn in the strip. It is normally seven wide.
     */
    private int firstIndex;
    private int secondIndex;
    private HomeActivity mActivity;
    /**
     * Built on first use and reused until refreshDialog drops it.
     */
    private ChannelListDialog channelListDialog;
    private View centerPause;
    /**
     * The channel dialog is opened automatically only the first time full screen is entered while
     * live.
     */
    private boolean firstIn = true;
    /**
     * Id of the programme marked as playing in the EPG list. Negative ids are stored as 0.
     */
    private int curPlayEpgId = 0;
    private TextView totalTime;
    private TextView curTime;
    private SeekBar seekBar;
    /**
     * The date currently selected in the strip. Clicks, paging and focusTheDate change it, and
     * realDraw highlights the child whose tag equals it.
     */
    private String curEpgDate;

    public IPlayListener getPlayer() {
        return home_videoView;
    }

    /**
     * Views are looked up by id during construction, so the activity's layout must already be in
     * place.
     */
    public HomeHolder(HomeActivity activity) {
        mActivity = activity;
        initView();
    }

    private void initView() {
        home_group = (MyListView) mActivity.findViewById(R.id.home_groupList);
        scroll_text = (ScrollTextView) mActivity
                .findViewById(R.id.scroll_text);
        home_channelList = (MyListView2) mActivity
                .findViewById(R.id.home_channelList);
        home_channelList.setOnKeyListener(this);
        leftDay = (TextView) mActivity.findViewById(R.id.home_leftday_id);
        home_setting_img = mActivity.findViewById(R.id.home_setting_img);
        homeSettingTxt = (TextView) mActivity.findViewById(R.id.home_setting_txt);
        home_setting_img.setOnClickListener(this);
        homeSettingTxt.setOnClickListener(this);
        home_setting_img.setOnFocusChangeListener(this);
        home_setting_img.setOnKeyListener(this);
        home_epgInfoDate = (TextView) mActivity
                .findViewById(R.id.home_epgInfoDate);
        home_epgInfo_channel = (TextView) mActivity
                .findViewById(R.id.home_epgInfo_channel);
        home_epgInfoWeek = (TextView) mActivity
                .findViewById(R.id.home_epgInfoWeek);
        home_epgInfo_curPlay = (TextView) mActivity
                .findViewById(R.id.home_epgInfo_curPlay);

        // Picks the player view by Constants.DECODE_MODE. Value 2 selects home_videoView2, value 3
        // selects home_videoView, and any other value selects home_exoVideoView.
        switch (Constants.DECODE_MODE) {
        case 2: LogUtil.i("1114", "home_use soft-decode player.");
            home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_videoView2);
            break;
        case 3: LogUtil.i("1114", "home_use hard-decode player.");
            home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_videoView);
            break;
        default: LogUtil.i("1114", "home_use exo player.");
            home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_exoVideoView);
         break;
        }
        
        // Only the chosen view is made visible and given this key listener. onKey reacts to all
        // three ids, so keys from whichever view is current are handled.
        home_videoView.setVisibility(View.VISIBLE);
        home_videoView.setOnKeyListener(this);
        playerLoadView = mActivity.findViewById(R.id.home_player_ProgressBar);
        home_epgDate_leftArrow = mActivity.findViewById(R.id.home_epgDate_leftArrow);
        home_epgDate_leftArrow.setOnKeyListener(this);
        home_epgDate_leftArrow.setOnClickListener(this);
        home_epgDate_parent = (LinearLayout) mActivity
                .findViewById(R.id.home_epgDate_parent);
        home_epgDate_content = (LinearLayout) mActivity
                .findViewById(R.id.home_epgDate_content);
        home_epgDate_rightArrow = mActivity.findViewById(R.id.home_epgDate_rightArrow);
        home_epgDate_rightArrow.setOnKeyListener(this);
        home_epgDate_rightArrow.setOnClickListener(this);
        home_epgInfo_listView = (MyListView2) mActivity
                .findViewById(R.id.home_epgInfo_listView);
        home_epgInfo_listView.setOnKeyListener(this);
        home_no_epgInfo = mActivity.findViewById(R.id.home_no_epgInfo);
        home_liveUI = mActivity.findViewById(R.id.home_liveUI);
        live_buffer_tip = mActivity.findViewById(R.id.live_buffer_tip);
        livePlayTip = (TextView) mActivity.findViewById(R.id.play_tip);
        play_number = (TextView) mActivity.findViewById(R.id.play_number);
        playNowName = (LinearLayout) mActivity.findViewById(R.id.playNowName);
        channelLogo = (ImageView) mActivity.findViewById(R.id.left_channelLogo);
        channelName = (TextView) mActivity.findViewById(R.id.right_channelName);
        pgmTitle = (TextView) mActivity.findViewById(R.id.right_PgmTitle);
        home_playbackUI = mActivity.findViewById(R.id.home_playbackUI);
        topLayout = mActivity.findViewById(R.id.playBack_Top);

        videoTitle = (TextView) mActivity.findViewById(R.id.playBack_videoName);
        centerPause = mActivity
                .findViewById(R.id.playBack_playIcon);
        playBackPlayTip = (TextView) mActivity
                .findViewById(R.id.playback_tip);

        bottomControl = mActivity.findViewById(R.id.playBack_Bottom);
        chooseTime = (TextView) mActivity.findViewById(R.id.chooseTime_tip);
        curTime = (TextView) mActivity.findViewById(R.id.video_current_time);
        seekBar = (SeekBar) mActivity.findViewById(R.id.video_progress);
        totalTime = (TextView) mActivity.findViewById(R.id.video_duration);

        bufferTipLayout = mActivity.findViewById(R.id.playback_buffer_tip);
        // The switch-server button is looked up inside the buffer tip layout, not in the whole
        // activity.
        switchServerBtn = bufferTipLayout.findViewById(R.id.buffer_tip_switchserver);
    }

    /**
     * Returns null before any EPG list has been shown, because no adapter is set until then.
     */
    public HomeEpgInfoAdapter getHomeEpgInfoAdapter() {
        return (HomeEpgInfoAdapter) home_epgInfo_listView.getAdapter();
    }

    /**
     * Hides the other two player views and rebinds home_videoView. The callback installed by
     * preview belongs to the view that was current at that time, so preview has to run again
     * before the new view reports events here.
     */
    public void switch2Hard() {
        LogUtil.i("1114", "switch2Hard player.");
        mActivity.findViewById(R.id.home_videoView2).setVisibility(View.GONE);
        mActivity.findViewById(R.id.home_exoVideoView).setVisibility(View.GONE);
        home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_videoView);
        home_videoView.setVisibility(View.VISIBLE);
        home_videoView.setOnKeyListener(this);
    }

    /**
     * Same swap as switch2Hard, with home_videoView2 made current.
     */
    public void switch2Soft() {
        LogUtil.i("1114", "switch2Soft player.");
        mActivity.findViewById(R.id.home_videoView).setVisibility(View.GONE);
        mActivity.findViewById(R.id.home_exoVideoView).setVisibility(View.GONE);
        home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_videoView2);
        home_videoView.setVisibility(View.VISIBLE);
        home_videoView.setOnKeyListener(this);
    }

    /**
     * Same swap as switch2Hard, with home_exoVideoView made current.
     */
    public void switch2Exo() {
        LogUtil.i("1114", "switch2Exo player.");
        mActivity.findViewById(R.id.home_videoView).setVisibility(View.GONE);
        mActivity.findViewById(R.id.home_videoView2).setVisibility(View.GONE);
        home_videoView = (IPlayListener) mActivity.findViewById(R.id.home_exoVideoView);
        home_videoView.setVisibility(View.VISIBLE);
        home_videoView.setOnKeyListener(this);
    }

    /**
     * True until the first showChannelList call with a non-empty list, which auto-clicks the first
     * channel and then clears it.
     */
    private boolean theFirst = true;

    /**
     * When Tool.getTip returns 0, the buffer tip is shown and hidden after 5 s. For any other
     * value it is hidden right away.
     */
    public void showTip() {
        if (Tool.getTip(mActivity) == 0) {
            live_buffer_tip.setVisibility(View.VISIBLE);
            // Each call queues its own hide. Calls at 0 s and 3 s therefore hide the tip at 5 s,
            // not at 8 s.
            live_buffer_tip.postDelayed(new Runnable() {

                @Override
                public void run() {
                    live_buffer_tip.setVisibility(View.GONE);
                }
            }, 5000);
        } else {
            live_buffer_tip.setVisibility(View.GONE);
        }
    }

    /**
     * A resId of 0 or less hides the tip, so callers pass 0 to clear it.
     */
    public void setTipText(int resId) {
        if (resId <= 0) {
            livePlayTip.setVisibility(View.GONE);
        } else {
            livePlayTip.setVisibility(View.VISIBLE);
            livePlayTip.setText(resId);
        }
    }

    /**
     * Empty text leaves the number view's visibility and text as they were.
     */
    public void setNumberText(String text) {
        if (!TextUtils.isEmpty(text)) {
            play_number.setVisibility(View.VISIBLE);
            play_number.setText(text);
        }
    }

    public void hideNumberText() {
        play_number.setVisibility(View.GONE);
    }

    /**
     * Shows the now-playing banner with number, name, logo and programme title. A null info
     * returns before anything changes.
     */
    public void setPlayNowText(ChannelInfo info, ChannelPlayInfo channelPlayInfo) {
        if (info == null) {
            return;
        }
        if (playNowName != null) {
            playNowName.setVisibility(View.VISIBLE);
        }
        setNumberText(Tool.formatNumeber(info.getChannelNo()));
        if (channelName != null && !TextUtils.isEmpty(info.getChannelName())) {
            channelName.setVisibility(View.VISIBLE);
            channelName.setText(info.getChannelName());
        }
        ImageLoaderUtil.displayImage(info.getChannelLogo(), channelLogo);
        // A null channelPlayInfo leaves the title row untouched. An empty title shows the fallback
        // string.
        if (pgmTitle != null && channelPlayInfo != null) {
            pgmTitle.setVisibility(View.VISIBLE);
            pgmTitle.setText(TextUtils.isEmpty(channelPlayInfo.getProgramTitle()) ? mActivity
                    .getString(R.string.live_no_nowPlay) : channelPlayInfo
                    .getProgramTitle());
        }
        mhandler.removeMessages(DISMISS_NOW_CHANNEL);
        mhandler.sendEmptyMessageDelayed(DISMISS_NOW_CHANNEL, 3000);
    }

    public boolean isPlayNowVis() {
        return playNowName.getVisibility() == View.VISIBLE ? true : false;
    }

    public void setPlayNowVis(boolean isShow) {
        playNowName.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the cached channel dialog. firstIn() is called on it only when isFirstIn is true,
     * which setFullState passes once.
     */
    private void showOkChannel(boolean isFirstIn) {
        if (channelListDialog == null) {
            channelListDialog = new ChannelListDialog(mActivity);
        }
        channelListDialog.show();
        if (isFirstIn) {
            channelListDialog.firstIn();
        }
    }

    /**
     * Drops the cached dialog so the next showOkChannel builds a new one.
     */
    public void refreshDialog() {
        channelListDialog = null;
    }

    /**
     * Writes the activity flag before anything else, so setMargin and the branches below use the
     * new value. In full screen the player view takes focus, so onKey receives the remote keys.
     */
    public void setFullState(boolean isFullScreen) {
        LogUtil.i("0425", "setFullState~~~~" + isFullScreen);
        mActivity.isFullScreen = isFullScreen;
        setMargin(isFullScreen);
        if (mActivity.isFullScreen) {
            LogUtil.i("0425", "isFullScreen~~~~");
            home_videoView.setBackgroundResource(R.drawable.one_pixel);
            home_videoView.setFocusable(true);
            home_videoView.setFocusableInTouchMode(true);
            home_videoView.requestFocus();
            // firstIn is cleared right away, so entering full screen again later opens no dialog
            // by itself.
            if (firstIn && mActivity.isLiving) {
                firstIn = false;
                showOkChannel(true);
            }
            // In playback mode the overlay slides in on entering full screen and out on leaving
            // it.
            if(!mActivity.isLiving){
                showOKView();
            }
        } else {
            if(!mActivity.isLiving){
                dismissOKView();
            }          
            home_videoView.setBackgroundResource(R.drawable.home_videoview_bg);
            home_videoView.setFocusable(false);
            home_videoView.setFocusableInTouchMode(false);
            // On leaving full screen, focus goes back to the channel list when live and to the EPG
            // list otherwise.
            if(mActivity.isLiving){
                home_channelList.requestFocus();
            }else{
                home_epgInfo_listView.requestFocus();
            }
        }
    }
    
    /**
     * Edits the parent's layout params in place, which requires it to sit in a LinearLayout. Full
     * screen sets all four margins to 0 and hides the five side panels, and windowed mode restores
     * the dimension-based margins and shows them again.
     */
    private void setMargin(boolean fullScreen){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActivity
                .findViewById(R.id.bottom_parent_id).getLayoutParams();
        if (fullScreen) {
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            
            mActivity.findViewById(R.id.first_id).setVisibility(View.GONE);
            mActivity.findViewById(R.id.line_id).setVisibility(View.GONE);
            mActivity.findViewById(R.id.second_id).setVisibility(View.GONE);
            mActivity.findViewById(R.id.third_id).setVisibility(View.GONE);
            mActivity.findViewById(R.id.fourth_id).setVisibility(View.GONE);
        } else {
            params.topMargin = Tool.getDimension(mActivity, R.dimen.home_18dp);
            params.bottomMargin = Tool.getDimension(mActivity, R.dimen.home_40dp);
            params.leftMargin = Tool.getDimension(mActivity, R.dimen.home_40dp);
            params.rightMargin = Tool.getDimension(mActivity, R.dimen.home_40dp);
            
            mActivity.findViewById(R.id.first_id).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.line_id).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.second_id).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.third_id).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.fourth_id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the EPG header. An empty channel name keeps the previous name, and the weekday label
     * keeps its old text when Tool.dayForWeek throws, because the exception is caught and only
     * logged.
     */
    public void showEpgInfo(String epgName, String channelName, String epgDate,
            int epgId) {
        LogUtil.i("0226", "showEpgInfo->" + channelName + " epgId->" + epgId + " curPlayInfo->" + epgName);
        // A negative id is stored as 0, so showEpgInfoList then marks any entry whose id is 0.
        if (epgId >= 0) {
            curPlayEpgId = epgId;
        }else{
            curPlayEpgId = 0;
        }
        if (!TextUtils.isEmpty(channelName)) {
            home_epgInfo_channel.setText(channelName);
        }
        try {
            home_epgInfoWeek.setText(Tool.dayForWeek(epgDate));
        } catch (Exception e) {
            LogUtil.e(TAG, "showEpgInfo error");
        }
        if (!TextUtils.isEmpty(epgName)) {
            home_epgInfo_curPlay.setText(epgName);
        } else {
            home_epgInfo_curPlay.setText(R.string.home_epginfo_nowplay_info_null);
        }
    }
    
    public void updateDate(){
        home_epgInfoDate.setText(Tool.getDateNow2());
    }

    /**
     * For a finished screen, whose position update would otherwise re-post itself every second.
     */
    public void removeMessages() {
        mhandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels any pending watchdog or error replay, so no queued play() runs after this call.
     */
    public void removeFixHandler() {
        if (fixHandler != null) {
            fixHandler.removeMessages(SHOW_BUFFER);
            fixHandler.removeMessages(ERROR_REPLAY);
        }
    }

    private static final int ERROR_REPLAY = 1123;
    private static final int SHOW_BUFFER = 1122;
    /**
     * Time when live buffering started. SHOW_BUFFER compares it against SHOW_BUFFER_WAIT_TIME.
     */
    private long bufferStartTime = 0;
    /**
     * isBufferBegin is set at buffering start, and isBufferOver is set at buffering end or first
     * rendering. Both must show buffering still in progress for the watchdog to replay.
     */
    private boolean isBufferOver = false;
    private boolean isBufferBegin = false;
    private Handler fixHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case SHOW_BUFFER:
                // Posted 7 s after buffering starts. With buffering starting at t = 0, the check
                // at 7 s sees 7000 ≥ 6000 and calls play() unless buffering ended in between. The
                // 1 s margin over the 6 s limit keeps the check passing when the message arrives.
                if (!isBufferOver && isBufferBegin
                        && System.currentTimeMillis() - bufferStartTime >= SHOW_BUFFER_WAIT_TIME) {
                    LogUtil.i("1122", "buffer over 6 seconds and reOpenPlayer.");
                    mActivity.play();
                }
                break;
            // Scheduled 1.5 s after a live error. Earlier pending replays are removed first, so a
            // burst of errors leads to a single play().
            case ERROR_REPLAY:
                LogUtil.i("1122", "onError and go to play.");
                mActivity.play();
                break;
            default:
                break;
            }
        };
    };

    private static final long SHOW_BUFFER_WAIT_TIME = 6 * 1000;
    /**
     * Message codes for mhandler. fixHandler uses its own codes on a separate handler.
     */
    private static final int SHOW_NUMBER = 1;
    private static final int SHOW_TIME = 2;
    private static final int DISMISS_NOW_CHANNEL = 0;
    private static final int SEEKING_UPDATE_SEEKBAR = 3;
    private static final int REAL_SEEK = 4;
    private static final int DELAY_DISMISS_OKVIEW = 5;

    /**
     * Starts playback of url on the current player view. It switches between the live and playback
     * UI from isLiving and installs the callback that reacts to player events. Nothing happens
     * once the activity reports it is done.
     */
    public void preview(String url) {

        if (mActivity.isActivityDone()) {
            Log.i("1207", "ActivityDone and donot preview-play.");
            return;
        }
        // The loading spinner stays until rendering starts, buffering ends, or a playback tip is
        // shown.
        playerLoadView.setVisibility(View.VISIBLE);
        if (mActivity.isLiving) {
            home_liveUI.setVisibility(View.VISIBLE);
            home_playbackUI.setVisibility(View.GONE);
        } else {
            home_liveUI.setVisibility(View.GONE);
            home_playbackUI.setVisibility(View.VISIBLE);
        }

        home_videoView.setVideoPath(url);
        home_videoView.setSimplePlayCallBack(new SimplePlayCallBack() {

            @Override
            public void onPrepared() {
                // Live streams just start. Playback also sets isPrepared, which arrow-key seeking
                // requires, sizes the seek bar to the duration, and starts the once-per-second
                // SHOW_TIME update.
                if (mActivity.isLiving) {
                    home_videoView.start();
                } else {
                    mActivity.isPrepared = true;
                    home_videoView.start();
                    int duration = home_videoView.getDuration();
                    getProgressBar().setMax(duration);
                    setDuration(Tool.formatMillisecond(duration));
                    mhandler.sendEmptyMessage(SHOW_TIME);
                }
            }

            @Override
            public void onError() {
                // Only live playback retries after an error. Errors in playback mode are only
                // logged.
                LogUtil.i("1122", "onError~~~~~");
                if (mActivity.isLiving) {
                    LogUtil.i("1122", "onError and rePlay LivingChannel");
                    fixHandler.removeMessages(ERROR_REPLAY);
                    fixHandler.sendEmptyMessageDelayed(ERROR_REPLAY, 1500);
                }
            }

            // 3: rendering started, 701/702: buffering start/end
            @Override
            public void onInfo(int what, int extra) {
                // Live buffering start: the spinner and tip are shown only in full screen, but the
                // watchdog is armed in every case. Its flags and start time are reset so
                // SHOW_BUFFER can tell this buffering spell apart.
                if (mActivity.isLiving) {
                    switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mActivity.isFullScreen) {
                            playerLoadView.setVisibility(View.VISIBLE);
                            showTip();
                        }
                        bufferStartTime = System.currentTimeMillis();
                        isBufferOver = false;
                        isBufferBegin = true;
                        fixHandler.removeMessages(SHOW_BUFFER);
                        fixHandler.sendEmptyMessageDelayed(SHOW_BUFFER, 7000);
                        LogUtil.e("1122", "start watch buffer time.");
                        break;

                    // Setting isBufferOver does not remove the queued SHOW_BUFFER. The message
                    // still arrives, but its check then fails and no replay happens.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        isBufferOver = true;
                        isBufferBegin = false;
                        playerLoadView.setVisibility(View.GONE);
                        break;

                    // A player-specific code 1013 also hides the spinner, but only when extra is
                    // 720.
                    case 1013:
                        if (extra == 720) {
                            playerLoadView.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                    }
                }else{
                    // In playback mode isBuffering is kept on the activity. While it is true,
                    // onKey ignores the play/pause key.
                    switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mActivity.isBuffering = false;
                        playerLoadView.setVisibility(View.GONE);
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mActivity.isBuffering = true;
                        if(mActivity.isFullScreen){
                            playerLoadView.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                    }
                }
            }

            @Override
            public void onCompletion() {
                if (mActivity.isLiving) {
                    LogUtil.i("0226", "isLiving and donothing when onCompletion");
                } else {
                    int curPlayBackIndex = mActivity.getCurPlayBackIndex();
                    LogUtil.i(TAG, "onCompletion in curPlayBackIndex: " + curPlayBackIndex);
                    ArrayList<NewEpgInfo> curEpgInfoList = mActivity.getCurEpgInfoList();
                    if(curEpgInfoList != null){
                        if (curPlayBackIndex < curEpgInfoList.size() - 1) {
                            curPlayBackIndex = curPlayBackIndex + 1;
                            if(curPlayBackIndex < 0){
                                curPlayBackIndex = 0;
                            }else if(curPlayBackIndex > (curEpgInfoList.size() - 1)){
                                curPlayBackIndex = curEpgInfoList.size() - 1;
                            }
                            LogUtil.i(TAG, "onCompletion out curPlayBackIndex: " + curPlayBackIndex);
                            mActivity.curNewEpgInfo = curEpgInfoList.get(curPlayBackIndex);
                            LogUtil.i(TAG, "curNewEpgInfo: " + mActivity.curNewEpgInfo);
                            mActivity.playVod();
                        } else if (curPlayBackIndex == curEpgInfoList.size() - 1) {
                            setPlaybackTipText(R.string.playback_play_complete);
                        }    
                    }
                }
            }

            @Override
            public void onSeekComplete() {
                Log.e(TAG, "onSeekComplete");
                mActivity.seekStartTime = -1;
                mActivity.seekEndTime = 0;
                mActivity.isChooseTime = false;
                dismissOKView();
                setChooseTimeVisible(false);
                if(home_videoView != null){
                    home_videoView.start();
                }
            }

        });
    }

    /**
     * Sorts the dates by EpgDate's own ordering and opens the window at today's index in total.
     * With today at index 3, the window is [3, 10). indexOf gives -1 when today is missing, and
     * realDraw checks each index with Tool.isListEmpty(total, i) before drawing it.
     */
    public void showEpgDate(ArrayList<EpgDate> dateList) {
        if (!Tool.isListEmpty(dateList)) {
            Collections.sort(dateList);
            LogUtil.i("0425", "showEpgDate dateList->" + dateList);
            total = new ArrayList<String>();
            for (EpgDate epgDate : dateList) {
                total.add(epgDate.getEpgDate());
            }

            firstIndex = total.indexOf(MujiTVApplication.dateNow);
            secondIndex = firstIndex + 7;
            curEpgDate = MujiTVApplication.dateNow;
            realDraw(true);
            // Loads the programme list for today so it matches the date highlighted by realDraw.
            mActivity.getEpgTextByDate(MujiTVApplication.dateNow);
        }
    }

    /**
     * Pages the date strip by seven. Going back from firstIndex 10 gives [3, 10) and selects
     * total[9], and from 4 it gives [0, 7). Going forward in a list of 20 from secondIndex 10
     * gives [10, 17) and selects total[10], then [13, 20), which overlaps the previous page.
     */
    private void drawEpgList(boolean pre) {
        if (Tool.isListEmpty(total)) {
            return;
        }
        LogUtil.i("0425", "start firstIndex->" + firstIndex + " secondIndex->" + secondIndex);
        if (pre) {
            String preDate = null;
            if (firstIndex == 0) {
                LogUtil.i("0425", "already the first");
                return;
            }
            if (firstIndex >= 7) {
                firstIndex = firstIndex - 7;
            } else {
                firstIndex = 0;
            }
            secondIndex = firstIndex + 7;
            // The index is checked before reading it. If it fails, curEpgDate keeps its old value.
            if (!Tool.isListEmpty(total, secondIndex - 1)) {
                preDate = total.get(secondIndex - 1);
                curEpgDate = preDate;
            }
        } else {
            String nextDate = null;
            if (secondIndex >= total.size()) {
                LogUtil.i("0425", "already the last");
                return;
            }
            if (secondIndex + 7 >= total.size()) {
                secondIndex = total.size();
            } else {
                secondIndex = secondIndex + 7;
            }
            firstIndex = secondIndex - 7;
            nextDate = total.get(firstIndex);
            curEpgDate = nextDate;
        }
        // The EPG for the new date is requested before the redraw. realDraw(false) then moves
        // focus to the selected date.
        mActivity.getEpgTextByDate(curEpgDate);
        realDraw(false);
    }

    /**
     * Rebuilds every date cell from scratch. The parameter hides the field of the same name, and
     * when it is false the selected cell is focused. Each cell is tagged with its date string,
     * which focusTheOne and focusTheDate compare against.
     */
    private void realDraw(boolean theFirst) {
        LogUtil.i("0425", "final firstIndex->" + firstIndex + " secondIndex->" + secondIndex);
        LogUtil.i("0425", "realDraw curEpgDate->" + curEpgDate);
        home_epgDate_parent.setVisibility(View.VISIBLE);
        home_epgDate_content.removeAllViews();

        for (int i = firstIndex; i < secondIndex; i++) {
            if (!Tool.isListEmpty(total, i)) {
                final String date = total.get(i);
                // Whether this cell is the selected date is fixed when it is drawn. Changing the
                // selection therefore needs a redraw, and the click handler does one.
                final boolean isTheOne = date.equals(curEpgDate);
                DateModel dateModel = Tool.dayForWeek2(date);

                View child = LayoutInflater.from(mActivity).inflate(R.layout.home_epgdate_text, null);
                child.setTag(date);
                final TextView txt1 = (TextView) child.findViewById(R.id.epgdate_txt1);
                final TextView txt2 = (TextView) child.findViewById(R.id.epgdate_txt2);
                final View epgView = child;
                txt1.setText(dateModel.getWeekday());
                txt2.setText(dateModel.getMonthDay());

                epgView.setBackgroundResource(R.drawable.home_epgdate_text_normal);
                epgView.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Up from any date cell jumps to the settings icon.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            LogUtil.i("0425", "it is up~~~");
                            home_setting_img.requestFocus();
                            return true;
                        }
                        return false;
                    }
                });

                epgView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focus turns the text red and gives only the selected cell its highlight.
                        // It also schedules a click 1 s later. Moving focus before then removes
                        // that click, so only a date that keeps focus for a full second is loaded.
                        if (hasFocus) {
                            txt1.setTextColor(Tool.getColor(R.color.newhome_red_color));
                            txt2.setTextColor(Tool.getColor(R.color.newhome_red_color));
                            epgView.setBackgroundResource(R.drawable.transparent_bg);
                            if (isTheOne) {
                                epgView.setBackgroundResource(R.drawable.home_epgdate_text_selected);
                            }
                            dateHandler.removeMessages(1);
                            Message msg = dateHandler.obtainMessage(1);
                            msg.obj = epgView;
                            dateHandler.sendMessageDelayed(msg, 1000);
                        } else {
                            txt1.setTextColor(Tool.getColor(R.color.white));
                            txt2.setTextColor(Tool.getColor(R.color.white));
                            if (!isTheOne) {
                                epgView.setBackgroundResource(R.drawable.home_epgdate_text_normal);
                            }
                        }
                    }
                });

                if (isTheOne) {
                    txt1.setTextColor(Tool.getColor(R.color.white));
                    txt2.setTextColor(Tool.getColor(R.color.white));
                    epgView.setBackgroundResource(R.drawable.home_epgdate_text_selected);
                    if (!theFirst) {
                        epgView.requestFocus();
                    }
                }

                epgView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.i("0630", "call onClick....curEpgDate->" + curEpgDate + " date->" + date);
                        // Clicking the date already selected does nothing. This also stops the
                        // delayed click that the refocus after a redraw schedules from loading the
                        // same date again.
                        if (curEpgDate.equals(date)) {
                            LogUtil.i("0630", "the same date");
                            return;
                        } else {
                            curEpgDate = date;
                            realDraw(false);
                            mActivity.getEpgTextByDate(date);
                        }
                    }
                });

                // Splits the strip width among seven cells after the two arrows and eight 1 dp
                // gaps. With a 1000 px parent, 50 px arrows and 1 dp = 1 px, the width is (1000 −
                // 100 − 8) / 7 = 127. The parent must already be laid out, since its width is 0
                // before that.
                int width = (home_epgDate_parent.getWidth() - Tool.getDimension(mActivity, R.dimen.home_arrow_width) * 2 - Tool.dip2px(mActivity, 1) * 8) / 7;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Tool.getDimension(mActivity, R.dimen.home_arrow_height));
                params.leftMargin = Tool.dip2px(mActivity, 1);
                // The last cell also gets a right margin, giving eight gaps for seven cells.
                if (i == secondIndex - 1) {
                    params.rightMargin = Tool.dip2px(mActivity, 1);
                }
                home_epgDate_content.addView(child, params);
            } else {
                LogUtil.i("0425", "total < i");
            }
        }
    }

    /**
     * Message 1 carries the date cell that kept focus, and performClick runs that cell's click
     * handler.
     */
    private Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Object obj = msg.obj;
                if (obj != null && obj instanceof View) {
                    LogUtil.i("0630", "click epg-textView");
                    final View child = (View) obj;
                    child.performClick();
                } else {
                    LogUtil.i("0630", "o not ok");
                }
            }
        };
    };
    
    /**
     * Used when right is pressed on the channel list. It does nothing while the strip has no
     * children.
     */
    public void focusFirstEpgDate() {
        View view = home_epgDate_content.getChildAt(0);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Finds the cell whose tag matches curEpgDate and focuses it. The cast relies on every child
     * having the String tag that realDraw sets.
     */
    public void focusTheOne() {
        LogUtil.e("0425", "focusTheOne curEpgDate->" + curEpgDate);
        for (int i = 0; i < home_epgDate_content.getChildCount(); i++) {
            View view = home_epgDate_content.getChildAt(i);
            if (view != null) {
                if (((String) view.getTag()).equals(curEpgDate)) {
                    LogUtil.e("0425", "focusTheOne child->" + view);
                    view.requestFocus();
                }
            }
        }
    }
    
    /**
     * Focuses the cell for date when it is on screen. Otherwise it falls back to drawEpgList2.
     */
    public void focusTheDate(String date) {
        LogUtil.e("0805", "focusTheDate->" + date);
        boolean realHas = false;
        for (int i = 0; i < home_epgDate_content.getChildCount(); i++) {
            View view = home_epgDate_content.getChildAt(i);
            if (view != null) {
                String tag = (String) view.getTag();
                LogUtil.e("0805", "child date->" + tag);
                if (tag.equals(date)) {
                    realHas = true;
                    LogUtil.e("0805", "focusTheOne child->" + view);
                    view.requestFocus();
                    break;
                }
            }
        }
        LogUtil.e("0805", "hasIt->" + realHas);
        if (!realHas) {
            drawEpgList2(date);
        }
    }
    
    /**
     * Moves the window to the first page [0, 7), selects date and loads it. When the window
     * already starts at 0, it returns without changing anything.
     */
    private void drawEpgList2(String date) {
        if (Tool.isListEmpty(total)) {
            return;
        }
        LogUtil.i("0805", "start firstIndex->" + firstIndex + " secondIndex->" + secondIndex);
        if (firstIndex == 0) {
            LogUtil.i("0805", "already the first");
            return;
        }

        firstIndex = 0;
        secondIndex = firstIndex + 7;
        curEpgDate = date;

        mActivity.getEpgTextByDate(curEpgDate);
        realDraw(false);
    }
    

    /**
     * An empty notice leaves the ticker as it was.
     */
    public void showScrollText(String noticeStr) {
        if (!TextUtils.isEmpty(noticeStr)) {
            scroll_text.setVisibility(View.VISIBLE);
            scroll_text.setText(noticeStr);
        }

    }

    /**
     * Builds a new adapter for each call, marks row 0 as clicked and focuses the list.
     */
    public void showGroupList(ArrayList<String> groupList) {
        GroupAdapter adapter = new GroupAdapter(mActivity, groupList);
        home_group.setAdapter(adapter);
        adapter.setClickPos(0);
        home_group.requestFocus();
    }

    /**
     * The first non-empty call clicks row 0 after layout. It is posted so the list has children by
     * the time it runs. Later calls mark and scroll to channelInfo, found with indexOf, placing it
     * home_200dp from the top. An empty list changes nothing.
     */
    public void showChannelList(ArrayList<ChannelInfo> channelList,
            ChannelInfo channelInfo) {
        if (!Tool.isListEmpty(channelList)) {
            LogUtil.e(TAG, "=="
                    + home_channelList.getSelectedItemPosition());
            ChannelAdapter channelAdapter = new ChannelAdapter(mActivity,
                    channelList);
            home_channelList.setAdapter(channelAdapter);

            if (theFirst) {
                theFirst = false;
                channelAdapter.setClickPos(0, 0);
                home_channelList.requestFocus();
                home_channelList.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        View child = home_channelList.getChildAt(0);
                        LogUtil.i("0425", "firstChild->" + child);
                        if (child != null) {
                            home_channelList.performItemClick(child, 0, 0);
                        }
                    }
                });
                
            } else {
                int index = channelList.indexOf(channelInfo);
                channelAdapter.setClickPos(index, -1);
                home_channelList.setSelectPos(index, Tool.getDimension(mActivity, R.dimen.home_200dp));
                home_channelList.setSelectionFromTop(index, Tool.getDimension(mActivity, R.dimen.home_200dp));
                LogUtil.i("0425", "index->" + index);
            }
        }
    }

    /**
     * curPlayIndex ends at the last entry flagged now-playing, or 0 if none is flagged.
     * curEpgIndex ends at the last entry whose id equals curPlayEpgId, or -1 if none matches. The
     * adapter marks curEpgIndex, and the posted scroll shows the now-playing entry home_50dp from
     * the top after the adapter is laid out.
     */
    public void showEpgInfoList(ArrayList<NewEpgInfo> epgInfoList) {
        LogUtil.i("0520", "showEpgInfoList->" + epgInfoList);
        if (!Tool.isListEmpty(epgInfoList)) {
            home_no_epgInfo.setVisibility(View.GONE);
            home_epgInfo_listView.setVisibility(View.VISIBLE);
            HomeEpgInfoAdapter epgInfoAdapter = new HomeEpgInfoAdapter(
                    mActivity, epgInfoList);
            home_epgInfo_listView.setAdapter(epgInfoAdapter);

            int curEpgIndex = -1;
            int curPlayIndex = 0;
            for (int i = 0; i < epgInfoList.size(); i++) {
                NewEpgInfo newEpgInfo = epgInfoList.get(i);
                if (newEpgInfo.isNowPlay()) {
                    curPlayIndex = i;
                }
                if (newEpgInfo.getEpgId() == curPlayEpgId) {
                    curEpgIndex = i;
                }
            }
            LogUtil.e("0425", "curEpgIndex->" + curEpgIndex);
            epgInfoAdapter.setCurPlayPos(curEpgIndex);
            LogUtil.i("0425", "curPlayIndex->" + curPlayIndex);
            final int selectPos = curPlayIndex;
            home_epgInfo_listView.post(new Runnable() {
                
                @Override
                public void run() {
                    home_epgInfo_listView.setSelectPos(selectPos, Tool.getDimension(mActivity, R.dimen.home_50dp));
                    home_epgInfo_listView.setSelectionFromTop(selectPos, Tool.getDimension(mActivity, R.dimen.home_50dp));
                }
            });
           
        } else {
            home_no_epgInfo.setVisibility(View.VISIBLE);
            home_epgInfo_listView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing unless the channel changed. When live, it restarts play() and scrolls to the
     * now-playing entry. In playback mode it scrolls to the entry marked from curPlayEpgId, which
     * may be -1 when no id matches.
     */
    public void showEpgInfoList2(ArrayList<NewEpgInfo> epgInfoList, boolean channelChanged) {
        LogUtil.i("0226", "showEpgInfoList->" + epgInfoList + " changed->" + channelChanged);
        if(!channelChanged){
            LogUtil.i("0226", "not changed and direct return");
            return;
        }
        if (!Tool.isListEmpty(epgInfoList)) {
            home_no_epgInfo.setVisibility(View.GONE);
            home_epgInfo_listView.setVisibility(View.VISIBLE);
            HomeEpgInfoAdapter epgInfoAdapter = new HomeEpgInfoAdapter(
                    mActivity, epgInfoList);
            home_epgInfo_listView.setAdapter(epgInfoAdapter);

            int curEpgIndex = -1;
            LogUtil.i("0226", "curPlayEpgId->" + curPlayEpgId);
            int curPlayIndex = 0;
            for (int i = 0; i < epgInfoList.size(); i++) {
                NewEpgInfo newEpgInfo = epgInfoList.get(i);
                if (newEpgInfo.isNowPlay()) {
                    curPlayIndex = i;
                }
                if (newEpgInfo.getEpgId() == curPlayEpgId) {
                    curEpgIndex = i;
                }
            }
            LogUtil.i("0226", "curEpgIndex->" + curEpgIndex + " curPlayIndex->" + curPlayIndex + " isLiving->" + mActivity.isLiving);
            epgInfoAdapter.setCurPlayPos(curEpgIndex);
            int selectIndex = curEpgIndex;
            if (mActivity.isLiving) {
                if (channelChanged) {
                  LogUtil.i("0226", "changed and play to the latest liveUrl");
                    mActivity.play();
                }
                selectIndex = curPlayIndex;
            }
            LogUtil.i("0226", "final selectIndex->" + selectIndex);
            final int selectPos = selectIndex;
            home_epgInfo_listView.post(new Runnable() {
                
                @Override
                public void run() {
                    home_epgInfo_listView.setSelectPos(selectPos, Tool.getDimension(mActivity, R.dimen.home_50dp));
                    home_epgInfo_listView.setSelectionFromTop(selectPos, Tool.getDimension(mActivity, R.dimen.home_50dp));
                }
            });
           
        } else {
            home_no_epgInfo.setVisibility(View.VISIBLE);
            home_epgInfo_listView.setVisibility(View.GONE);
        }
    }

    public void setContractId(String contractId) {
        TextView id_view = (TextView) mActivity
                .findViewById(R.id.home_contract_id);
        // Sets the text only when the view exists and the id is non-empty.
        if (id_view != null && !TextUtils.isEmpty(contractId)) {
            id_view.setText(mActivity.getString(R.string.home_id, contractId));
        }
    }
    
    public void setLeftDay(String days) {
        if (leftDay != null && !TextUtils.isEmpty(days)) {
            leftDay.setText(mActivity.getString(R.string.home_left_day, days));
        }
    }

    public MyListView getGroupListView() {
        return home_group;
    }

    public MyListView2 getChannelListView() {
        return home_channelList;
    }

    /**
     * Only the settings icon is handled. Its text label turns red while the icon has focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.home_setting_img:
            if (hasFocus) {
                homeSettingTxt.setTextColor(Tool.getColor(R.color.newhome_red_color));
            } else {
                homeSettingTxt.setTextColor(Tool.getColor(R.color.white));
            }

            break;
        default:
            break;
        }

    }

    /**
     * Settings opens SettingActivity, and the arrows page the date strip backward or forward by
     * seven.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_setting_img:
        case R.id.home_setting_txt:
            Intent intent = new Intent();
            intent.setClass(mActivity, SettingActivity.class);
            mActivity.startActivity(intent);
            break;
        case R.id.home_epgDate_leftArrow:
            drawEpgList(true);
            break;
        case R.id.home_epgDate_rightArrow:
            drawEpgList(false);
            break;
        default:
            break;
        }
    }

    /**
     * Routes keys by the id of the view that received them. Returning true consumes the key, and
     * the final return false leaves unhandled keys to the default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()) {
        case R.id.home_setting_img:
            // Down from settings returns focus to the selected date in the strip.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                LogUtil.i("0425", "user-setting to down~");
                focusTheOne();
                return true;
            }
            break;
        case R.id.home_epgDate_leftArrow:
        case R.id.home_epgDate_rightArrow:
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                LogUtil.i("0425", "epgdate to up~");
                home_setting_img.requestFocus();
                return true;
            }
            break;
        case R.id.home_channelList:
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                LogUtil.i("0425", "chanel to right~");
                focusFirstEpgDate();
                return true;
            }
            break;
        case R.id.home_epgInfo_listView:
            // Back on the EPG list moves focus to the selected date. Because the key is consumed,
            // the activity never sees this back press.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                focusTheOne();
                return true;
            }
            break;
        case R.id.home_exoVideoView:
        case R.id.home_videoView:
        case R.id.home_videoView2:
            // Only key-down events are handled. Key-up events fall through to return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // This check runs before the per-mode branches. In full screen, during live or
                // time-shift, left and right open the time-shift dialog and are consumed.
                if (mActivity.isFullScreen && (mActivity.isLiving || mActivity.isTimeShiftStatus)) {
                    LogUtil.i("1025", "it's living or ts-status.");
                    if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
                        showCenterTsDialog(0);
                        return true;
                    }
                }
                if (mActivity.isLiving) {
                    LogUtil.i("1025", "it's living.");
                    // Stays true only for digit keys, because every other case either returns or
                    // clears it. Only digits therefore update the number display.
                    boolean needViewDimss = true;
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        number.append("0");
                        break;
                    case KeyEvent.KEYCODE_1:
                        number.append("1");
                        break;
                    case KeyEvent.KEYCODE_2:
                        number.append("2");
                        break;
                    case KeyEvent.KEYCODE_3:
                        number.append("3");
                        break;
                    case KeyEvent.KEYCODE_4:
                        number.append("4");
                        break;
                    case KeyEvent.KEYCODE_5:
                        number.append("5");
                        break;
                    case KeyEvent.KEYCODE_6:
                        number.append("6");
                        break;
                    case KeyEvent.KEYCODE_7:
                        number.append("7");
                        break;
                    case KeyEvent.KEYCODE_8:
                        number.append("8");
                        break;
                    case KeyEvent.KEYCODE_9:
                        number.append("9");
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        LogUtil.i("0408", "it's enter");
                        // The first enter makes the video full screen, and later presses open the
                        // channel dialog.
                        if (!mActivity.isFullScreen) {
                            setFullState(true);
                        } else {
                            showOkChannel(false);
                        }
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        LogUtil.i("0408", "it's back");
                        // Back first hides the now-playing banner, then leaves full screen. In
                        // windowed mode it is not consumed.
                        if(isPlayNowVis()){
                            setPlayNowVis(false);
                            return true;
                        }
                        if (mActivity.isFullScreen) {
                            setFullState(false);
                            return true;
                        }
                        needViewDimss = false;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        LogUtil.i("0408", "it's menu");
                        if (mActivity.isFullScreen) {
                            new LiveMenuDialog(mActivity, mActivity.curPlayInfo).show();
                            return true;
                        }
                        needViewDimss = false;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    // Channel up and down are handled exactly like DPAD up and DPAD down. They switch
                    // channel only in full screen, but the key is consumed either way.
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        LogUtil.i("0408", "it's up");
                        if (mActivity.isFullScreen) {
                            mActivity.upDownSwitchChannel(1);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        LogUtil.i("0408", "it's down");
                        if (mActivity.isFullScreen) {
                            mActivity.upDownSwitchChannel(-1);
                        }
                        return true;
                    default:
                        needViewDimss = false;
                        break;
                    }
                    // Normalises the typed digits. Fewer than three go through Tool.formatNumeber,
                    // and four keep the last three, so typing 1, 2, 3, 4 shows "234". The 3 s
                    // SHOW_NUMBER timer restarts on each digit, so digits typed within 3 s of each
                    // other add up to one number.
                    if (needViewDimss) {
                        if (number.length() < 3) {
                            number = new StringBuilder(Tool.formatNumeber(number.toString()));
                        }else if(number.length() == 4){
                            number = new StringBuilder(number.substring(1, 4));
                        }
                        setNumberText(number.toString());
                        mhandler.removeMessages(SHOW_NUMBER);
                        mhandler.sendEmptyMessageDelayed(SHOW_NUMBER, 3000);
                    }
                }else if(mActivity.isTimeShiftStatus){
                    LogUtil.i("1025", "it's TimeShiftStatus.");
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        LogUtil.e("1025", "timeshift back to live.");
                        // Going back to live drops the cached time-shift dialog so the next use
                        // builds a new one. It also clears the time-shift date and the digits typed
                        // in time-shift, so a channel number starts afresh, and restarts live
                        // playback.
                        timeShiftDialog = null;
                        mActivity.isTimeShiftStatus = false;
                        mActivity.isLiving = true;
                        mActivity.curTSEpgDate = "";
                        number = new StringBuilder();
                        setTimeShiftFlagVis(false);
                        ToastUtil.show(R.string.timeshift_back_live);
                        mActivity.play();
                        return true;

                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Enter toggles pause and shows the time-shift pause icon while paused.
                        if(home_videoView.isPlaying()){
                            mActivity.findViewById(R.id.ts_playIcon).setVisibility(View.VISIBLE);
                            home_videoView.pause();
                        }else{
                            mActivity.findViewById(R.id.ts_playIcon).setVisibility(View.GONE);
                            home_videoView.start();
                        }
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        LogUtil.i("1025", "ts->it's menu");
                        showTsMenuDialog();
                        return true;
                    // Channel keys are consumed without effect, so channels cannot be changed
                    // during time-shift.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        LogUtil.i("1025", "it's down/up and dothing.");
                        return true;
                    // Each digit is appended to number and passed to the time-shift dialog as its
                    // digit value.
                    case KeyEvent.KEYCODE_0:
                        number.append("0");
                        showCenterTsDialog(0);
                        break;
                    case KeyEvent.KEYCODE_1:
                        number.append("1");
                        showCenterTsDialog(1);
                        break;
                    case KeyEvent.KEYCODE_2:
                        number.append("2");
                        showCenterTsDialog(2);
                        break;
                    case KeyEvent.KEYCODE_3:
                        number.append("3");
                        showCenterTsDialog(3);
                        break;
                    case KeyEvent.KEYCODE_4:
                        number.append("4");
                        showCenterTsDialog(4);
                        break;
                    case KeyEvent.KEYCODE_5:
                        number.append("5");
                        showCenterTsDialog(5);
                        break;
                    case KeyEvent.KEYCODE_6:
                        number.append("6");
                        showCenterTsDialog(6);
                        break;
                    case KeyEvent.KEYCODE_7:
                        number.append("7");
                        showCenterTsDialog(7);
                        break;
                    case KeyEvent.KEYCODE_8:
                        number.append("8");
                        showCenterTsDialog(8);
                        break;
                    case KeyEvent.KEYCODE_9:
                        number.append("9");
                        showCenterTsDialog(9);
                        break;
                    default:
                        break;
                    }
                }else{
                    LogUtil.i("1025", "it's vod.");
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        // Back first hides the control overlay and the time label, then leaves
                        // full screen. In windowed mode it is not consumed.
                        if(bottomControl != null && bottomControl.getVisibility() == View.VISIBLE){
                            dismissOKView();
                            setChooseTimeVisible(false);
                            return true;
                        }
                        if (mActivity.isFullScreen) {
                            setFullState(false);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Play/pause is ignored while the player reports buffering.
                        if(!mActivity.isBuffering){
                            clickPlayPause();
                        }                     
                        break;
                    case KeyEvent.KEYCODE_MENU:
                    {
                        // In full screen the key is consumed even when the list is empty and no
                        // menu opens.
                        if(mActivity.isFullScreen){
                            if(!Tool.isListEmpty(mActivity.curEpgInfoList)){
                                new HomePlayBackMenuDialog(mActivity, mActivity.curEpgInfoList).show();
                            }
                            return true;
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    {
                        // Seeking is allowed only after onPrepared has set isPrepared. The first
                        // press starts from the playback position, because -1 means no seek is
                        // pending.
                        if(mActivity.isPrepared){
                            centerPause.setVisibility(View.GONE);
                            if(mActivity.seekStartTime == -1){
                                mActivity.seekStartTime = home_videoView.getCurrentPosition();
                            }
                            mActivity.isChooseTime = true;
                            Log.e(TAG, "seekStartTime: " + mActivity.seekStartTime);
                            // Each left/right press moves the seek target 30 s from the previous
                            // target, not from the playback position. From 100000 ms, two right
                            // presses give 130000 and then 160000. A seekStartTime of -1 means no
                            // seek is pending; onSeekComplete puts it back to -1.
                            boolean isLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                            int seekTime = (isLeft ? -1 : 1) * 30000;
                            mActivity.seekEndTime = mActivity.seekStartTime + seekTime;
                            mActivity.seekStartTime = mActivity.seekEndTime;
                            // The bar moves at once through SEEKING_UPDATE_SEEKBAR, the real seek
                            // waits 2 s for further presses, and showOKView restarts the overlay's
                            // 5 s hide timer.
                            mhandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                            mhandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);
                            mhandler.removeMessages(REAL_SEEK);
                            mhandler.sendEmptyMessageDelayed(REAL_SEEK, 2000);
                            showOKView();
                        }else{
                            Log.i(TAG, "not prepared.");
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_UP:
                    {
                        // Up plays the previous entry and wraps from the first to the last. In a
                        // list of 5, index 3 moves to 2 and index 0 moves to 4. Index -1 is
                        // clamped to 0.
                        int curPlayBackIndex = mActivity.getCurPlayBackIndex();
                        LogUtil.i(TAG, "click up in curPlayBackIndex: " + curPlayBackIndex);
                        ArrayList<NewEpgInfo> curEpgInfoList = mActivity.getCurEpgInfoList();
                        if(curEpgInfoList != null){
                            if(curPlayBackIndex > 0){
                                curPlayBackIndex = curPlayBackIndex - 1;
                            }else if(curPlayBackIndex == 0){
                                curPlayBackIndex = (curEpgInfoList.size() - 1);
                            }
                            if(curPlayBackIndex < 0){
                                curPlayBackIndex = 0;
                            }else if(curPlayBackIndex > (curEpgInfoList.size() - 1)){
                                curPlayBackIndex = curEpgInfoList.size() - 1;
                            }
                            LogUtil.i(TAG, "click up out curPlayBackIndex: " + curPlayBackIndex);
                            mActivity.curNewEpgInfo = curEpgInfoList.get(curPlayBackIndex);
                            LogUtil.i(TAG, "curNewEpgInfo: " + mActivity.curNewEpgInfo);
                            mActivity.playVod();
                        }                              
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    {
                        // Down plays the next entry and wraps from the last to the first. In a
                        // list of 5, index 1 moves to 2 and index 4 moves to 0. Index -1 moves to
                        // 0.
                        int curPlayBackIndex = mActivity.getCurPlayBackIndex();
                        LogUtil.i(TAG, "click down in curPlayBackIndex: " + curPlayBackIndex);
                        ArrayList<NewEpgInfo> curEpgInfoList = mActivity.getCurEpgInfoList();
                        if(curEpgInfoList != null){
                            if (curPlayBackIndex < curEpgInfoList.size() - 1) {
                                curPlayBackIndex = curPlayBackIndex + 1;
                            } else if (curPlayBackIndex == curEpgInfoList.size() - 1) {
                                curPlayBackIndex = 0;
                            }
                            if(curPlayBackIndex < 0){
                                curPlayBackIndex = 0;
                            }else if(curPlayBackIndex > (curEpgInfoList.size() - 1)){
                                curPlayBackIndex = curEpgInfoList.size() - 1;
                            }
                            LogUtil.i(TAG, "click down out curPlayBackIndex: " + curPlayBackIndex);
                            mActivity.curNewEpgInfo = curEpgInfoList.get(curPlayBackIndex);
                            LogUtil.i(TAG, "curNewEpgInfo: " + mActivity.curNewEpgInfo);
                            mActivity.playVod();
                        }                              
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    public MyListView2 getEpgInfoListView() {
        return home_epgInfo_listView;
    }

    /**
     * A resId of 0 or less hides the tip. Showing a tip also hides the loading spinner.
     */
    public void setPlaybackTipText(int resId) {
        if (resId <= 0) {
            playBackPlayTip.setVisibility(View.GONE);
        } else {
            playerLoadView.setVisibility(View.GONE);
            playBackPlayTip.setVisibility(View.VISIBLE);
            playBackPlayTip.setText(resId);
        }
    }

    public void setVideoName(String videoNameStr) {
        if (!TextUtils.isEmpty(videoNameStr) && videoTitle != null) {
            videoTitle.setText(videoNameStr);
        }
    }
    
    
    public void setDuration(String durationStr){
        if(totalTime != null && !TextUtils.isEmpty(durationStr)){
            totalTime.setText(durationStr);
        }
    }

    public SeekBar getProgressBar() {
        return seekBar;
    }
    
    /**
     * Shows the buffer tip and focuses its switch-server button. The click listener is replaced on
     * each call, so the newest epgInfo is the one passed to HomeChooseServerDialog. The tip hides
     * itself after 5 s.
     */
    public void showBufferTip(final NewEpgInfo epgInfo) {
        bufferTipLayout.setVisibility(View.VISIBLE);
        switchServerBtn.requestFocus();
        switchServerBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bufferTipLayout.setVisibility(View.GONE);
                new HomeChooseServerDialog(mActivity, epgInfo).show();
            }
        });
        bufferTipLayout.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                bufferTipLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    public void setCurrentPosition(String positionStr){
        if(curTime != null && !TextUtils.isEmpty(positionStr)){
            curTime.setText(positionStr);
        }
    }
    
    /**
     * Pausing shows the centre icon, overlay and title bar. Resuming hides them all.
     */
    public void clickPlayPause() {
        if(home_videoView.isPlaying()){
            centerPause.setVisibility(View.VISIBLE);
            showOKView();
            home_videoView.pause();
            topLayout.setVisibility(View.VISIBLE);
        }else{
            centerPause.setVisibility(View.GONE);
            home_videoView.start();
            dismissOKView();
            topLayout.setVisibility(View.GONE);
        }
    }
    
    public void hideCenter(){
        centerPause.setVisibility(View.GONE);
    }
    
    /**
     * The 5 s hide timer restarts before the visibility check, so each call keeps an overlay that
     * is already visible on screen longer. The slide-in animations run only when it was hidden.
     */
    public void showOKView() {
        delayDismissOK();
        if(bottomControl != null && bottomControl.getVisibility() == View.VISIBLE){
            return;
        }
        Animation anim_in_1 = AnimationUtils.loadAnimation(mActivity, R.anim.up_to_current);
        Animation anim_in_2 = AnimationUtils.loadAnimation(mActivity, R.anim.down_to_current);
        anim_in_1.setDuration(300);
        anim_in_2.setDuration(300);
        if(videoTitle != null){
            videoTitle.startAnimation(anim_in_1);
        }
        if(bottomControl != null){
            bottomControl.setVisibility(View.VISIBLE);
            bottomControl.startAnimation(anim_in_2);
        }
        
        topLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs the slide-out animations and hides the bottom controls and title bar, whether or not
     * they were visible.
     */
    public void dismissOKView() {
        Animation anim_out_1 = AnimationUtils.loadAnimation(mActivity, R.anim.current_to_up);
        Animation anim_out_2 = AnimationUtils.loadAnimation(mActivity, R.anim.current_to_down);
        anim_out_1.setDuration(300);
        anim_out_2.setDuration(300);
        if(videoTitle != null){
            videoTitle.startAnimation(anim_out_1);
        }
        if(bottomControl != null){
            bottomControl.startAnimation(anim_out_2);
            bottomControl.setVisibility(View.GONE);
        }
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Places the time label at the target's share of the duration. With endTime 60000, duration
     * 240000, a 800 px bar and a 100 px label, the margin is 0.25 × (800 − 50) = 187 px plus 40
     * dp. With a duration of 0 and a target of 0, the float division gives NaN, which casts to 0,
     * leaving only the 40 dp.
     */
    public void setChooseTimePosition(int endTime) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chooseTime.getLayoutParams();
        float percent = (float) endTime / (float) home_videoView.getDuration();
        params.leftMargin = (int) (percent * (seekBar.getMeasuredWidth() - chooseTime.getMeasuredWidth() / 2)) + Tool.dip2px(mActivity, 40);
        chooseTime.setLayoutParams(params);
        chooseTime.setText(Tool.formatMillisecond(endTime));
        if (chooseTime.getVisibility() != View.VISIBLE) {
            chooseTime.setVisibility(View.VISIBLE);
        }
    }

    public void setChooseTimeVisible(boolean isShow) {
        if(chooseTime != null){
            chooseTime.setVisibility(isShow ?  View.VISIBLE : View.GONE);
        }     
    }

    /**
     * Clamps the target to [0, duration] again just before seeking, then hands it to the player.
     * onSeekComplete resets the seek state afterwards.
     */
    private void seekTo() {
        if (home_videoView != null) {
            Log.e(TAG, "real seekTo durTime: " + mActivity.seekEndTime);
            if (mActivity.seekEndTime <= 0) {
                mActivity.seekEndTime = 0;
            } else if (mActivity.seekEndTime >= home_videoView.getDuration()) {
                mActivity.seekEndTime = home_videoView.getDuration();
            }
            home_videoView.seekTo(mActivity.seekEndTime);
          
        }
    }

    /**
     * Removes any pending hide and schedules a new one 5 s out. The hide is skipped while a seek
     * time is being chosen.
     */
    public void delayDismissOK() {
        if (mhandler != null) {
            mhandler.removeMessages(DELAY_DISMISS_OKVIEW);
            mhandler.sendEmptyMessageDelayed(DELAY_DISMISS_OKVIEW, 5000);
        }
    }
    
    /**
     * Switches the mode flags so onKey routes keys to the time-shift branch, and shows the
     * time-shift flag.
     */
    public void enterTimeShift(){
        mActivity.isTimeShiftStatus = true;
        mActivity.isLiving = false;
        setTimeShiftFlagVis(true);
    }
    
    public void setTimeShiftFlagVis(boolean isShow){
        mActivity.findViewById(R.id.timeshift_flag).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Without loaded dates it requests them and shows a toast. The menu opens only on a later
     * press, once dateList is filled.
     */
    public void showTsMenuDialog(){
        if(Tool.isListEmpty(mActivity.dateList)){
            mActivity.getEpgDateList();
            ToastUtil.show(R.string.timeshift_getting_epgdate);
        }else{
            new TSMenuDialog(mActivity, mActivity.dateList, mActivity.curPlayInfo).show();
        }
    }
    
    /**
     * Built on first use. Going back to live sets it to null so a new one is built next time.
     */
    private TimeShiftDialog timeShiftDialog;
    private void showCenterTsDialog(long numberTime){
        if(timeShiftDialog == null){
            timeShiftDialog = new TimeShiftDialog(mActivity);
        }
        LogUtil.i("0517", "showCenterTsDialog numberTime->" + numberTime);
        timeShiftDialog.showMySelf(numberTime);
    }
    
    public void setProgressVis(boolean isShow){
    }
}
