/*
 * Shows a bottom panel over HomeActivity with three lists: stream servers for the current channel,
 * decoder modes and feedback problems. initView builds all three once in onCreate, and a single
 * click listener routes each choice to the activity. A server click updates the play URL and calls
 * switchServer, a decoder click saves the mode and calls switch2Soft, switch2Hard or switch2Exo,
 * and a problem click sends feedback with its id. mHandler closes the panel after 10 s without key
 * input.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.ChannelPlayInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.MyListView;

import java.util.ArrayList;

/**
 * 直播菜单对话框
 */
public class LiveMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String TAG = "LiveMenuDialog";
    private static final int DISMISS_DELAY_TIME = 10 * 1000;//自动取消对话框的延时
    private static final int DISMISS_DIALOG = 0;//取消对话框标识
    /**
     * The owning activity. It provides strings and preferences, loads the problem list and
     * performs the switches.
     */
    private HomeActivity mContext;
    /**
     * The same object the caller passed in, so setPlayUrl on a server click changes it for the
     * caller too.
     */
    private ChannelPlayInfo curPlayInfo;//当前频道播放信息
    private MyListView serverListView;//服务器地址列表
    private MyListView decodeListView;//解码模式选择
    private MyListView feedBackListView;//反馈列表
    /**
     * After showServer it holds one entry per row, in row order, so a click position indexes it
     * directly.
     */
    private ArrayList<ServerBean> serverList;//服务器地址列表集合

    private View collect;//收藏布局
    private View collectParent;//收藏的父布局
    private ImageView collectImg;//收藏星号
    /**
     * Auto-close timer. It dismisses only while the activity is alive, so the dialog is not closed
     * against a destroyed window.
     */
    private Handler mHandler = new Handler() {//处理对话框10s自动取消的handler
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS_DIALOG) {
                if (!mContext.isDestroyed() && !mContext.isFinishing()) {
                    LiveMenuDialog.this.dismiss();
                } else {
                    LogUtil.i(TAG, "the activity has been destroyed.");
                }
            }
        }
    };

    public LiveMenuDialog(HomeActivity context, ChannelPlayInfo curPlayInfo) {
        super(context, R.style.selectorDialog);
        mContext = context;
        this.curPlayInfo = curPlayInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_menu_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full device width, docked to the bottom edge below.
        params.width = MujiTVApplication.deviceSize.deviceWidth;
        // Full device width; the height is a third of the device height plus 80 dp.
        params.height = MujiTVApplication.deviceSize.deviceHeight / 3 + Tool.dip2px(mContext, 80);
        params.gravity = Gravity.BOTTOM;
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        getWindow().setAttributes(params);
        initView();

        // The 10 s countdown starts once the views are built.
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);//发送延时10s的取消对话框的handler标识
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event, both down and up, restarts the 10 s countdown. Returning false
                // lets the list still handle the key.
                mHandler.removeMessages(DISMISS_DIALOG);
                mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {//对话框消失时的监听器
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes the pending message so the timer does not fire after the dialog is gone.
                mHandler.removeMessages(DISMISS_DIALOG);
            }
        });
    }

    /**
     * The server list is built first. It requests focus, so the panel opens on it.
     */
    private void initView() {
        collect = findViewById(R.id.live_menu_collect);
        collectParent = findViewById(R.id.collect_parent);
        collectImg = (ImageView) findViewById(R.id.live_menu_collectImg);

        serverListView = (MyListView) findViewById(R.id.server_listview);
        showServer();
        serverListView.setOnItemClickListener(this);

        decodeListView = (MyListView) findViewById(R.id.decode_listview);
        showDecode();
        decodeListView.setOnItemClickListener(this);

        feedBackListView = (MyListView) findViewById(R.id.feedBack_listview);
        showFeedBack();
        feedBackListView.setOnItemClickListener(this);
    }

    /**
     * 显示服务器地址列表
     */
    private void showServer() {
        // Without play info or servers the server list stays unbound, and clicks on it return
        // early.
        if (curPlayInfo == null) {
            return;
        }
        serverList = curPlayInfo.getServerList();
        if (Tool.isListEmpty(serverList)) {
            return;
        }
        ArrayList<String> nameList = new ArrayList<>();
        // The servers behind the rows, in row order: null entries get no row.
        ArrayList<ServerBean> rowServers = new ArrayList<>();
        int selectPos = 0;
        for (int i = 0; i < serverList.size(); i++) {
            ServerBean info = serverList.get(i);
            if (info == null) {
                continue;
            }
            nameList.add(info.getServerName());
            rowServers.add(info);
            // The last server whose play URL matches the current one is highlighted; row 0 is used
            // when none matches.
            if (curPlayInfo.getPlayUrl() != null && curPlayInfo.getPlayUrl().equals(info.getPlayUrl())) {
                selectPos = nameList.size() - 1;
            }
        }
        // Replacing the list keeps positions aligned with rows. Otherwise a null entry earlier in
        // the list would make every later click pick the wrong server.
        serverList = rowServers;
        LogUtil.i(TAG, "serverList: " + nameList + ";selectPos->" + selectPos);
        MenuItemAdapter adapter = new MenuItemAdapter(mContext, nameList);
        serverListView.setAdapter(adapter);
        adapter.setClickPos(selectPos);
        serverListView.setSelectPos(selectPos);
        // The server list takes the initial focus.
        serverListView.requestFocus();
    }

    /**
     * 显示三种解码方式
     */
    private void showDecode() {
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add(mContext.getString(R.string.setting_decode_hard));
        nameList.add(mContext.getString(R.string.setting_decode_soft));
        nameList.add(mContext.getString(R.string.setting_decode_exo));
        // Maps DECODE_MODE to a row: 3 → row 0 (hard), 2 → row 1 (soft), any other value → row 2
        // (exo). This is the inverse of the mapping in onItemClick.
        int selectPos = 2;
        switch (Constants.DECODE_MODE) {
            case 2://软解
                selectPos = 1;
                break;
            case 3://硬解
                selectPos = 0;
                break;
            default:
                break;
        }
        MenuItemAdapter adapter = new MenuItemAdapter(mContext, nameList);
        decodeListView.setAdapter(adapter);
        adapter.setClickPos(selectPos);
        decodeListView.setSelectPos(selectPos);
    }

    /**
     * 显示问题反馈列表
     */
    private void showFeedBack() {
        // When problemList is empty the activity is asked to load it. This dialog leaves the list
        // unbound; it is filled only when the dialog is built again.
        if (Tool.isListEmpty(MujiTVApplication.problemList)) {
            mContext.getProblemList();
            return;
        }
        // Rows follow problemList order, which is the index onItemClick uses for feedback.
        FeedbackItemAdapter adapter = new FeedbackItemAdapter(mContext, MujiTVApplication.problemList);
        feedBackListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemAdapter adapter;
        ProblemItem item;
        // One listener serves all three lists and dispatches on the list view's id.
        switch (parent.getId()) {
            case R.id.feedBack_listview:
                // Returns when Tool.isListEmpty reports that problemList has no entry at this
                // position.
                if (Tool.isListEmpty(MujiTVApplication.problemList, position)) {
                    return;
                }
                item = MujiTVApplication.problemList.get(position);
                if (item != null) {
                    mContext.feedback(item.getProblemId(), "live");
                }
                break;
            case R.id.server_listview:
                // Also returns while showServer left serverList unset or empty.
                if (Tool.isListEmpty(serverList, position)) {
                    return;
                }
                adapter = ((MenuItemAdapter) parent.getAdapter());
                if (adapter != null) {
                    adapter.setClickPos(position);
                    adapter.notifyDataSetChanged();
                }
                ServerBean info = serverList.get(position);
                // The chosen server is stored in the global field and saved persistently before
                // the play URL changes and the stream switches.
                MujiTVApplication.live_serverCode = info.getServerCode();
                Tool.saveServer(mContext, "live", info.getServerCode());
                // The new URL is in place before switchServer runs.
                curPlayInfo.setPlayUrl(info.getPlayUrl());
                mContext.switchServer();
                break;
            case R.id.decode_listview:
                // Row to mode: 0 → 3, 1 → 2, 2 → 1.
                Constants.DECODE_MODE = 3 - position;
                adapter = ((MenuItemAdapter) parent.getAdapter());
                if (adapter != null) {
                    adapter.setClickPos(position);
                    adapter.notifyDataSetChanged();
                }
                // Saved under the DECODE_MODE key in the SETTING_CONFIG preferences.
                SharedPreferences sp = mContext.getSharedPreferences(Constants.SETTING_CONFIG,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("DECODE_MODE", Constants.DECODE_MODE);
                // The mode is written synchronously with commit before the player switches
                // decoder.
                editor.commit();

                // Any mode other than 2 or 3 selects the exo player.
                switch (Constants.DECODE_MODE) {
                    case 2://软解
                        mContext.switch2Soft();
                        break;
                    case 3://硬解
                        mContext.switch2Hard();
                        break;
                    default:
                        mContext.switch2Exo();
                        break;
                }
                break;
        }
    }
}
