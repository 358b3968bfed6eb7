/*
 * Builds the bottom menu shown over playback, with four panels: a programme browser (channel, date
 * and programme lists), a server picker, a decoder picker and a feedback list. A row of bottom
 * tabs drives which panel is visible: focusing a tab calls setSelection, which hides every panel
 * and draws the one for that tab, and pressing down in a panel returns focus to its tab. Channel
 * and date selections only update the dialog's own channelId and curEpgDate and post a debounced
 * request. That request is answered from a shared cache or the EPG endpoint, and its result is
 * shown only if it still matches the selection. Most keys and selections restart a five-second
 * timer that closes the dialog, and picking a recorded programme writes the choice back to the
 * owning activity.
 */
package com.dortara.stb.playback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.model.ServerBean;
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
 * Must be built with a PlayBackActivity as its context, since the constructor casts to it and
 * every panel reads and writes that activity's playback state.
 */
public class PlayBackMenuDialog extends Dialog {

    private static final String TAG = "PlayBackMenuDialog";
    /**
     * Debounce window in milliseconds for REAL_REQUEST; a new channel or date selection within it
     * replaces the pending fetch.
     */
    private static final int DELAY_TIME = 500;
    private static final int REAL_REQUEST = 0;
    private static final int DISMISS_DIALOG = 1;
    /**
     * Idle time in milliseconds, five seconds, before DISMISS_DIALOG closes the menu;
     * delayDismissMenu restarts it.
     */
    private static final int DISMISS_DELAY_TIME = 5 * 1000;
    /**
     * The owning activity, cast in the constructor. Its channelId, epgDate and current programme
     * seed this dialog, and they receive the final choice.
     */
    private PlayBackActivity mContext;
    private MyListView3 playBackListView;    // 回看
    /**
     * Channel the user is browsing. It changes on each channel selection and can differ from
     * listChannelId until a fetch for it returns.
     */
    private String channelId;    // 频道ID
    private String listChannelId;    // the channel of the programme list shown
    /**
     * Date the user is browsing in the date list; together with channelId it forms both the
     * request and the cache key.
     */
    private String curEpgDate;
    private MyListView3 playBackDateListView;
    private LinearLayout pb_menu_bottom;
    /**
     * Programme list currently shown. It starts as the list passed in and is replaced by a cache
     * hit or by a matching network reply.
     */
    private ArrayList<NewEpgInfo> newEpgInfoList;
    private LinearLayout pb_server_LinearLayout;
    private LinearLayout pb_decode_LinearLayout;
    private LinearLayout pb_feedback_LinearLayout;
    /**
     * Every request and auto-dismiss step runs on this handler. REAL_REQUEST is a debounced EPG
     * fetch and DISMISS_DIALOG is the idle timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REAL_REQUEST:
                    LogUtil.e(TAG, "do real request, date: " + curEpgDate + " channelId: " + channelId);
                    // Reads the fields when the message runs, so the latest channel and date are
                    // used, not the ones current when the message was posted.
                    getDataByDate(channelId, curEpgDate);
                    break;
                case DISMISS_DIALOG:
                    // The delayed message can arrive after the activity has started finishing; in
                    // that case dismissing is skipped and only logged.
                    if (!mContext.isFinishing()) {
                        dismiss();
                    } else {
                        LogUtil.i(TAG, "the activity has been destroyed.");
                    }
                    break;
            }
        }
    };

    /**
     * Resets every tab label to white so the focus listener can then paint only the focused one
     * red. Each child is expected to contain a parent_item TextView.
     */
    private void initBottomColor() {
        if (pb_menu_bottom != null && pb_menu_bottom.getChildCount() > 0) {
            for (int i = 0; i < pb_menu_bottom.getChildCount(); i++) {
                View childAt = pb_menu_bottom.getChildAt(i);
                if (childAt != null) {
                    ((TextView) childAt.findViewById(R.id.parent_item)).setTextColor(Tool.getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Builds one tab per entry of the pb_bottom string array and tags each with its index.
     * setSelection switches on that index: 0 programmes, 1 server, 2 decoder, 3 feedback. The idle
     * timer starts once all tabs are added.
     */
    private void initBottom() {
        // Starts from an empty row so the tab count equals the array length.
        pb_menu_bottom.removeAllViews();
        final String[] array = mContext.getResources().getStringArray(R.array.pb_bottom);
        for (int i = 0; i < array.length; i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.vodplay_bottom_item, null);
            final TextView text = (TextView) itemView.findViewById(R.id.parent_item);
            text.setText(array[i]);
            text.setTag(i);
            // Focus, not click, switches panels, so moving along the tabs with the D-pad changes
            // what is shown.
            text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        initBottomColor();
                        Integer tag = (Integer) text.getTag();
                        setSelection(tag);
                        text.setTextColor(Tool.getColor(R.color.red));
                    }
                }
            });
            // Consumes left on the first tab and right on the last so focus cannot leave the tab
            // row sideways; other keys fall through to default focus handling. Any key restarts
            // the idle timer.
            text.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    delayDismissMenu();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Integer tag = (Integer) text.getTag();
                            if (tag == array.length - 1) {
                                LogUtil.e(TAG, "the last one.");
                                return true;
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Integer tag = (Integer) text.getTag();
                            if (tag == 0) {
                                LogUtil.e(TAG, "the first one.");
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            if (i == 0) {
                text.requestFocus();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 20;
            pb_menu_bottom.addView(itemView, layoutParams);
        }

        delayDismissMenu();
    }

    /**
     * Hides all four content panels, then draws the one for the tab index; an index outside 0 to 3
     * leaves every panel hidden.
     */
    private void setSelection(int tag) {
        hideAll();
        switch (tag) {
            case 0:
                showPlayBackList();
                break;
            case 1:
                drawServer();
                break;
            case 2:
                drawDecode();
                break;
            case 3:
                drawFeedback();
                break;
        }
    }

    /**
     * Does nothing without a current programme, since the servers come from that programme.
     * Rebuilds the server row on each call, and the server whose play URL equals the programme's
     * current URL is shown red.
     */
    private void drawServer() {
        if (mContext.getCurNewEpgInfo() == null) {
            LogUtil.e(TAG, "drawServer is null.");
            return;
        }
        final NewEpgInfo info = mContext.getCurNewEpgInfo();
        findViewById(R.id.pb_menu_content1).setVisibility(View.VISIBLE);
        pb_server_LinearLayout.removeAllViews();
        final ArrayList<ServerBean> serverList = info.getServerList();
        for (int i = 0; i < serverList.size(); i++) {
            final ServerBean bean = serverList.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.parent_item);
            text.setTag(i);
            // 判断是否选中，红色标记
            if (info.getCurPlayUrl() != null && info.getCurPlayUrl().equals(bean.getPlayUrl())) {
                text.setTextColor(Color.RED);
            } else {
                text.setTextColor(Color.WHITE);
            }
            // Left on the first server and right on the last are consumed; down sends focus back
            // to tab 1, the server tab.
            text.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    delayDismissMenu();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                Integer tag = (Integer) v.getTag();
                                if (tag == 0) {
                                    LogUtil.e(TAG, "eat when the first one to left");
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                tag = (Integer) v.getTag();
                                if (tag == serverList.size() - 1) {
                                    LogUtil.e(TAG, "eat when the last one to right");
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                focus2Child(1);
                                return true;
                        }
                    }
                    return false;
                }
            });
            // Choosing a server stores its code in the application, passes it to Tool.saveServer
            // with the key pb and switches the programme's play URL. Playback then restarts.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MujiTVApplication.pb_serverCode = bean.getServerCode();
                    Tool.saveServer(mContext, "pb", bean.getServerCode());
                    info.setCurPlayUrl(bean.getPlayUrl());
                    LogUtil.i("hello", "it is PlayBackActivity.");
                    int position = mContext.getCurrentPosition();
                    // A position above zero resumes from there; zero or less calls play() without
                    // a position.
                    if (position > 0) {
                        mContext.play(position);
                    } else {
                        mContext.play();
                    }
                }
            });
            text.setText(bean.getServerName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 20;
            pb_server_LinearLayout.addView(itemView, layoutParams);
        }
    }

    /**
     * The three labels are ordered hard, soft, exo, while DECODE_MODE counts the other way: mode 3
     * is hard, 2 is soft and anything else is exo. The selected index is therefore 3 minus the
     * mode for modes 2 and 3, and otherwise defaults to 2.
     */
    private void drawDecode() {
        findViewById(R.id.pb_menu_content2).setVisibility(View.VISIBLE);
        final ArrayList<String> decodeStrList = new ArrayList<>();
        decodeStrList.add(mContext.getString(R.string.setting_decode_hard));
        decodeStrList.add(mContext.getString(R.string.setting_decode_soft));
        decodeStrList.add(mContext.getString(R.string.setting_decode_exo));
        // For example, DECODE_MODE 2 gives index 1 (soft, shown red), while mode 1 or any other
        // value keeps index 2 (exo).
        int index = 2;
        switch (Constants.DECODE_MODE) {
            case 2:
                index = 1;
                break;
            case 3:
                index = 0;
                break;
        }
        pb_decode_LinearLayout.removeAllViews();
        for (int i = 0; i < decodeStrList.size(); i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.parent_item);
            if (i == index) {
                text.setTextColor(Color.RED);
            } else {
                text.setTextColor(Color.WHITE);
            }
            text.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    delayDismissMenu();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                Integer tag = (Integer) v.getTag();
                                if (tag == 0) {
                                    LogUtil.e(TAG, "eat when the first one to left");
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                tag = (Integer) v.getTag();
                                if (tag == decodeStrList.size() - 1) {
                                    LogUtil.e(TAG, "eat when the last one to right");
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                focus2Child(2);
                                return true;
                        }
                    }
                    return false;
                }
            });
            // The index tag drives both the edge checks in the key listener and the mode computed
            // on click.
            text.setTag(i);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    // Inverts the index: tag 0 gives mode 3 (hard), tag 1 gives 2 (soft), and tag
                    // 2 gives 1, which falls to the exo branch below.
                    Constants.DECODE_MODE = 3 - tag;
                    // Redraws at once so the red mark moves to the new choice before the mode is
                    // saved and applied.
                    drawDecode();
                    SharedPreferences sharePre = mContext.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharePre.edit();
                    edit.putInt("DECODE_MODE", Constants.DECODE_MODE);
                    // commit writes synchronously, so the stored mode is saved before the player
                    // is switched.
                    edit.commit();

                    // Applies the new mode to the running player.
                    switch (Constants.DECODE_MODE) {
                        case 2:
                            mContext.switch2Soft();
                            break;
                        case 3:
                            mContext.switch2Hard();
                            break;
                        default:
                            mContext.switch2Exo();
                            break;
                    }
                }
            });
            text.setText(decodeStrList.get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 20;
            pb_decode_LinearLayout.addView(itemView, layoutParams);
        }
    }

    /**
     * Moves focus to the bottom tab at the given index, which also switches panels through that
     * tab's focus listener; an index past the last tab is ignored.
     */
    private void focus2Child(int position) {
        if (pb_menu_bottom != null && pb_menu_bottom.getChildCount() > position) {
            View childAt = pb_menu_bottom.getChildAt(position);
            if (childAt != null) {
                childAt.requestFocus();
            }
        }
    }

    /**
     * Unlike the server and decoder rows, the feedback row is built only once: if it already has
     * children, it is just made visible again. With no problem items in the application the row
     * stays empty, and the next call tries again.
     */
    private void drawFeedback() {
        findViewById(R.id.pb_menu_content3).setVisibility(View.VISIBLE);
        int childCount = pb_feedback_LinearLayout.getChildCount();
        LogUtil.i(TAG, "pb_feedback_LinearLayout size->" + childCount);
        if (childCount > 0) {
            LogUtil.i(TAG, "feedback has drawed.");
            return;
        }
        ArrayList<ProblemItem> problemList = MujiTVApplication.problemList;
        if (Tool.isListEmpty(problemList)) {
            return;
        }
        pb_feedback_LinearLayout.removeAllViews();
        for (int i = 0; i < problemList.size(); i++) {
            final ProblemItem problemItem = problemList.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.parent_item);
            // Only down is handled, and it returns focus to tab 3; left and right use normal focus
            // movement.
            text.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    delayDismissMenu();
                    if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        focus2Child(3);
                        return true;
                    }
                    return false;
                }
            });
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Feedback sent from this menu is always tagged "playback", together with the
                    // playing channel's id.
                    feedback(problemItem.getProblemId(), "playback");
                }
            });
            text.setTag(i);
            text.setText(problemItem.getProblemTitle());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 20;
            pb_feedback_LinearLayout.addView(itemView, layoutParams);
        }
    }

    /**
     * Posts the chosen problem id with the type, the activity's current channel id and the session
     * token. Nothing is sent without a token. Both callbacks switch to the UI thread to show their
     * toasts.
     */
    private void feedback(int problemId, String type) {
        if (mContext.contract == null || TextUtils.isEmpty(mContext.contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("arr_problem_id", problemId);
        params.put("channel_id", mContext.channelId);
        params.put("token", mContext.contract.getToken());
        HttpUtil.post(Constants.SEND_FEEDBACK, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final String result) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("0908", "playback feedback->" + result);
                        // A reply is judged by its body through judgeStatus, and on failure the
                        // error message from the body is placed in the toast.
                        if (JsonUtil.judgeStatus(result)) {
                            ToastUtil.show(R.string.feedback_success);
                        } else {
                            ToastUtil.show(mContext.getString(R.string.feedback_fail, JsonUtil.getErrMsg(result)));
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("0908", "playback feedback onFailure");
                        ToastUtil.show(R.string.feedback_justfail);
                        error.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Hides the four content panels; the caller then shows the one it needs, so after setSelection
     * at most one panel is visible.
     */
    private void hideAll() {
        findViewById(R.id.pb_menu_content0).setVisibility(View.GONE);
        findViewById(R.id.pb_menu_content1).setVisibility(View.GONE);
        findViewById(R.id.pb_menu_content2).setVisibility(View.GONE);
        findViewById(R.id.pb_menu_content3).setVisibility(View.GONE);
    }

    /**
     * Restarts the idle countdown: the pending dismiss is dropped and a new one is posted five
     * seconds out, so the menu closes five seconds after the last key or selection that calls
     * this.
     */
    public void delayDismissMenu() {
        mHandler.removeMessages(DISMISS_DIALOG);
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);
    }

    /**
     * Copies the activity's date and channel so that browsing changes only the dialog's copies.
     * listChannelId starts equal to channelId because the list passed in belongs to that channel.
     */
    public PlayBackMenuDialog(Context context, ArrayList<NewEpgInfo> newEpgInfoList) {
        super(context, R.style.selectorDialog);
        mContext = (PlayBackActivity) context;
        this.newEpgInfoList = newEpgInfoList;
        this.curEpgDate = mContext.epgDate;
        this.channelId = mContext.channelId;
        this.listChannelId = mContext.channelId;
    }

    /**
     * Sizes the window to the device width, pins it to the bottom, then builds the views. The
     * dismiss listener drops any pending fetch so none runs for a closed menu; the pending dismiss
     * message is left as it is.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_menu_layout);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();   // 获取当前窗口的属性
        attributes.width = MujiTVApplication.deviceSize.deviceWidth; // 进行手动设置
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        getWindow().setAttributes(attributes);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mHandler != null)
                    mHandler.removeMessages(REAL_REQUEST);
            }
        });
        initView();
    }

    /**
     * Looks up the rows first, because initPBView and initBottom, and the listeners they install,
     * use them.
     */
    private void initView() {
        pb_menu_bottom = (LinearLayout) findViewById(R.id.pb_menu_bottom);
        pb_server_LinearLayout = (LinearLayout) findViewById(R.id.pb_server_LinearLayout);
        pb_decode_LinearLayout = (LinearLayout) findViewById(R.id.pb_decode_LinearLayout);
        pb_feedback_LinearLayout = (LinearLayout) findViewById(R.id.pb_feedback_LinearLayout);
        initPBView();
        initBottom();
    }

    /**
     * Sets up the three lists of the programme panel. With no playback dates it returns before any
     * list is set up, so playBackListView stays null.
     */
    @SuppressWarnings("unchecked")
    private void initPBView() {
        if (Tool.isListEmpty(MujiTVApplication.playBackDateList)) {
            LogUtil.e(TAG, "playBackDateList is empty.");
            return;
        }
        // 频道列表
        MyListView3 playBackChannelList = (MyListView3) findViewById(R.id.playBack_allChannelList);
        // Without a channel list the channel column is hidden, and browsing is limited to the
        // dates of the current channel.
        if (Tool.isListEmpty(MujiTVApplication.usedAllChannelList)) {
            // 为null
            playBackChannelList.setVisibility(View.GONE);
            ToastUtil.show("allChannelList is null");
        } else {
            playBackChannelList.setVisibility(View.VISIBLE);
            PlayBackChannelAdapter adapter = new PlayBackChannelAdapter(mContext, MujiTVApplication.usedAllChannelList);
            // A probe ChannelInfo carrying only the id is used for indexOf, so finding the current
            // channel depends on how ChannelInfo defines equality; no match gives -1.
            ChannelInfo info = new ChannelInfo();
            info.setChannelId(Tool.string2Int(channelId));
            int index = MujiTVApplication.usedAllChannelList.indexOf(info);
            LogUtil.i(TAG, "channel index: " + index);
            adapter.setCurIndex(index);
            playBackChannelList.setAdapter(adapter);
            playBackChannelList.setSelectPos(index);
            playBackChannelList.setSelection(index);
            // Selecting a channel only updates channelId and reposts the debounced fetch. If each
            // move comes within 500 ms of the last, scrolling past five channels sends one
            // request, for the last channel.
            playBackChannelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    delayDismissMenu();
                    LogUtil.i(TAG, "playBackChannelList onItemSelected pos: " + position);
                    if (Tool.isListEmpty(MujiTVApplication.usedAllChannelList, position)) {
                        return;
                    }
                    ChannelInfo channel = MujiTVApplication.usedAllChannelList.get(position);
                    if (channel == null) {
                        return;
                    }
                    channelId = channel.getChannelId() + "";
                    // 延迟发送请求
                    mHandler.removeMessages(REAL_REQUEST);
                    mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // 时间列表
        playBackDateListView = (MyListView3) findViewById(R.id.playBack_epgDateList);
        PlayBackEpgDateAdapter playBackEpgDateAdapter = new PlayBackEpgDateAdapter(mContext, MujiTVApplication.playBackDateList);
        // Looks up the activity's date string; the result is -1 if that date is not in the list.
        final int index = MujiTVApplication.playBackDateList.indexOf(mContext.epgDate);
        LogUtil.i(TAG, "cur playBackDate index: " + index);
        playBackEpgDateAdapter.setCurIndex(index);
        playBackDateListView.setAdapter(playBackEpgDateAdapter);
        playBackDateListView.setSelectPos(index);
        // Deferred by 200 ms so the list has a chance to create its child views, letting the
        // current date keep its row's offset. If no child view is found, it falls back to a plain
        // setSelection.
        playBackDateListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = playBackDateListView.getChildAt(index);
                if (view != null) {
                    LogUtil.i(TAG, "view!=null and setSelectionFromTop.");
                    playBackDateListView.setSelectionFromTop(index, view.getTop());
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
                curEpgDate = MujiTVApplication.playBackDateList.get(position);
                // 延迟发送请求
                mHandler.removeMessages(REAL_REQUEST);
                mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
                // Stores the selected position in the tag, where the key listener below reads it
                // to detect the last date.
                playBackDateListView.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Down on the last date sends focus to the programme tab instead of leaving the list;
        // other keys use the list's own handling.
        playBackDateListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                delayDismissMenu();
                if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int curPos = (int) playBackDateListView.getTag();
                    LogUtil.i("0723", "epgDateList curPos->" + curPos);
                    if (curPos == MujiTVApplication.playBackDateList.size() - 1) {
                        LogUtil.i("0723", "epgDateList the last one");
                        focus2Child(0);
                        return true;
                    }
                }
                return false;
            }
        });

        // 节目列表
        playBackListView = (MyListView3) findViewById(R.id.playBack_epgInfoList);
        playBackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tool.isListEmpty(newEpgInfoList, position)) {
                    return;
                }
                NewEpgInfo channel = newEpgInfoList.get(position);
                // A programme that is not recorded cannot be played back, so only a toast is shown
                // and the menu stays open.
                if (channel == null || !channel.isRecorded()) {
                    ToastUtil.show(R.string.not_recorded);
                    return;
                }
                // Dismisses first, then writes the chosen programme, date, channel and list back
                // to the activity. The activity's date and channel change only here, not while the
                // user browses, and they are those of the list shown.
                dismiss();
                mContext.setCurNewEpgInfo(channel);
                mContext.epgDate = channel.getEpgDate();
                mContext.channelId = listChannelId;
                mContext.setNewEpgInfoList(newEpgInfoList);
            }
        });
        // Keeps the selected position in the tag for the down-key check in showPlayBackList.
        playBackListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                playBackListView.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Loads the programme list for a channel and date, and does nothing without a token. A cached
     * list under the key channel_date, such as 12_D for channel 12 and date D, is shown at once.
     * Otherwise the EPG endpoint is queried, and a non-empty reply is cached under the same key.
     */
    private void getDataByDate(final String tmpChannelId, final String tmpEpgDate) {
        if (mContext.contract == null || TextUtils.isEmpty(mContext.contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }

        if (MujiTVApplication.playBackMap.containsKey(tmpChannelId + "_" + tmpEpgDate)) {
            newEpgInfoList = MujiTVApplication.playBackMap.get(tmpChannelId + "_" + tmpEpgDate);
            // listChannelId follows the list being shown, so a later item click reports that
            // list's channel to the activity.
            listChannelId = tmpChannelId;
            LogUtil.i(TAG, "exists " + tmpEpgDate + " local PlayBackInfo tmpChannelId: " + tmpChannelId);
            showPlayBackList();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("channel_id", tmpChannelId);
        params.put("date", tmpEpgDate);
        params.put("token", mContext.contract.getToken());
        HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getDataByDate onSuccess");
                        if (TextUtils.isEmpty(result)) return;
                        ArrayList<NewEpgInfo> list = JsonUtil.newEpgInfoList2Model(tmpEpgDate, result);
                        // An empty reply, or one that parses to an empty list, leaves both the
                        // cache and the shown list untouched.
                        if (!Tool.isListEmpty(list)) {
                            LogUtil.i(TAG, "put data key: " + tmpChannelId + "_" + tmpEpgDate);
                            MujiTVApplication.playBackMap.put(tmpChannelId + "_" + tmpEpgDate, list);
                            // The list is taken and shown only if the channel and date are still
                            // the ones this request was made for. A late reply for an earlier
                            // selection is cached but neither kept nor displayed.
                            if (tmpChannelId.equals(channelId) && tmpEpgDate.equals(curEpgDate)) {
                                LogUtil.i(TAG, "the same channel&date and show " + tmpChannelId + "_" + tmpEpgDate);
                                newEpgInfoList = list;
                                listChannelId = tmpChannelId;
                                showPlayBackList();
                            } else {
                                LogUtil.i(TAG, "different and show the old " + channelId + "_" + curEpgDate);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    /**
     * Rebuilds the adapter for newEpgInfoList and highlights the activity's current programme;
     * indexOf gives -1 when that programme is not in the list.
     */
    private void showPlayBackList() {
        // Without playback dates initPBView set up no list, so there is none to show.
        if (playBackListView == null) {
            return;
        }
        findViewById(R.id.pb_menu_content0).setVisibility(View.VISIBLE);
        playBackListView.setVisibility(View.VISIBLE);
        PlayBackInfoAdapter playBackInfoAdapter = new PlayBackInfoAdapter(mContext, newEpgInfoList, false);
        int curIndex = newEpgInfoList.indexOf(mContext.getCurNewEpgInfo());
        LogUtil.i(TAG, "showPlayBackList curIndex: " + curIndex);
        playBackInfoAdapter.setCurIndex(curIndex);
        playBackListView.setAdapter(playBackInfoAdapter);
        playBackListView.setSelectPos(curIndex);
        playBackListView.setSelection(curIndex);
        // Down on the last programme returns focus to the programme tab. The listener is replaced
        // each time the list is redrawn.
        playBackListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                delayDismissMenu();
                if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int curPos = (int) playBackListView.getTag();
                    LogUtil.i("0723", "epgInfoList curPos->" + curPos);
                    // Compares against the list shown now, so the check follows list replacements.
                    if (curPos == newEpgInfoList.size() - 1) {
                        LogUtil.i("0723", "epgInfoList the last one");
                        focus2Child(0);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
