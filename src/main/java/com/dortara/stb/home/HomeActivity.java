/*
 * Runs the set-top home screen. Once a contract is known it fetches the server time, channel
 * groups, a scrolling notice and a problem list, sorts the channels into groups, and plays live,
 * catch-up (recorded EPG entries) or timeshift streams through HomeHolder. Every HTTP reply that
 * touches views or playback state is handed to the UI thread with runOnUiThread, then stored in
 * fields such as curChannelList, curEpgInfoList and the epgInfoListMap cache, or in static lists
 * on MujiTVApplication that other screens share. The flags isLiving, isTimeShiftStatus and
 * isPaused decide what plays again after a decoder switch or a resume. mHandler drives the minute
 * clock, the per-minute EPG status refresh, the server-time reload and the debounced channel
 * switch, while selectHandler turns a list selection held for one second into a click.
 */
package com.dortara.stb.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.active.ActiveActivity;
import com.dortara.stb.home.active.ExpiredActivity;
import com.dortara.stb.home.setting.SettingActivity;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.ChannelPlayInfo;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.EpgDate;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.upgrade.UpgradeBean;
import com.dortara.stb.upgrade.UpgradeDialog;
import com.dortara.stb.vod.vodlist.VodListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * One listener object serves three list views: groups, channels and EPG entries. onItemClick and
 * onItemSelected tell them apart by parent.getId(), so a new list that registers this activity
 * needs its own case in both switches.
 */
public class HomeActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = "HomeActivity";
    /**
     * Holds the same object as this, so the anonymous HTTP callbacks and dialog listeners can pass
     * a Context or call finish without writing HomeActivity.this.
     */
    private HomeActivity mActivity;
    private HomeHolder mHolder;
    private EtherNetReceiver mReceiver;
    /**
     * Pairs with mReceiver. onResume registers only while this is false and onStop unregisters
     * only while it is true, so the receiver is registered at most once however the pause, stop
     * and resume callbacks interleave.
     */
    private boolean isRegister = false;

    /**
     * Together with isTimeShiftStatus this picks the replay source. true means live (curPlayInfo).
     * false with isTimeShiftStatus false means the catch-up recording in curNewEpgInfo.
     */
    public boolean isLiving = true;//是否正在看直播
    private ChannelInfo curPlayChannel;//当前播放的频道

    /**
     * Positions in this list match positions in the channel list view. onItemClick reads it by the
     * clicked pos, so it must be replaced whenever the view is given a new list, as getChannelList
     * does.
     */
    private ArrayList<ChannelInfo> curChannelList;//当前GroupId下,频道列表
    public ArrayList<NewEpgInfo> curEpgInfoList;//频道epg回看列表

    /**
     * Key is channel id, "_", then the date string, e.g. channel 12 and date D give "12_D".
     * Nothing in this class removes entries, so each channel-day list is requested once per
     * activity instance and then served from here, and REFRESH_STATUS edits the cached objects in
     * place.
     */
    private HashMap<String, ArrayList<NewEpgInfo>> epgInfoListMap = new HashMap<String, ArrayList<NewEpgInfo>>();//每个频道,每天的回看列表

    //每个频道的回看日期
    public ArrayList<EpgDate> dateList;

    /**
     * Set by play and getPlayInfo from the live play-URL reply. It supplies the live URL for
     * replays and the base URL for timeshift in playTimeShift and playTs.
     */
    public ChannelPlayInfo curPlayInfo;
    /**
     * Cleared by playVod before each catch-up preview.
     */
    public boolean isPrepared = false;//flag，防止多次prepared
    public boolean isBuffering = true;//flag，防止多次buffered

    /**
     * Copied from MujiTVApplication.contract. Every request method below returns early when it or
     * its token is empty, so nothing is fetched until judgeContract or onRestart sets it.
     */
    public Contract contract;
    public boolean isChooseTime = false;
    public int seekStartTime = -1;
    public int seekEndTime = 0;

    /**
     * Read by the three decoder switches, which pass it to setFullState, and by onKeyDown, where
     * Back and Escape leave full screen instead of opening the exit panel.
     */
    public boolean isFullScreen;
    /**
     * Channel id, as text, of the channel whose EPG list the playing recording came from.
     * onItemClick sets it. playVod compares it with getChannelId and resolves the channel name
     * from it, and feedback sends it for type "playback".
     */
    public String playBackChannelId;
    public String curTSEpgDate;
    public NewEpgInfo curNewEpgInfo;
    /**
     * Worked example: local clock 10:00:00 and interval 30000 give a corrected now of 10:00:30 in
     * REFRESH_STATUS.
     */
    private long interval;//与后台的时间间隔(ms)，如后台比本地快，interval>0,反之小于0
    /**
     * Holds the last URL built by playTimeShift, the base timeshift URL plus its start_time query
     * part.
     */
    private String timeShiftUrl;

    private static final int UPDATE_CURRENT_DATE = 0;
    private static final int SHOW_GROUP = 1;//显示分组
    private static final int REGET_SYSTEM_TIME = 2;//抓取后台时间

    private static final int SWITCH_CHANNEL = 3;//切换频道
    private static final long SWITCH_CHANNEL_DELAY_TIME = 500;//切换频道延时，防止快速按键改变频道

    /**
     * This value and the two select codes below are different numbers from mHandler's other
     * message codes. The select codes go only to selectHandler.
     */
    private static final int REFRESH_STATUS = 328;//刷新epg状态

    private GroupInfo curGroupInfo;

    private static final int SELECT_CHANNEL_WHAT = 316;
    private static final int SELECT_EPG_WHAT = 317;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so every
     * message here runs on the UI thread and may touch mHolder directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CURRENT_DATE:
                    // Re-arms itself every 60 s. onResume times the first tick to the next minute
                    // boundary, and onStop cancels the chain.
                    mHolder.updateDate();
                    sendEmptyMessageDelayed(UPDATE_CURRENT_DATE, 60000);
                    break;
                case SHOW_GROUP:
                    // Builds group names in usedGroupList order, so a group's position in the view
                    // equals its index in usedGroupList, which onItemSelected relies on when it
                    // reads the list by pos.
                    if (MujiTVApplication.usedGroupList != null) {
                        ArrayList<String> groupNameList = new ArrayList<>();
                        for (GroupInfo groupInfo : MujiTVApplication.usedGroupList) {
                            groupNameList.add(groupInfo.getGroupName());
                        }
                        mHolder.showGroupList(groupNameList);
                    }
                    break;
                case REGET_SYSTEM_TIME:
                    LogUtil.i("0805", "reGet SystemDate at 00:00");
                    // Scheduled by getSystemDate. The cached catch-up dates are dropped first, and
                    // getSystemDate(true) then asks for the server time again and refocuses the
                    // date strip on MujiTVApplication.dateNow.
                    MujiTVApplication.playBackDateList.clear();//清空回看日期列表

                    getSystemDate(true);
                    break;
                case SWITCH_CHANNEL:
                    // Target of the 500 ms debounce in upDownSwitchChannel. play reads
                    // curPlayChannel when the message fires, so of several quick presses only the
                    // channel reached last is requested.
                    play();
                    break;
                case REFRESH_STATUS:
                    LogUtil.i("0226", "handler REFRESH_STATUS11");
                    // Today's date is read once into a local, so the lookup key and the repeat
                    // check below use the same value even if the global changes during the tick.
                    String dateNow = MujiTVApplication.dateNow;
                    int channelId = getChannelId();
                    // Only a list already cached for the current channel and today is refreshed.
                    // If there is none, the tick is not re-armed either, and the loop stays
                    // stopped until getEpgTextByDate starts it again.
                    if (epgInfoListMap.containsKey(channelId + "_" + dateNow)) {
                        LogUtil.i("0226", "handler REFRESH_STATUS22");
                        curEpgInfoList = epgInfoListMap.get(channelId + "_" + dateNow);
                        if (!Tool.isListEmpty(curEpgInfoList)) {

                            long currentTime = System.currentTimeMillis();
                            currentTime += interval;
                            LogUtil.i("0226", "getDate->" + Tool.getDate(currentTime));
                            NewEpgInfo nowPlayInfo = null;
                            NewEpgInfo lastNowPlayInfo = null;//上一个PlayNow
                            long realTimeTemp;

                            for (NewEpgInfo epgInfo : curEpgInfoList) {
                                if (epgInfo.isNowPlay()) {
                                    lastNowPlayInfo = epgInfo;
                                }
                                //刷新状态
                                realTimeTemp = Tool.getRealTime(dateNow, epgInfo.getEpgPlayTime());
                                // The last entry, in list order, whose start time is at or before
                                // the server-corrected now becomes nowPlayInfo; this is the programme
                                // on air only when the list is in start-time order. Example:
                                // starts 9:00, 10:00 and 11:00 with corrected now 10:00:30 leave
                                // 9:00 recorded, 10:00 playing now, 11:00 neither.
                                if (realTimeTemp <= currentTime) {
                                    nowPlayInfo = epgInfo;
                                    nowPlayInfo.setRecorded(true);
                                } else {
                                    epgInfo.setRecorded(false);
                                }

                                // Every entry's now-playing flag is reset here, so exactly one
                                // entry, nowPlayInfo, gets it back below; this is why the loop must
                                // visit the whole list.
                                epgInfo.setNowPlay(false);
                                //不在此处break，需要刷所有epg状态
                            }

                            if (nowPlayInfo != null) {
                                // The programme on air is marked not recorded. onItemClick and
                                // playVod accept only recorded entries, so it cannot be opened as
                                // catch-up until a later entry starts.
                                nowPlayInfo.setRecorded(false);
                                nowPlayInfo.setNowPlay(true);
                            }

                            LogUtil.i("0226", "nowPlayInfo->" + nowPlayInfo + " lastNowPlayInfo->" + lastNowPlayInfo);

                            boolean needClip = false;
                            if (nowPlayInfo != null) {
                                // lastNowPlayInfo was read before the flags were reset, so needClip
                                // is true only when the programme on air has moved since the
                                // previous tick. It stays false when no entry has started yet.
                                needClip = !nowPlayInfo.equals(lastNowPlayInfo);
                            }
                            mHolder.showEpgInfoList2(curEpgInfoList, needClip);//刷新状态
                        }
                        //repeat
                        if (MujiTVApplication.dateNow.equals(dateNow)) {
                            LogUtil.i("0226", "handler, loop to refresh status");
                            // Removing before sending keeps at most one pending tick, even when
                            // getEpgTextByDate or onRestart have armed one as well.
                            mHandler.removeMessages(REFRESH_STATUS);
                            mHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 60000);//每1分钟
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns 0 when nothing is playing. Cache keys then begin with "0_" and feedback sends
     * channel 0.
     */
    public int getChannelId() {
        if (curPlayChannel != null) {
            return curPlayChannel.getChannelId();
        }
        return 0;
    }

    public ArrayList<NewEpgInfo> getCurEpgInfoList() {
        return curEpgInfoList;
    }

    public void setNewEpgInfoList(ArrayList<NewEpgInfo> epgInfoList) {
        this.curEpgInfoList = epgInfoList;
    }

    /**
     * Returns 0 when there is no list or no chosen recording. indexOf gives -1 when the chosen
     * recording is not in the list now shown, for example after another date was opened.
     */
    public int getCurPlayBackIndex() {
        int index = 0;
        if (!Tool.isListEmpty(curEpgInfoList) && curNewEpgInfo != null) {
            index = curEpgInfoList.indexOf(curNewEpgInfo);
        }
        return index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "HomeActivity onCreate");
        // Resets the expiry and recharge flags from any earlier instance, so onRestart on this one
        // acts only on what happens after it was created.
        MujiTVApplication.addActivity(this);
        setContentView(R.layout.home_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MujiTVApplication.expiredExit = false;
        MujiTVApplication.rechargeFlag = false;
        mActivity = this;
        // initView must run before judgeContract, because the contract paths call mHolder for the
        // contract id, the progress view and the dialogs.
        initView();
        judgeContract();
        checkUpgrade();
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks once at start for the published version; a newer one that was not ignored, or one that
     * must be installed, opens the upgrade dialog.
     */
    private void checkUpgrade() {
        HttpUtil.get(Constants.GET_UPGRADE_INFO, new RequestParams(), new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeBean bean = JsonUtil.getUpgradeInfo(result);
                        // Example: installed version 10, server version 12, ignored version 12.
                        // With must_be 0 no dialog appears; with must_be 1 it appears anyway.
                        // isFinishing keeps the dialog off a screen that is closing.
                        if (bean != null && !isFinishing() && bean.getVersion_code() > Tool.getVersionCode(mActivity)
                                && (bean.getMust_be() == 1 || bean.getVersion_code() != Tool.getIgnoreVer(mActivity))) {
                            new UpgradeDialog(mActivity, R.style.selectorDialog, bean).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.i(TAG, "checkUpgrade onFailure");
            }
        });
    }

    /**
     * Chooses one of three starts: log in again with the account and password from the intent, go
     * on with the contract already held by MujiTVApplication, or open ActiveActivity when there is
     * neither.
     */
    private void judgeContract() {

        Intent intent = getIntent();
        String userName = intent.getStringExtra("account");
        String pwd = intent.getStringExtra("pwd");
        LogUtil.i("0703", "from login account: " + userName + " pwd: " + (TextUtils.isEmpty(pwd) ? "" : "***")
                + " contract: " + MujiTVApplication.contract);

        // Applies only when both intent extras are non-empty and no global contract exists yet.
        // Otherwise the else branch runs, even if credentials were passed.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd) && MujiTVApplication.contract == null) {//从登录页过来但没有contract，重新登录
            RequestParams params = new RequestParams();
            params.put("app_code", "YOUR_APP_CODE");
            params.put("mac_address", MujiTVApplication.mac);
            params.put("username", userName);
            params.put("password", pwd);

            HttpUtil.post(Constants.USER_LOGIN, params, new MyHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("0703", "home login onSuccess result: " + result);
                            // A reply that does not parse into a contract leaves the global null
                            // and takes the branch back to LoginActivity.
                            MujiTVApplication.contract = JsonUtil.loginInfo2Model(result);
                            if (MujiTVApplication.contract != null) {//登录成功后判断时间
                                LogUtil.i("0703", "get contract and judge endTime.");
                                contract = MujiTVApplication.contract;
                                mHolder.setContractId(contract.getContractId());
                                // The four fetches run in parallel and each needs contract's
                                // token. getSystemDate(false) leaves the date strip focus alone on
                                // this first load.
                                getSystemDate(false);
                                getGroupList();
                                getScrollText();
                                getProblemList();
                            } else {
                                LogUtil.i("0703", "home login failed and to LoginActivity");
                                // Returns to LoginActivity with loginFailed set and finishes this
                                // screen. The network-failure callback below takes the same path.
                                Intent intent = new Intent();
                                intent.setClass(mActivity, LoginActivity.class);
                                intent.putExtra("loginFailed", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final Throwable throwable, final String err) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("0703", "home login failed and to LoginActivity");
                            Intent intent = new Intent();
                            intent.setClass(mActivity, LoginActivity.class);
                            intent.putExtra("loginFailed", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });

        } else {//正常情况下,有contract
            if (MujiTVApplication.contract != null) {
                LogUtil.i("0703", "has contract and judge endTime.");
                contract = MujiTVApplication.contract;
                mHolder.setContractId(contract.getContractId());
                getSystemDate(false);
                getGroupList();
                getScrollText();
                getProblemList();

            } else {//直接打开
                // This screen stays on the back stack. When ActiveActivity returns, onRestart
                // finds contract still null and MujiTVApplication.contract set, and calls
                // judgeContract again.
                LogUtil.i(TAG, "no contract and start ActiveActivity.");
                Intent activeIntent = new Intent();
                activeIntent.setClass(mActivity, ActiveActivity.class);
                startActivity(activeIntent);
            }
        }
    }


    public void getProblemList() {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("lang_code", "JP");
        params.put("token", contract.getToken());

        HttpUtil.get(Constants.GET_PROBLEM_LIST, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            // Only a non-empty reply is handed to JsonUtil.getProblemList; its
                            // return value is not used here.
                            JsonUtil.getProblemList(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.i(TAG, "getProblemList onFailure");
            }
        });
    }

    /**
     * The channel_id sent depends on type: "live" sends the playing channel's id, "playback" sends
     * playBackChannelId, and an empty type also sends the playing channel's id. Any other type
     * sends no channel_id.
     */
    public void feedback(int problemId, String type) {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("arr_problem_id", problemId);

        if (!TextUtils.isEmpty(type)) {
            if (type.equals("live")) {
                params.put("channel_id", getChannelId());
            } else if (type.equals("playback")) {
                params.put("channel_id", playBackChannelId);
            }
        } else {
            params.put("channel_id", getChannelId());
        }

        LogUtil.d("0908", "feedback params->" + params);
        // The token is added after the debug line, so the logged params never contain it.
        params.put("token", contract.getToken());

        HttpUtil.post(Constants.SEND_FEEDBACK, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("0908", "feedback->" + result);
                        if (JsonUtil.judgeStatus(result)) {
                            ToastUtil.show(R.string.feedback_success);
                        } else {
                            // The server's error text from JsonUtil.getErrMsg is put into the
                            // failure string. Only a transport failure shows the plain failure
                            // toast below.
                            ToastUtil.show(mActivity.getString(R.string.feedback_fail, JsonUtil.getErrMsg(result)));
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable, String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("0908", "feedback onFailure");
                        ToastUtil.show(R.string.feedback_justfail);
                        throwable.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * When isLoginFaied is true, the message shows the device id, the positive button shows
     * progress and runs judgeContract again, and the negative button finishes the activity. When
     * it is false, both buttons only close the dialog.
     */
    private void showMyDialog(final boolean isLoginFaied, final int titleId, final int positiveId, final int
            negativeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        if (isLoginFaied) {
            builder.setMessage("ID: " + MujiTVApplication.mac);
        }
        builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isLoginFaied) {//judge leftTime from login
                    mHolder.setProgressVis(true);
                    judgeContract();
                }
            }
        });

        builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isLoginFaied) {
                    mActivity.finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Fetches the server time, keeps the clock offset, schedules the next reload and, the first
     * time only, checks the contract end date. needRefreshUI is true only on the scheduled reload.
     */
    private void getSystemDate(final boolean needRefreshUI) {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", contract.getToken());
        LogUtil.i("0226", Constants.SYSTEM_TIME);

        HttpUtil.get(Constants.SYSTEM_TIME, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            final String date = JsonUtil.getSystemDate(result);
                            LogUtil.i("0805", "needRefreshUI->" + needRefreshUI);
                            if (needRefreshUI) {
                                mHolder.focusTheDate(MujiTVApplication.dateNow);
                            }

                            // Stored before any EPG status refresh reads it. Until the first reply
                            // it is 0, so refreshes use the local clock.
                            interval = JsonUtil.getInterval(result);
                            LogUtil.i("0226", "interval->" + interval);

                            mHandler.removeMessages(REGET_SYSTEM_TIME);
                            // The delay is MujiTVApplication.myLeftTime plus 8, in seconds, taken
                            // to milliseconds in long arithmetic. For example 3600 gives 3,608,000
                            // ms. onDestroy removes the pending reload.
                            mHandler.sendEmptyMessageDelayed(REGET_SYSTEM_TIME, (MujiTVApplication.myLeftTime + 8L) *
                                    1000L);


                            LogUtil.i(TAG, "date: " + date);

                            // Set before the check, so the expiry screen opens at most once per
                            // activity instance. Later calls from the scheduled reload or from
                            // onRestart only refresh the offset and the timer.
                            if (!hasJudged) {
                                hasJudged = true;
                                //Judge with expired
                                if (!Tool.isVaild(contract.getEndDate())) {//has expired
                                    LogUtil.i(TAG, "has Expired.");
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, ExpiredActivity.class);
                                    startActivity(intent);
                                } else {//in term of validity.
                                    LogUtil.i(TAG, "in term of validity.");
                                    int leftDay = Tool.contractLeftDay(contract.getEndDate());
                                    LogUtil.e(TAG, "left Day: " + leftDay);
                                    mHolder.setLeftDay("" + leftDay);
                                    // Example: leftDay 2 opens ExpiredActivity with flag true and
                                    // day 2. leftDay 3 or more only shows the count on the home
                                    // screen.
                                    if (leftDay >= 3) {//3 days or more left, do nothing.
                                        LogUtil.i(TAG, "exceed 5 days and do nothing");
                                    } else {//close to expirationDate.
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, ExpiredActivity.class);
                                        intent.putExtra("flag", true);
                                        intent.putExtra("day", leftDay);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.i(TAG, "getSystemDate onFailure");
            }
        });
    }

    /**
     * A non-empty reply replaces MujiTVApplication.groupList, rebuilds the used groups, shows them
     * through SHOW_GROUP and then loads every channel for grouping. An empty reply only hides the
     * progress view.
     */
    private void getGroupList() {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", contract.getToken());

        HttpUtil.get(Constants.GET_GROUP, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            MujiTVApplication.groupList = JsonUtil.groupList2Model(result);
                            MujiTVApplication.makeGroupListByMode();//设置分组列表
                            mHandler.sendEmptyMessage(SHOW_GROUP);
                            getAllChannelList();
                        }
                        mHolder.setProgressVis(false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getGroupList onFailure");
                        mHolder.setProgressVis(false);
                        // A network failure here offers to retry the whole contract start, so the
                        // retry button runs judgeContract again, not only this request.
                        showMyDialog(true, R.string.home_login_failed, R.string.home_login_retry, R.string
                                .home_login_exit);
                    }
                });
            }
        });
    }

    private void getScrollText() {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        // Asks the server for at most 2 notices. Only non-empty text from JsonUtil.getScrollText
        // reaches the scrolling view.
        params.put("limit", "2");
        params.put("token", contract.getToken());

        HttpUtil.get(Constants.GET_NOTIFICATION_URL, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("ScrollTextView", "getScrollText onSuccess result: " + result);
                        if (!TextUtils.isEmpty(result)) {//获取跑马灯文字

                            String text = JsonUtil.getScrollText(result);

                            if (!TextUtils.isEmpty(text)) {
                                showScrollText(text);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
            }
        });
    }

    private void showScrollText(String text) {
        mHolder.showScrollText(text);
    }


    /**
     * Loads every channel in one request ("type" all). grouping then splits the reply across the
     * groups locally instead of asking for each group.
     */
    private void getAllChannelList() {
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        LogUtil.i(TAG, "getAllChannelList......");
        RequestParams params = new RequestParams();
        params.put("type", "all");
        LogUtil.e("Tool", "getAllChannelList contactId " + Tool.getContactId());
        params.put("contract_id", Tool.getContactId());
        params.put("content_code", "JP");
        params.put("token", contract.getToken());

        HttpUtil.get(Constants.GET_CHANNEL_LIST, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            grouping(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
            }
        });
    }

    private void grouping(String result) {
        //先取出数据，做好group后，再check curGroupInfo以更新频道列表
        ArrayList<ChannelInfo> allChannelList = JsonUtil.channelList2Model(result);
        MujiTVApplication.allChannelList = allChannelList;
        if (Tool.isListEmpty(allChannelList)) {
            LogUtil.i("0514", "allChannelList is null.");
        } else {
            LogUtil.i("0514", "grouping allChannelList->" + allChannelList.size());
            //1.make usedAllList
            MujiTVApplication.usedAllChannelList.clear();
            for (ChannelInfo info : allChannelList) {
                if (info.isCR()) {//true 特殊
                } else {
                    MujiTVApplication.usedAllChannelList.add(info);
                }
            }
            LogUtil.e("0514", "grouping usedAllChannelList->" + MujiTVApplication.usedAllChannelList.size());
            //2.make group
            if (!Tool.isListEmpty(MujiTVApplication.groupList)) {
                // Example: channels A (category 3), B (category 5, collected) and C (CR, category
                // 3). The "all" group gets A and B, "favorite" gets B, and group 3 gets A and C.
                // CR channels are left out only of "all". An uncollected channel reaches the last
                // branch even for the favorite group, so a channel whose category id equals that
                // group's id would still be added.
                for (int j = 0; j < MujiTVApplication.groupList.size(); j++) {
                    GroupInfo groupInfo = MujiTVApplication.groupList.get(j);
                    ChannelInfo channelInfoTemp;
                    ArrayList<ChannelInfo> groupChannleList = new ArrayList<>();
                    for (int i = 0; i < allChannelList.size(); i++) {
                        channelInfoTemp = allChannelList.get(i);

                        if ("all".equals(groupInfo.getType())) {//all ignore CR
                            if (!channelInfoTemp.isCR()) {//false 普通频道
                                groupChannleList.add(channelInfoTemp);
                            }
                        } else if ("favorite".equals(groupInfo.getType()) && channelInfoTemp.isCollected()) {
                            groupChannleList.add(channelInfoTemp);
                        } else if (channelInfoTemp.getCategoryId() == groupInfo.getGroupId()) {
                            groupChannleList.add(channelInfoTemp);
                        }
                    }
                    groupInfo.setChannelList(groupChannleList);
                    LogUtil.e("0514", groupInfo.getGroupId() + "=" + groupInfo.getType() + "=" + groupChannleList.size
                            ());
                }
                // Once the lists are rebuilt, the selected group is shown again from its fresh
                // cached list. If no group has been selected yet, nothing is shown.
                if (curGroupInfo != null) {
                    //刷新当前分组频道列表
                    LogUtil.e(TAG, "default show channelList.");
                    getChannelList(curGroupInfo.getType(), curGroupInfo.getGroupId());
                } else {
                    LogUtil.e(TAG, "curGroupInfo is null.");
                }

            }
        }
    }

    /**
     * Shows curGroupInfo's channels, from its cached list when it has one, or else from the
     * server. curGroupInfo must be non-null; both callers check it. type and groupId must describe
     * that same group.
     */
    private void getChannelList(final String type, final int groupId) {

        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }

        // The group's own cached list: "all", "favorite" and "vod" groups all have id -1, so a
        // lookup by groupId would give the favourites the "all" list.
        ArrayList<ChannelInfo> channelList = curGroupInfo.getChannelList();
        final GroupInfo groupInfo = curGroupInfo;
        LogUtil.d(TAG, "getChannelList groupId: " + groupId + " type: " + type);
        if (Tool.isListEmpty(channelList)) {//远程请求
            RequestParams params = new RequestParams();
            params.put("type", type);
            // Only a real category (id above 0) sends channel_cate_id. The "all", "favorite" and
            // "vod" groups send only their type.
            if (groupId > 0) {
                params.put("channel_cate_id", groupId + "");
            }

            params.put("contract_id", Tool.getContactId());
            params.put("content_code", "JP");
            params.put("token", contract.getToken());

            HttpUtil.get(Constants.GET_CHANNEL_LIST, params, new MyHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "getChannelList onSuccess result: " + result);
                            if (!TextUtils.isEmpty(result) && JsonUtil.isOkJson(result)) {
                                curChannelList = JsonUtil.channelList2Model(result);
                                if (!Tool.isListEmpty(curChannelList)) {
                                    // The result is stored on the group that was current at the
                                    // request, not looked up by groupId, so callers must pass
                                    // curGroupInfo's own type and id, as onItemClick and grouping
                                    // do; the selection may have moved on since.
                                    groupInfo.setChannelList(curChannelList);
                                    LogUtil.i(TAG, "network data.");
                                    mHolder.showChannelList(curChannelList, curPlayChannel);
                                }
                            } else {
                                LogUtil.i(TAG, "not ok json.");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable, String err) {
                }
            });
        } else {// 直接使用数据

            LogUtil.i(TAG, "exists local channelList data size: " + channelList.size());
            // With Tool.getMode 0 the cached "all" list is filtered of CR channels again before
            // showing. In any other mode, and for other groups, the cached list is shown as it is.
            if ("all".equals(type) && Tool.getMode(mActivity) == 0) {
                ArrayList<ChannelInfo> normalList = new ArrayList<>();
                for (ChannelInfo info : channelList) {
                    if (info.isCR()) {//true 特殊
                    } else {
                        normalList.add(info);
                    }
                }
                LogUtil.i("0514", "it's all-group and normal-model and size->" + normalList.size());
                curChannelList = normalList;
                mHolder.showChannelList(normalList, curPlayChannel);
            } else {
                curChannelList = channelList;
                mHolder.showChannelList(channelList, curPlayChannel);
            }
        }
    }

    private void initView() {
        mHolder = new HomeHolder(this);
        mHolder.getGroupListView().setOnItemSelectedListener(this);
        mHolder.getGroupListView().setOnItemClickListener(this);
        mHolder.getChannelListView().setOnItemClickListener(this);
        mHolder.getChannelListView().setOnItemSelectedListener(this);
        mHolder.getEpgInfoListView().setOnItemClickListener(this);
        mHolder.getEpgInfoListView().setOnItemSelectedListener(this);
    }

    /**
     * Shows and plays the current live play info again. It does nothing before the first live
     * reply has set curPlayInfo.
     */
    public void switchServer() {
        if (curPlayInfo != null) {
            mHolder.setPlayNowText(curPlayChannel, curPlayInfo);
            mHolder.preview(curPlayInfo.getPlayUrl());
        }
    }


    public ChannelInfo getCurPlayChannel() {

        return curPlayChannel;
    }

    public void setCurPlayChannel(ChannelInfo info) {
        this.curPlayChannel = info;
    }

    /**
     * pos is an offset inside the "all" group, wrapping at both ends. Example: with 5 channels, +1
     * from index 4 goes to 0 and -1 from index 0 goes to 4. The name shows at once with an empty
     * play info, and the stream request waits 500 ms.
     */
    public void upDownSwitchChannel(int pos) {

        GroupInfo groupInfoAll = MujiTVApplication.getGroupInfo("all");
        if (groupInfoAll != null) {
            ArrayList<ChannelInfo> channelList = groupInfoAll.getChannelList();

            int curPos = getCurrentInAllPos(groupInfoAll) + pos;
            if (channelList != null) {
                if (curPos < 0) {
                    curPos = channelList.size() - 1;
                } else if (curPos >= channelList.size()) {
                    curPos = 0;
                }
            }
            if (channelList != null && channelList.size() > curPos && curPos >= 0) {
                curPlayChannel = channelList.get(curPos);
                mHolder.setPlayNowText(curPlayChannel, new ChannelPlayInfo());

                //延时切台
                mHandler.removeMessages(SWITCH_CHANNEL);
                mHandler.sendEmptyMessageDelayed(SWITCH_CHANNEL, SWITCH_CHANNEL_DELAY_TIME);
            }
        }
    }

    /**
     * Returns 0 when there is no group or no playing channel, so an offset then counts from the
     * first channel.
     */
    private int getCurrentInAllPos(GroupInfo groupInfo) {
        int pos = 0;
        if (groupInfo != null && curPlayChannel != null) {
            pos = groupInfo.getCurrentChannelPos(curPlayChannel.getChannelId());
        }
        return pos;
    }

    /**
     * Only an index past the end is rejected. curPlayChannel is read at once, so a channel must
     * already be playing. Choosing the same channel only redraws the banner with the current play
     * info.
     */
    public void switchChannel(GroupInfo groupInfo, int pos) {
        if (groupInfo == null || groupInfo.getChannelList() == null || groupInfo.getChannelList().size() <= pos) {
            return;
        }

        ChannelInfo channelInfo = groupInfo.getChannelList().get(pos);
        if (curPlayChannel.getChannelId() == channelInfo.getChannelId()) {
            LogUtil.i(TAG, "the same channel.");
            mHolder.setPlayNowText(curPlayChannel, curPlayInfo);
            return;
        } else {
            curPlayChannel = channelInfo;
            mHolder.setPlayNowText(curPlayChannel, new ChannelPlayInfo());
            play();
        }
    }

    public void play() {
        LogUtil.i(TAG, "play curPlayChannel: " + curPlayChannel);
        if (contract == null || TextUtils.isEmpty(contract.getToken()) || curPlayChannel == null) {
            LogUtil.e(TAG, "wtf~, play exception.");
            return;
        }
        // -1 is passed to setTipText before a new channel is requested.
        mHolder.setTipText(-1);
        RequestParams params = new RequestParams();
        params.put("channel_id", curPlayChannel.getChannelId() + "");
        params.put("token", contract.getToken());
        // The channel is captured here so the reply can be matched with curPlayChannel when it
        // arrives.
        final ChannelInfo channel = curPlayChannel;

        HttpUtil.get(Constants.GET_LIVE_PLAYURL, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "play() onSuccess result: " + result);
                        // A reply for a channel left since plays nothing.
                        if (!TextUtils.isEmpty(result) && channel == curPlayChannel) {
                            curPlayInfo = JsonUtil.playInfo2Model(curPlayChannel.getChannelId(), result);
                            if (curPlayInfo != null) {
                                LogUtil.i("0425", "setChannelEpg when click");
                                isLiving = true;
                                isTimeShiftStatus = false;
                                mHolder.showEpgInfo(curPlayInfo.getProgramTitle(), curPlayChannel.getChannelName(),
                                        MujiTVApplication.dateNow, -1);
                                mHolder.preview(curPlayInfo.getPlayUrl());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
            }
        });
    }

    /**
     * Replays the catch-up entry in curNewEpgInfo. It stops with a toast when none is chosen, and
     * without one when it is not recorded yet. In the list it highlights the entry when the list
     * shown belongs to the playback channel; otherwise it moves the selection to the entry's index
     * and clears the highlight.
     */
    public void playVod() {
        if (curNewEpgInfo == null) {
            LogUtil.i(TAG, "curNewEpgInfo is null.");
            ToastUtil.show(R.string.play_url_null);
            return;
        }
        if (!curNewEpgInfo.isRecorded()) {//防止未录完的节目也能进setFullState
            return;
        }
        if (!Tool.isListEmpty(curEpgInfoList)) {
            int pos = curEpgInfoList.indexOf(curNewEpgInfo);
            LogUtil.e("0425", "playVod pos->" + pos);

            if (String.valueOf(getChannelId()).equals(playBackChannelId) && pos >= 0) {//当前频道下，切换回看时提前选中回看
                mHolder.getHomeEpgInfoAdapter().setCurPlayPos(pos);
            } else {//其他常规频道点击播放回看，频道下移出选中
                mHolder.getEpgInfoListView().setSelection(pos);
                mHolder.getHomeEpgInfoAdapter().setCurPlayPos(-1);
            }

        }

        mHolder.setPlaybackTipText(-1);
        mHolder.setVideoName(curNewEpgInfo.getEpgText());
        mHolder.hideCenter();

        isPrepared = false;
        //click-playback
        LogUtil.e("0425", "playVod just play~");
        isLiving = false;
        isTimeShiftStatus = false;
        // The channel name comes from playBackChannelId, not from the channel now listed, so it
        // names the recording's own channel.
        mHolder.showEpgInfo(curNewEpgInfo.getEpgText(), MujiTVApplication.getChannelById(Tool.string2Int
                (playBackChannelId)).getChannelName(), curNewEpgInfo.getEpgDate(), curNewEpgInfo.getEpgId());
        mHolder.preview(curNewEpgInfo.getCurPlayUrl());
    }


    @Override
    protected void onRestart() {
        LogUtil.i(TAG, "HomeActivity onRestart");
        // Covers a return from ActiveActivity: a contract now exists globally but this screen
        // never started with it.
        if (contract == null && MujiTVApplication.contract != null) {
            LogUtil.i(TAG, "onRestart and reLogin.");
            contract = MujiTVApplication.contract;
            judgeContract();
        }

        // finish is only requested here. The rest of the method still runs, including the replay
        // below.
        if (MujiTVApplication.expiredExit) {//closeContract
            LogUtil.i(TAG, "onRestart and expiredExit.");
            finish();
        }

        //refresh contract & judgeContract
        if (MujiTVApplication.rechargeFlag) {
            LogUtil.i(TAG, "onRestart and update contract");
            MujiTVApplication.rechargeFlag = false;
            if (MujiTVApplication.contract != null) {
                contract = MujiTVApplication.contract;
                int leftDay = Tool.contractLeftDay(contract.getEndDate());
                LogUtil.e(TAG, "left Day: " + leftDay);
                mHolder.setLeftDay("" + leftDay);

                LogUtil.i(TAG, "onRestart and judgeContract.");
                judgeContract();

            }
        }

        //MODE
        if (MujiTVApplication.clickMode) {
            LogUtil.i("0514", "onRestart and refresh-group and refreshDialog.");
            MujiTVApplication.clickMode = false;
            mHandler.sendEmptyMessage(SHOW_GROUP);
            mHolder.refreshDialog();
        }

        LogUtil.i("1120", "restart to refresh status");
        mHandler.removeMessages(REFRESH_STATUS);
        // onStop cancelled the refresh loop, so it is restarted after 1 s. If no list for today is
        // cached for the current channel, the tick stops by itself.
        mHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 1000);

        // Coming back: the switch below plays again, which preview refuses while isPaused holds.
        isPaused = false;
        //decode
        switch (Constants.DECODE_MODE) {
            case 3:
                switch2Hard();
                break;
            case 2:
                switch2Soft();
                break;
            default:
                switch2Exo();
                break;
        }

        super.onRestart();
    }

    /**
     * Switches the holder to its hard decoder, sets full screen again, then plays the source
     * chosen by the flags. These branches are the same in all three switch methods.
     */
    public void switch2Hard() {
        LogUtil.i("1114", "switch2Hard isFullScreen->" + isFullScreen + " isLiving->" + isLiving);
        mHolder.switch2Hard();
        mHolder.setFullState(isFullScreen);
        // Live mode replays the last live URL and timeshift its last position; otherwise playVod
        // resumes the selected recording and returns early when there is none or it is not
        // recorded.
        if(isLiving){
            if (curPlayInfo != null) {
                mHolder.preview(curPlayInfo.getPlayUrl());
            }
        }else if(isTimeShiftStatus){
            playTs();
        }else{
            playVod();
        }
    }

    /**
     * Same as switch2Hard except for the holder's soft decoder call.
     */
    public void switch2Soft() {
        LogUtil.i("1114", "switch2Soft isFullScreen->" + isFullScreen + " isLiving->" + isLiving);
        mHolder.switch2Soft();
        mHolder.setFullState(isFullScreen);
        if(isLiving){
            if (curPlayInfo != null) {
                mHolder.preview(curPlayInfo.getPlayUrl());
            }
        }else if(isTimeShiftStatus){
            playTs();
        }else{
            playVod();
        }
    }

    /**
     * Same as switch2Hard except for the holder's Exo decoder call.
     */
    public void switch2Exo() {
        LogUtil.i("1114", "switch2Exo isFullScreen->" + isFullScreen + " isLiving->" + isLiving);
        mHolder.switch2Exo();
        mHolder.setFullState(isFullScreen);
        // 切换到该视频的播放位置播放
        if(isLiving){
            if (curPlayInfo != null) {
                mHolder.preview(curPlayInfo.getPlayUrl());
            }
        }else if(isTimeShiftStatus){
            playTs();
        }else{
            playVod();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "HomeActivity onResume");

        // Still set only when paused without being stopped: onRestart, which plays again, did not
        // run, so what onPause stopped plays again here.
        if (isPaused) {
            isPaused = false;
            // Here timeshift is checked before isLiving, while the decoder switches check isLiving
            // first. The two agree only while the flags are never both true.
            if (isTimeShiftStatus) {
                playTs();
            } else if (!isLiving) {
                playVod();
            } else if (curPlayInfo != null) {
                mHolder.preview(curPlayInfo.getPlayUrl());
            }
        }
        // Registered once: a pause without a stop leaves the receiver registered.
        if (!isRegister) {
            // The receiver is tied to this activity's context and removed in onStop, so it does
            // not outlive the stopped screen.
            mReceiver = new EtherNetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
            isRegister = true;
        }

        mHolder.updateDate();
        // The first tick lands on the next minute boundary. Example: at second 45 the delay is 15
        // s; at second 0 it is a full 60 s.
        int s = 60 - Tool.getNowSecond();
        mHandler.removeMessages(UPDATE_CURRENT_DATE);
        mHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_DATE, s * 1000);

        super.onResume();
    }

    /**
     * Guards the one-time expiry check in getSystemDate for the life of this instance.
     */
    private boolean hasJudged = false;
    /**
     * Set by onPause and cleared by onRestart or onResume. isActivityDone reports it.
     */
    private boolean isPaused = false;

    @Override
    public void onPause() {
        Log.i("1207", "onPause~");
        // Set before the player is stopped, so onResume knows to play again.
        isPaused = true;
        if (mHolder.getPlayer() != null) {
            Log.i("1207", "onPause and stopPlayback");
            mHolder.getPlayer().stopPlayback();
        }
        super.onPause();
    }

    /**
     * True while finishing, destroyed or paused, so callers can skip screen work then.
     */
    public boolean isActivityDone() {
        return isFinishing() || isDestroyed() || isPaused;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("0425", "onKeyDown: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // MENU opens settings but is not consumed: the switch falls through to
                // super.onKeyDown.
                Intent intent = new Intent();
                intent.setClass(mActivity, SettingActivity.class);
                mActivity.startActivity(intent);
                break;
            case KeyEvent.KEYCODE_ESCAPE://同返回键
            case KeyEvent.KEYCODE_BACK:
                // In full screen, Back and Escape only leave full screen and consume the key;
                // otherwise they open the exit panel (exit or unbind).
                if (isFullScreen) {
                    mHolder.setFullState(false);
                    return true;
                }
                new ExitDialog(mActivity).show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a toast only when the connection is lost. A reconnect does nothing here.
     */
    private class EtherNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Tool.isNetworkConnected(context)) {
                //提示网络中断
                ToastUtil.show(R.string.ethernet_disconnect);
            }
        }
    }


    @Override
    protected void onStop() {
        LogUtil.i(TAG, "HomeActivity onStop");
        if (mHandler != null) {
            // Only the repeating UI timers are cancelled. A pending channel switch still fires,
            // and the server-time reload stays scheduled until onDestroy.
            mHandler.removeMessages(SHOW_GROUP);
            mHandler.removeMessages(UPDATE_CURRENT_DATE);
            mHandler.removeMessages(REFRESH_STATUS);
        }

        if (isRegister) {
            unregisterReceiver(mReceiver);
            isRegister = false;
        }

        // The holder's own timer is cleared here; onDestroy calls the holder's removeMessages as
        // well.
        mHolder.removeFixHandler();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "HomeActivity onDestroy");
        // The reload of the server time waits for hours and would run on the finished screen.
        mHandler.removeMessages(REGET_SYSTEM_TIME);
        mHolder.removeMessages();
        super.onDestroy();
        // The global checkOk is set to false only after super.onDestroy has run.
        MujiTVApplication.checkOk = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.home_groupList:
                // The clicked group is curGroupInfo, set by the earlier selection, not looked up
                // by pos. A "vod" group opens VodListActivity with its name and pid; any other
                // group loads its channels.
                if (curGroupInfo == null) {
                    return;
                }
                if ("vod".equals(curGroupInfo.getType())) {
                    Intent intent = new Intent();
                    intent.putExtra("name", curGroupInfo.getGroupName());
                    intent.putExtra("pid", curGroupInfo.getPid());
                    intent.setClass(mActivity, VodListActivity.class);
                    startActivity(intent);
                } else {
                    GroupAdapter groupAdapter = (GroupAdapter) parent.getAdapter();
                    groupAdapter.setClickPos(pos);
                    getChannelList(curGroupInfo.getType(), curGroupInfo.getGroupId());
                }
                break;
            case R.id.home_channelList:
                LogUtil.i("0425", "click channelList pos: " + pos + " curChannelList->" + curChannelList);
                if (Tool.isListEmpty(curChannelList, pos)) {
                    LogUtil.i(TAG, "it is smaller.");
                } else {
                    ChannelInfo channelInfo = curChannelList.get(pos);
                    if (null != channelInfo) {
                        ChannelAdapter channelAdapter = (ChannelAdapter) parent.getAdapter();
                        // A click sets both adapter positions to pos, while a selection in
                        // onItemSelected sets the first one to -1.
                        channelAdapter.setClickPos(pos, pos);
                        LogUtil.i("0425", "click-channel isLiving->" + isLiving);
                        // Clicking the channel already playing live goes full screen only on a
                        // real click. The delayed auto-click from selectHandler passes a null
                        // view, so it never goes full screen.
                        if (isLiving && curPlayChannel == channelInfo) {
                            if (view!=null) {
                                mHolder.setFullState(true);
                            } else {
                                LogUtil.i("0425", "view-live is null and not setFullState.");
                            }
                        } else {
                            //video
                            curPlayChannel = channelInfo;
                            //date
                            getEpgDateList();
                            getPlayInfo(channelInfo.getChannelName());
                        }
                    }
                }
                break;
            case R.id.home_epgInfo_listView:
                //先记录状态后，点击播放回看
                if (Tool.isListEmpty(curEpgInfoList, pos)) {
                    //do nothing
                } else {
                    final NewEpgInfo epgInfo = curEpgInfoList.get(pos);
                    // Entries not yet recorded, such as the one on air or later ones, are ignored.
                    // A click on them changes nothing.
                    if (epgInfo != null && epgInfo.isRecorded()) {
                        HomeEpgInfoAdapter homeEpgInfoAdapter = (HomeEpgInfoAdapter) parent.getAdapter();
                        homeEpgInfoAdapter.setCurPlayPos(pos);

                        LogUtil.e("0425", "click-playback->" + pos);
                        // Clicking the recording already playing goes full screen only on a real
                        // click. A null view from the delayed auto-click just keeps it playing.
                        if (!isLiving && epgInfo.equals(curNewEpgInfo)) {//正在播放回看
                            if (view!=null) {
                                LogUtil.e("0425", "playback setFullState");
                                mHolder.setFullState(true);
                            } else {
                                LogUtil.i("0425", "view-epg is null and not setFullState.");
                            }
                        } else {

                            //video
                            LogUtil.e("0425", "playback just play~");
                            curNewEpgInfo = epgInfo;
                            // Remembers which channel this recording belongs to, so playVod and
                            // feedback can name it after another channel is listed.
                            playBackChannelId = String.valueOf(getChannelId());
                            isLiving = false;
                            isTimeShiftStatus = false;
                            mHolder.setVideoName(epgInfo.getEpgText());
                            mHolder.showEpgInfo(epgInfo.getEpgText(), "", epgInfo.getEpgDate(), epgInfo.getEpgId());
                            mHolder.preview(epgInfo.getCurPlayUrl());

                        }

                    }
                }
                break;
        }
    }

    /**
     * Same request as play, but the banner shows the channel name passed in by the click handler.
     */
    private void getPlayInfo(final String channelName) {
        LogUtil.i(TAG, "getPlayInfo curPlayChannel: " + curPlayChannel);
        if (contract == null || TextUtils.isEmpty(contract.getToken()) || curPlayChannel == null) {
            LogUtil.e(TAG, "wtf~, getPlayInfo exception.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("channel_id", curPlayChannel.getChannelId());
        params.put("token", contract.getToken());
        final ChannelInfo channel = curPlayChannel;

        HttpUtil.get(Constants.GET_LIVE_PLAYURL, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getPlayInfo result->" + result);
                        // A reply for a channel left since plays nothing.
                        if (!TextUtils.isEmpty(result) && channel == curPlayChannel) {
                            curPlayInfo = JsonUtil.playInfo2Model(curPlayChannel.getChannelId(), result);
                            if (curPlayInfo != null) {
                                LogUtil.i("0425", "setChannelEpg~~~");
                                // The mode flags change only after a play info was parsed; a
                                // failed request keeps the previous mode. They are set before
                                // preview, which shows the live or catch-up overlay by them.
                                isLiving = true;
                                isTimeShiftStatus = false;
                                mHolder.showEpgInfo(curPlayInfo.getProgramTitle(), channelName, MujiTVApplication
                                        .dateNow, -1);
                                mHolder.preview(curPlayInfo.getPlayUrl());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.e(TAG, "getPlayInfo onFailure.");
            }
        });
    }


    public void getEpgDateList() {
        LogUtil.d(TAG, "getEpgDateList curPlayChannel: " + curPlayChannel);
        if (contract == null || TextUtils.isEmpty(contract.getToken()) || curPlayChannel == null) {
            LogUtil.e(TAG, "wtf~, getEpgDateList is null.");
            return;
        }

        // A cached date list skips the request. The playback dates are still rebuilt from it, and
        // the strip is shown again.
        if (!Tool.isListEmpty(dateList)) {
            LogUtil.i(TAG, "exists local epgDateList");
            setPlayBackDateList();
            mHolder.showEpgDate(dateList);//不用去请求后台，取缓存中日期列表即可~~~
            return;
        }

        RequestParams params = new RequestParams();
        params.put("channel_id", curPlayChannel.getChannelId());
        params.put("token", contract.getToken());

        HttpUtil.get(Constants.GET_EPGDATE_LIST, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            // Only a reply that JsonUtil.judgeStatus accepts replaces dateList. A
                            // rejected or empty reply keeps the old one.
                            if (JsonUtil.judgeStatus(result)) {
                                //date
                                dateList = JsonUtil.epgDateList2Model(result);
                                setPlayBackDateList();
                                mHolder.showEpgDate(dateList);

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.i(TAG, "getEpgDateList onFailure");
            }
        });
    }

    private void setPlayBackDateList() {
        // Cleared first, so an empty dateList leaves no playback dates at all.
        MujiTVApplication.playBackDateList.clear();

        if (!Tool.isListEmpty(dateList)) {
            String smallerDate;
            for (EpgDate date : dateList) {
                smallerDate = Tool.smallerThanNow(date.getEpgDate());
                if (!TextUtils.isEmpty(smallerDate)) {
                    MujiTVApplication.playBackDateList.add(smallerDate);
                }
            }
            // Only dates for which Tool.smallerThanNow returns text are kept, newest first, as the
            // timeshift dialog needs. dateList arrives oldest first but HomeHolder.showEpgDate
            // sorts it newest first in place, so a plain reverse would flip the cached list.
            Collections.sort(MujiTVApplication.playBackDateList, Collections.reverseOrder());
        }
    }

    /**
     * Shows the EPG entries of the current channel for one date, from the cache when present. The
     * status refresh loop runs only while today's list is shown; opening any other date cancels it
     * so past entries are not marked again.
     */
    public void getEpgTextByDate(final String date) {
        LogUtil.d("0425", "getEpgTextByDate curPlayChannel: " + curPlayChannel + " date: " + date);
        if (contract == null || TextUtils.isEmpty(contract.getToken()) || TextUtils.isEmpty(date) || curPlayChannel
                == null) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }

        LogUtil.i("0425", "dateNow: " + MujiTVApplication.dateNow + " date: " + date);
        if (epgInfoListMap.containsKey(getChannelId() + "_" + date)) {//local
            LogUtil.i("0226", "direct show local epgInfoList.");
            // The cached list object becomes curEpgInfoList itself, so later status changes made
            // through either name are seen by both.
            curEpgInfoList = epgInfoListMap.get(getChannelId() + "_" + date);
            mHolder.showEpgInfoList(curEpgInfoList);

            if (MujiTVApplication.dateNow.equals(date)) {//今天的列表才需要定时刷新状态
                LogUtil.i("0226", "it's today and loop to refresh status from local");
                mHandler.removeMessages(REFRESH_STATUS);
                mHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 60000);//每1分钟
            } else {
                mHandler.removeMessages(REFRESH_STATUS);
            }

            return;
        }
        RequestParams params = new RequestParams();
        params.put("channel_id", curPlayChannel.getChannelId());
        params.put("date", date);
        params.put("token", contract.getToken());

        String uri = Constants.GET_EPG_TEXT_NEW_V2;
        LogUtil.i("0226", "getEpgTextByDate uri: " + uri + " date: " + date);

        HttpUtil.get(uri, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("0908", "getEpgTextByDate from server date->" + date);
                        if (!TextUtils.isEmpty(result)) {
                            // The parsed list is cached, so a later visit to the same channel and
                            // date makes no request.
                            curEpgInfoList = JsonUtil.newEpgInfoList2Model(date, result);
                            epgInfoListMap.put(curPlayChannel.getChannelId() + "_" + date, curEpgInfoList);
                            mHolder.showEpgInfoList(curEpgInfoList);
                            //repeat
                            if (MujiTVApplication.dateNow.equals(date)) {//今天的列表才需要定时刷新状态
                                LogUtil.i("0226", "it's today and loop to refresh status from server");
                                mHandler.removeMessages(REFRESH_STATUS);
                                mHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 60000);//每1分钟
                            } else {
                                mHandler.removeMessages(REFRESH_STATUS);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                LogUtil.i("0908", "getEpgTextByDate onFailure");
            }
        });
    }

    /**
     * Runs on the UI thread and turns a list selection that has rested for one second into a
     * click, through onItemClick, with a null view.
     */
    private Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case SELECT_CHANNEL_WHAT:
                    pos = msg.arg1;
                    // The first delayed channel selection at position 0 is dropped once. Every
                    // later one, including a later position 0, is clicked.
                    if (theFirst && pos == 0) {
                        LogUtil.i("0316", "theFirst and pos 0, so do nothing");
                        theFirst = false;
                    } else {
                        LogUtil.i("0316", "auto click channel->" + pos);
                        // The null view makes onItemClick play the channel but never go full
                        // screen.
                        mHolder.getChannelListView().performItemClick(null, pos, pos);
                    }

                    break;
                case SELECT_EPG_WHAT: {
                    pos = msg.arg1;
                    LogUtil.i("0317", "auto click epg->" + pos);
                    mHolder.getEpgInfoListView().performItemClick(null, pos, pos);
                    break;
                }
            }
        }
    };

    private boolean theFirst = true;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            // Selecting a group only records it. Its channels load when the group is clicked.
            case R.id.home_groupList:
                LogUtil.i(TAG, "onItemSelected groupList pos: " + pos);
                if (Tool.isListEmpty(MujiTVApplication.usedGroupList, pos)) {
                    LogUtil.i(TAG, "it is smaller.");
                } else {
                    curGroupInfo = MujiTVApplication.usedGroupList.get(pos);
                }

                break;
            case R.id.home_channelList:
                //延时选择，防止快速滑动烂掉~
                LogUtil.i("0316", "select " + pos + " channel");
                ((ChannelAdapter) parent.getAdapter()).setClickPos(-1, pos);
                selectHandler.removeMessages(SELECT_CHANNEL_WHAT);
                Message message1 = selectHandler.obtainMessage(SELECT_CHANNEL_WHAT);
                message1.arg1 = pos;
                selectHandler.sendMessageDelayed(message1, 1000);
                break;
            case R.id.home_epgInfo_listView:
                //延时选择，防止快速滑动烂掉~
                LogUtil.i("0317", "select " + pos + " epgInfo");
                // Same one-second debounce for EPG rows. Only a recorded entry then starts
                // catch-up playback.
                selectHandler.removeMessages(SELECT_EPG_WHAT);
                Message message = selectHandler.obtainMessage(SELECT_EPG_WHAT);
                message.arg1 = pos;
                selectHandler.sendMessageDelayed(message, 1000);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public boolean isTimeShiftStatus = false;
    /**
     * playTimeShift stores 0 as a start time, but playTs replays only a value above 0.
     */
    public long seekTime = 0;

    /**
     * A negative time or a missing live play info does nothing. Example: seekTime 1700 plays the
     * timeshift base URL with "&start_time=1700" appended. The '&' means the base URL must already
     * carry a query part.
     */
    public void playTimeShift(long seekTime) {
        if (curPlayInfo != null && seekTime >= 0) {
            this.seekTime = seekTime;
            timeShiftUrl = curPlayInfo.getTsPlayUrl() + "&start_time=" + seekTime;
            mHolder.preview(timeShiftUrl);
        } else {
            LogUtil.e("HomeActivity", "playTimeShift->curPlayInfo is null");
        }
    }

    /**
     * Hands timeshift entry to the holder. This class's flags are not changed here.
     */
    public void enterTimeShift() {
        mHolder.enterTimeShift();
    }

    /**
     * Passes the timeshift menu request to the holder.
     */
    public void showTsMenuDialog() {
        mHolder.showTsMenuDialog();
    }

    /**
     * Plays the last timeshift position again. It does nothing before playTimeShift has stored a
     * start above 0 or while curPlayInfo is null.
     */
    public void playTs(){
        LogUtil.e(TAG,"playTs~~");
        if(curPlayInfo != null && seekTime>0){
            String uri = curPlayInfo.getTsPlayUrl() + "&start_time=" + seekTime;
            LogUtil.e("0715","playTs uri->"+uri);
            mHolder.preview(uri);
        }
    }

}
