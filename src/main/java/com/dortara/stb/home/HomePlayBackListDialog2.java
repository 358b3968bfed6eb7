/*
 * Shows a playback picker in which the user chooses a channel and a date from two lists, and a
 * third list shows the recorded programme entries for that pair. Clicking a recorded entry hands
 * it, the channel and the whole entry list to the owning HomeActivity and starts playback there.
 * Changing the channel or the date only updates channelId or curEpgDate and reposts a delayed
 * REAL_REQUEST message. When that message is handled, getDataByDate serves the pair from
 * MujiTVApplication.playBackMap, keyed "channelId_date", or fetches it over HTTP and caches it.
 * Dismissing the dialog drops any request still waiting.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.playback.PlayBackChannelAdapter;
import com.dortara.stb.playback.PlayBackEpgDateAdapter;
import com.dortara.stb.playback.PlayBackInfoAdapter;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.MyListView3;

import java.util.ArrayList;

/**
 * 回播对话框
 */
public class HomePlayBackListDialog2 extends Dialog {
    private static final String TAG = "HomePlayBackListDialog2";
    private HomeActivity mContext;
    private ArrayList<NewEpgInfo> newEpgInfoList;//回看列表
    private String curEpgDate;//当前日期
    private String channelId;//当前频道
    private MyListView3 playBackListView;//回播列表
    private MyListView3 playBackDateListView;//回播日期列表
    /**
     * What code for the single message type mHandler handles; it marks a pending load for the
     * current channel and date.
     */
    private static final int REAL_REQUEST = 0;
    /**
     * Debounce: each selection removes the pending message and reposts it, so only a choice held
     * for 500 ms loads; three dates scrolled past within 300 ms give one request, for the last.
     */
    private static final int DELAY_TIME = 500;//按键点击后延时处理的时间
    /**
     * handleMessage reads channelId and curEpgDate when the message is delivered, not when it was
     * posted, so the newest selection is always the one requested.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REAL_REQUEST) {
                LogUtil.e(TAG, "do real request, date: " + curEpgDate + " channelId: " + channelId);
                getDataByDate(channelId, curEpgDate);
            }
        }
    };

    /**
     * The context must be a HomeActivity, or the cast throws; the activity's curNewEpgInfo must be
     * set, because its date becomes the initially selected date.
     */
    public HomePlayBackListDialog2(Context context, ArrayList<NewEpgInfo> newEpgInfoList) {
        super(context, R.style.selectorDialog);
        this.mContext = (HomeActivity) context;
        this.newEpgInfoList = newEpgInfoList;
        curEpgDate = mContext.curNewEpgInfo.getEpgDate();
        // With no remembered playback channel, the activity's current channel id is used and
        // written back, so later dialogs start from the same channel.
        if (TextUtils.isEmpty(mContext.playBackChannelId)) {
            mContext.playBackChannelId = String.valueOf(mContext.getChannelId());
            channelId = mContext.playBackChannelId;
        } else {
            channelId = mContext.playBackChannelId;
        }
        LogUtil.i("0715", "curEpgDate->" + curEpgDate + " channelId->" + channelId
                + " playBackChannelId->" + mContext.playBackChannelId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_dialog_layout);
        WindowManager w = getWindow().getWindowManager();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        Display d = w.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        d.getSize(size);
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        // The dialog takes three quarters of the display width (1920 gives 1440), the display
        // height minus a dimension resource, and is pinned to the left edge.
        p.width = 3 * size.x / 4;
        p.height = size.y - mContext.getResources().getDimensionPixelSize(R.dimen.play_back_dialog_y);//修改高度
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(p);

        setOnDismissListener(new OnDismissListener() {//对话框消失时的监听

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this, a debounced load could still run and rebuild the lists after the
                // dialog is gone.
                if (mHandler != null) {
                    mHandler.removeMessages(REAL_REQUEST);
                }
            }
        });

        initView();
    }

    private void initView() {
        // With no dates at all, none of the three lists is set up and no click or selection
        // handler is installed.
        if (Tool.isListEmpty(MujiTVApplication.playBackDateList)) {//回播日期列表
            LogUtil.e(TAG, "playBackDateList is empty.");
            return;
        }

        MyListView3 playBackChannelList = (MyListView3) findViewById(R.id.playBack_allChannelList);//回播所有频道列表
        if (!Tool.isListEmpty(MujiTVApplication.usedAllChannelList)) {//使用的所有频道列表有数据
            playBackChannelList.setVisibility(View.VISIBLE);
            PlayBackChannelAdapter channelAdapter = new PlayBackChannelAdapter(mContext,
                    MujiTVApplication.usedAllChannelList);

            // The probe ChannelInfo carries only the id, and indexOf finds the entry that
            // ChannelInfo.equals treats as equal, or -1 if there is none.
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelId(Tool.string2Int(channelId));
            int curIndex = MujiTVApplication.usedAllChannelList.indexOf(channelInfo);
            LogUtil.i(TAG, "channel index: " + curIndex);
            channelAdapter.setCurIndex(curIndex);
            playBackChannelList.setAdapter(channelAdapter);
            playBackChannelList.setSelectPos(curIndex);
            playBackChannelList.setSelection(curIndex);
            playBackChannelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//设置条目被选中的监听
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.i(TAG, "playBackChannelList onItemSelected pos: " + position);
                    if (Tool.isListEmpty(MujiTVApplication.usedAllChannelList, position)) {
                        return;
                    }
                    ChannelInfo channelInfo = MujiTVApplication.usedAllChannelList.get(position);
                    if (channelInfo == null) {
                        return;
                    }
                    // Stored as a decimal string so it forms the same "id_date" cache key that
                    // getDataByDate builds.
                    channelId = "" + channelInfo.getChannelId();

                    mHandler.removeMessages(REAL_REQUEST);
                    mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {//使用的所有频道列表没有数据
            playBackChannelList.setVisibility(View.GONE);
            ToastUtil.show("allChannelList is null");
        }

        playBackDateListView = (MyListView3) findViewById(R.id.playBack_epgDateList);//回播日期列表view
        final PlayBackEpgDateAdapter dateAdapter = new PlayBackEpgDateAdapter(mContext,
                MujiTVApplication.playBackDateList);
        // This is -1 when the current entry's date is not in the date list.
        int index = MujiTVApplication.playBackDateList.indexOf(curEpgDate);//获得当前回播日期的位置
        LogUtil.i(TAG, "cur playBackDate index: " + index);
        dateAdapter.setCurIndex(index);//设置当前的选中位置
        playBackDateListView.setAdapter(dateAdapter);
        playBackDateListView.setSelectPos(index);

        // The delay lets the list lay out its rows first; if the row is then found, its current
        // top offset is kept, otherwise a plain setSelection is used.
        playBackDateListView.postDelayed(new Runnable() {//延迟200毫秒后进行选中处理
            @Override
            public void run() {
                View view = playBackDateListView.getChildAt(index);
                if (view != null) {
                    LogUtil.i(TAG, "view!=null and setSelectionFromTop.");
                    playBackDateListView.setSelectionFromTop(index,
                            view.getTop());
                } else {
                    LogUtil.i(TAG, "view is null.");
                    playBackDateListView.setSelection(index);
                }

            }
        }, 200);
        playBackDateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (Tool.isListEmpty(MujiTVApplication.playBackDateList, position)) {
                    return;
                }
                // Only the date changes here; the channel already chosen is kept for the next
                // load.
                curEpgDate = MujiTVApplication.playBackDateList.get(position);

                mHandler.removeMessages(REAL_REQUEST);
                mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        playBackListView = (MyListView3) findViewById(R.id.playBack_epgInfoList);
        playBackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to newEpgInfoList, which getDataByDate replaces whenever it
                // draws a list.
                if (Tool.isListEmpty(newEpgInfoList, position)) {
                    return;
                }
                NewEpgInfo tmpEpgInfo = newEpgInfoList.get(position);
                // A missing or unrecorded entry only shows a toast, and the dialog stays open so
                // another entry can be picked.
                if (tmpEpgInfo == null || !tmpEpgInfo.isRecorded()) {
                    ToastUtil.show(R.string.not_recorded);
                    return;
                }
                // Dismissing first also clears any pending load, so the entry list handed over
                // below cannot be replaced afterwards.
                dismiss();
                mContext.curNewEpgInfo = tmpEpgInfo;
                mContext.playBackChannelId = channelId;
                mContext.setNewEpgInfoList(newEpgInfoList);
                // The activity's entry, channel and list are all set before playVod is called.
                mContext.playVod();
            }
        });
        // The first list drawn is the one passed to the constructor, not one loaded for
        // curEpgDate.
        showPlayBackList();
    }

    /**
     * 根据日期请求回播数据
     */
    private void getDataByDate(final String tmpChannelId, final String tmpEpgDate) {
        // Without a token nothing is loaded, and the list shown stays as it was.
        if (mContext.contract == null || TextUtils.isEmpty(mContext.contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }

        // For channel 12 the key is "12_" followed by the date string; a cached pair is drawn at
        // once, since it is always the pair just requested.
        if (MujiTVApplication.playBackMap.containsKey(tmpChannelId + "_" + tmpEpgDate)) {//通过频道id和日期判断本地是否有数据
            newEpgInfoList = MujiTVApplication.playBackMap.get(tmpChannelId + "_" + tmpEpgDate);
            LogUtil.i(TAG, "exists " + tmpEpgDate + " local PlayBackInfo tmpChannelId: " + tmpChannelId);
            showPlayBackList();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("channel_id", tmpChannelId);
        params.put("date", tmpEpgDate);
        params.put("token", mContext.contract.getToken());
        // The callback hops to the UI thread because it changes fields and views that the
        // selection handlers also use.
        HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params, new MyHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, final String result) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getDataByDate onSuccess");
                        // An empty body, or a reply that parses to no entries, caches nothing and
                        // leaves the shown list unchanged.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        ArrayList<NewEpgInfo> epgInfoList = JsonUtil.newEpgInfoList2Model(tmpEpgDate, result);
                        if (!Tool.isListEmpty(epgInfoList)) {
                            LogUtil.i(TAG, "put data key: " + tmpChannelId + "_" + tmpEpgDate);
                            MujiTVApplication.playBackMap.put(tmpChannelId + "_" + tmpEpgDate, epgInfoList);//添加到内存中以便使用
                            // The response is still cached, but it is drawn, and taken as the list
                            // that clicks read, only if channel and date still match the current
                            // selection; a reply for an older selection is not drawn.
                            if (!tmpChannelId.equals(channelId) || !tmpEpgDate.equals(curEpgDate)) {
                                LogUtil.i(TAG, "different and show the old " + channelId + "_" + curEpgDate);
                                return;
                            }
                            LogUtil.i(TAG, "the same channel&date and show " + tmpChannelId + "_" + tmpEpgDate);
                            newEpgInfoList = epgInfoList;
                            showPlayBackList();
                        }
                    }
                });
            }

            // A failed request leaves the cache untouched and the previous list still shown.
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * 初始化回播列表
     */
    private void showPlayBackList() {
        playBackListView.setVisibility(View.VISIBLE);
        // A new adapter is built for every list drawn, and selection is set from scratch.
        PlayBackInfoAdapter adapter = new PlayBackInfoAdapter(mContext, newEpgInfoList, false);
        // The activity's current entry is highlighted only when this list contains it; on another
        // channel or date curIndex is -1.
        int curIndex = newEpgInfoList.indexOf(mContext.curNewEpgInfo);
        LogUtil.i(TAG, "showPlayBackList curIndex: " + curIndex);
        adapter.setCurIndex(curIndex);
        playBackListView.setAdapter(adapter);
        playBackListView.setSelectPos(curIndex);
        playBackListView.setSelection(curIndex);
    }
}
