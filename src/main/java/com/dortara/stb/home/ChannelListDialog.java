/*
 * Shows the live channel picker over HomeActivity and drives the programme-guide lookups behind
 * it. Picking a group fills the channel list in place. Picking a channel, after a debounce through
 * mHandler, loads the date list once; SHOW_EPG_DATE then picks a date and starts the programme
 * fetch, whose results are cached per channel and date. All timed steps run as mHandler messages,
 * and network replies are posted back with runOnUiThread before they touch views or the shared
 * lists. Clicking a channel asks the activity to switch, and clicking a recorded programme opens
 * PlayBackActivity with the day's list stored on MujiTVApplication.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.live.LiveChannelAdapter;
import com.dortara.stb.live.LiveEpgInfoAdapter;
import com.dortara.stb.live.LiveEpgdateAdapter;
import com.dortara.stb.live.LiveGroupAdapter;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.EpgDate;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.playback.PlayBackActivity;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.MyListView;
import com.dortara.stb.ui.MyListView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Left-docked live list with four columns: groups, channels, EPG dates and programmes. It closes
 * itself after 10 s without key input.
 */
public class ChannelListDialog extends Dialog implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ChannelListDialog";

	private static final int DISMISS_DELAY_TIME = 10 * 1000;
	/**
	 * Selection fires for every row passed while scrolling. Requests are queued with this delay
	 * and re-queued on each change, so only the row held for 500 ms is fetched.
	 */
	private static final int DELAY_TIME = 500;
	/**
	 * Message codes for mHandler. Each kind is cancelled on its own with removeMessages, so the
	 * values must stay distinct.
	 */
	private static final int REFRESH_TODAY_EPGINFO = 3;
	private static final int REAL_GET_EPGDATE = 4;
	private static final int SHOW_EPG_DATE = 1;
	private static final int REAL_GET_EPGINFO = 2;


	private static final int DISMISS_DIALOG = 0;

	/**
	 * The owning activity. It supplies the playing channel, performs channel switches, starts
	 * playback and runs network replies on the UI thread.
	 */
	private HomeActivity mContext;
	private MyListView2 channelListView;
	private MyListView2 epgInfoListView;
	private MyListView2 epgDateListView;
	private MyListView groupListView;

	/**
	 * Only groups of type all or channel, in usedGroupList order. groupListTitles holds the same
	 * names plus one leading collect title whenever this list was built.
	 */
	private ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	private ArrayList<String> groupListTitles = new ArrayList<String>();
	private ArrayList<ChannelInfo> curChannelInfoList = new ArrayList<ChannelInfo>();
	
	/**
	 * Filled by the first successful date request and reused for every later channel. Its order
	 * sets the rows of the date column.
	 */
	private ArrayList<EpgDate> epgDateList = new ArrayList<EpgDate>();
	private ArrayList<NewEpgInfo> curEpgInfoList; //当前选择回看频道的回看信息列表
	/**
	 * Entries are only added or overwritten, never removed, so cached lists last as long as the
	 * dialog.
	 */
	private HashMap<String, ArrayList<NewEpgInfo>> epgInfoListMap = new HashMap<String, ArrayList<NewEpgInfo>>();

	/**
	 * Read once at construction. A null contract or an empty token makes every EPG request return
	 * before any call is made.
	 */
	private Contract contract;
	private LiveGroupAdapter groupAdapter;
	private LiveChannelAdapter liveChannelAdapter;
	/**
	 * Set by DPAD_RIGHT and cleared by DPAD_LEFT on the channel list. It stops the date and
	 * programme columns from being made visible while the narrow layout is shown.
	 */
	private boolean hasEnterRight;
	
	/**
	 * Null until a non-collect group is selected. It is the group passed to switchChannel on a
	 * channel click.
	 */
	private GroupInfo curGroupInfo;
	private ChannelInfo curSelectedChannel; //当前回看列表选择的频道
	/**
	 * Position in the group list, not in groupInfoList. Titles carry the collect entry at 0, so
	 * title position p maps to groupInfoList index p - 1.
	 */
	private int curGroupIndex = 1; // 当前播放的节目所属分组
	/**
	 * The date whose programmes should be shown. isSelected compares late replies against it.
	 */
	private EpgDate curDate;
	private View rightTipView;
	private View noChannel;
	/**
	 * Set by firstIn and cleared by the next group selection that has channels.
	 */
	private boolean isFirstIn = false;
	private View epgInfoParent;
	private View liveEpgInfoLoadbar;
	private View liveNoEpgInfo;

	/**
	 * Only keeps references. The views are built later, in onCreate, when the dialog is first
	 * shown.
	 */
	public ChannelListDialog(HomeActivity context) {
		super(context, R.style.selectorDialog);
		mContext = context;
		contract = MujiTVApplication.contract;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_ok_layout);
		
		// Docks the window at the left edge at half the screen width and full height, e.g. 960 px
		// on a 1920 px screen.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = MujiTVApplication.deviceSize.deviceWidth / 2 ;
		attributes.height = MujiTVApplication.deviceSize.deviceHeight;
		attributes.gravity = Gravity.LEFT;
		getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
		getWindow().setAttributes(attributes);
		
		// Only "all" and "channel" groups are kept. The collect title is inserted only when
		// usedGroupList has entries, and only into the titles, so the titles are always offset by
		// one from groupInfoList.
		if (!Tool.isListEmpty(MujiTVApplication.usedGroupList)) {
			// A group whose getType() returns null would throw here, because equals is called on
			// the type.
			for (GroupInfo groupInfo : MujiTVApplication.usedGroupList) {
				if (!groupInfo.getType().equals("all")
						&& !groupInfo.getType().equals("channel"))
					continue;
				groupInfoList.add(groupInfo);
				groupListTitles.add(groupInfo.getGroupName());
			}
			// 插入收藏群组名称
			groupListTitles.add(0, Tool.getString(R.string.live_collect_group));
		}
		
		// Runs after the title list is built, because the group adapter is created over
		// groupListTitles.
		initView();
		
		// Starts the idle countdown. The key listener below restarts it on every key.
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);
		
		this.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				mHandler.removeMessages(DISMISS_DIALOG);
				mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,
						DISMISS_DELAY_TIME);
				// False lets the key still reach the focused list; the key only restarts the 10 s
				// idle timer.
				return false;
			}
		});
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				// Pending fetches and the self-repeating today refresh would otherwise keep
				// running and touch views after the dialog is gone.
				mHandler.removeMessages(DISMISS_DIALOG);
				mHandler.removeMessages(SHOW_EPG_DATE);
				mHandler.removeMessages(REAL_GET_EPGINFO);
				mHandler.removeMessages(REFRESH_TODAY_EPGINFO);
				mHandler.removeMessages(REAL_GET_EPGDATE);
				
			}
		});
	}

	/**
	 * Binds the four lists and their listeners. The channel adapter is not set here;
	 * onItemSelected creates it when a group with channels is selected.
	 */
	private void initView() {
		groupListView = (MyListView) findViewById(R.id.live_groupList);
		groupAdapter = new LiveGroupAdapter(mContext, groupListTitles);
		groupAdapter.setGroupIndex(curGroupIndex);
		groupListView.setAdapter(groupAdapter);
		groupListView.setSelectPos(curGroupIndex);
		// Selects curGroupIndex 1, the first real group, since title 0 is the collect entry.
		groupListView.setSelection(curGroupIndex);
		groupListView.setOnItemSelectedListener(this);
		
		channelListView = (MyListView2) findViewById(R.id.live_channelList);
		// curChannelInfoList is still empty here, so the index comes from the first group's
		// channels, e.g. 7 when the playing channel is eighth in that group.
		int curPlayChannelIndex = getCurPlayChannelIndex();
		// 230 dp is the offset from the top used for every list in this dialog, so the selected
		// row stays at a fixed height.
		channelListView.setSelectPos(curPlayChannelIndex, Tool.dip2px(mContext, 230));
		channelListView.setSelectionFromTop(curPlayChannelIndex, Tool.dip2px(mContext, 230));
		channelListView.setOnItemSelectedListener(this);
		channelListView.setOnItemClickListener(this);
		channelListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				//标记焦点在右边
				//keyCode = keyevent.keycode_dpad_right
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					hasEnterRight = true;
					LogUtil.e(TAG, "channelList to right");
					if (epgDateListView.getVisibility() != View.VISIBLE) {
						LogUtil.e(TAG, "show 3,4 column");
						//显示第3,4列
						WindowManager.LayoutParams attributes = getWindow().getAttributes();
						// Widens the window to two thirds of the screen, e.g. 1920 → 1280 px,
						// against 960 px in the narrow layout.
						attributes.width = MujiTVApplication.deviceSize.deviceWidth * 2/3 ;
						getWindow().setAttributes(attributes);
						setChannelWeight(4);
						
						rightTipView.setVisibility(View.GONE);
						epgDateListView.setVisibility(View.VISIBLE);
						epgInfoParent.setVisibility(View.VISIBLE);
						groupListView.setVisibility(View.GONE);
						
					}
				}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					hasEnterRight = false;
					LogUtil.e(TAG, "channelList to left");
					if (groupListView.getVisibility() != View.VISIBLE) {
						LogUtil.e(TAG, "show first column");
						//还原
						WindowManager.LayoutParams attributes = getWindow().getAttributes();
						attributes.width = (int) (MujiTVApplication.deviceSize.deviceWidth * 0.5) ;
						getWindow().setAttributes(attributes);
						setChannelWeight(5);
						
						groupListView.setVisibility(View.VISIBLE);
						rightTipView.setVisibility(View.VISIBLE);
						
						epgDateListView.setVisibility(View.GONE);
						epgInfoParent.setVisibility(View.GONE);
					}
				}
				// False keeps normal focus movement between the lists.
				return false;
			}
		});
		
		// Dates react to selection only, with no click listener, so moving onto a date is enough
		// to load its programmes.
		epgDateListView = (MyListView2) findViewById(R.id.live_epgDateList);
		epgDateListView.setOnItemSelectedListener(this);
		
		epgInfoListView = (MyListView2) findViewById(R.id.live_epgInfoList);
		liveEpgInfoLoadbar = findViewById(R.id.live_epgInfo_loadbar);
		liveNoEpgInfo = findViewById(R.id.live_no_epgInfo);
		epgInfoParent = findViewById(R.id.live_epgInfo_parent);
		
		// Programmes react to clicks only, which start playback of a recorded entry.
		epgInfoListView.setOnItemClickListener(this);
		
		
		
		rightTipView = findViewById(R.id.right_tip_view);
		
		noChannel = findViewById(R.id.live_no_channel);
		
	}
	
	/**
	 * Edits the params in place. The new weight takes effect on the next layout, which the
	 * visibility changes that follow request.
	 */
	private void setChannelWeight(int weight) {
		// The cast holds only while live_channelList_parent sits inside a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.live_channelList_parent)
				.getLayoutParams();
		layoutParams.weight = weight;
	}
	
	/**
	 * Does nothing until focus has moved right, so the hidden columns are left as they are.
	 */
	private void showEpgInfoLoad(boolean isShow) {
		if (hasEnterRight) {
			if (isShow) {
				liveEpgInfoLoadbar.setVisibility(View.VISIBLE);
				liveNoEpgInfo.setVisibility(View.GONE);
				epgInfoListView.setVisibility(View.GONE);
			}else {
				liveEpgInfoLoadbar.setVisibility(View.GONE);
				liveNoEpgInfo.setVisibility(View.GONE);
				epgInfoListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Dates are fetched once per dialog. Once epgDateList is non-empty, every later channel reuses
	 * it without a request. The cache check comes before the channel null check.
	 */
	private void getEpgDateList() {
		LogUtil.d(TAG, "getEpgDateList curSelectedChannel: " + curSelectedChannel);
		// The token is checked first, so without it neither the cache nor the request is used.
		if (contract == null || TextUtils.isEmpty(contract.getToken())) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		if (!Tool.isListEmpty(epgDateList)) {
			LogUtil.i(TAG, "exists local epgDateList");
			setPlayBackDateList();
			mHandler.removeMessages(SHOW_EPG_DATE);
			mHandler.sendEmptyMessage(SHOW_EPG_DATE);
			return;
		}
		if (curSelectedChannel == null) {
			LogUtil.i(TAG, "getEpgDateList but curSelectedChannel is null.");
			return;
		}
		// The channel id goes out only on the first request. Every later channel reuses the same
		// dates.
		RequestParams params = new RequestParams();
		params.put("channel_id", curSelectedChannel.getChannelId());
		params.put("token", contract.getToken());

		HttpUtil.get(Constants.GET_EPGDATE_LIST, params,
				new MyHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, final String result) {
						// The reply is moved to the UI thread because it replaces epgDateList and
						// leads to view updates through mHandler.
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!TextUtils.isEmpty(result)
										&& JsonUtil.judgeStatus(result)) {
									// On failure, an empty result or a bad status, the previous
									// list is kept and nothing is shown.
									epgDateList = JsonUtil
											.epgDateList2Model(result);
									
									setPlayBackDateList();
									
									// Removing any pending SHOW_EPG_DATE first keeps at most one
									// queued, so the date column is rebuilt once per reply.
									mHandler.removeMessages(SHOW_EPG_DATE);
									mHandler.sendEmptyMessage(SHOW_EPG_DATE);
								}else {
									LogUtil.i(TAG, "no epgDateList data.");
								}
							}
						});
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.i(TAG, "getEpgDateList onFailure");
					}
				});
	}
	
	/**
	 * 设置回看日期列表，用于给回看页面使用
	 */
	private void setPlayBackDateList() {
		// Rebuilds the shared list from scratch, so an empty epgDateList leaves it empty. Only
		// dates for which Tool.smallerThanNow returns text are kept, then the order is reversed.
		MujiTVApplication.playBackDateList.clear();
		if (!Tool.isListEmpty(epgDateList)) {
			String smaller;
			for(EpgDate epgDate : epgDateList) {
				smaller = Tool.smallerThanNow(epgDate.getEpgDate());
				if (!TextUtils.isEmpty(smaller)) {
					MujiTVApplication.playBackDateList.add(smaller);
				}
			}
			// For example, kept dates A, B, C in list order end up as C, B, A.
			Collections.reverse(MujiTVApplication.playBackDateList);
		}
	}

	/**
	 * Cached programme lists are keyed as channel id + "_" + date, e.g. channel 12 gives "12_"
	 * followed by the date string. The channel id is read before the request, so the response is
	 * stored under the channel that was asked for.
	 */
	private void getEpgTextByDate(final String date) {
		LogUtil.d(TAG, "getEpgTextByDate date: " + date);
		if (contract == null || TextUtils.isEmpty(contract.getToken())
				|| TextUtils.isEmpty(date) || curSelectedChannel == null) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		// The load bar is shown before the cache check. The cached path hides it again straight
		// away.
		showEpgInfoLoad(true);
		LogUtil.i(TAG, "dateNow: " + MujiTVApplication.dateNow + " date: " + date);
		// Captured in a final local so the reply is filed under the channel that was asked for,
		// even if curSelectedChannel changes meanwhile.
		final int curSelectedChannelId = curSelectedChannel.getChannelId();
		// Scheduled before the cache check, so a cached list for today is still refreshed after 60
		// s.
		if (MujiTVApplication.dateNow.equals(date)) {
			LogUtil.i(TAG, "it's today and go to refresh-step");
			mHandler.removeMessages(REFRESH_TODAY_EPGINFO);
			mHandler.sendEmptyMessageDelayed(REFRESH_TODAY_EPGINFO,
					60 * 1000);
		}

		// For example, channel 12 and date D give the key "12_" + D.
		if (epgInfoListMap.containsKey(curSelectedChannelId + "_" + date)) {
			LogUtil.i(TAG, "exists local epgInfoList.");
			curEpgInfoList = epgInfoListMap
					.get(curSelectedChannelId + "_" + date);
			showEpgInfoLoad(false);
			showEpgInfoList();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("channel_id", curSelectedChannelId);
		params.put("date", date);
		params.put("token", contract.getToken());

		HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params,
				new MyHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, final String result) {
						
						mContext.runOnUiThread(new Runnable() {
							

							@Override
							public void run() {
								// The load bar is hidden even for a stale reply, while the list is
								// shown only for the current choice.
								showEpgInfoLoad(false);
								
								if (!TextUtils.isEmpty(result)) {
									ArrayList<NewEpgInfo> epgInfoList = JsonUtil.newEpgInfoList2Model(date, result);
									
									// Stored even when no longer selected, so returning to that
									// channel and date later hits the cache.
									epgInfoListMap.put(curSelectedChannelId + "_" + date, epgInfoList);
									
									// A reply for a channel or date left since is kept, not shown.
									if (isSelected(curSelectedChannelId, date)) {
										curEpgInfoList = epgInfoList;
										showEpgInfoList();
									}
								}
								
							}
						});
					}

					@Override
					public void onFailure(Throwable error, String content) {
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LogUtil.i(TAG, "getEpgTextByDate onFailure");
								showEpgInfoLoad(false);
							}
						});
					}
				});
	}

	/**
	 * Bypasses the cache and overwrites today's entry. It reschedules itself every 60 s until the
	 * message is removed by picking another date or by dismissing. It shows no load bar, so the
	 * list stays visible while refreshing.
	 */
	private void refreshTodayEpgText() {
		final String date = MujiTVApplication.dateNow;
		LogUtil.d(TAG, "refreshTodayEpgText date: " + date);
		if (contract == null || TextUtils.isEmpty(contract.getToken())
				|| TextUtils.isEmpty(date) || curSelectedChannel == null) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		LogUtil.e(TAG, "refreshTodayEpgText again~");
		// Rescheduled before the request is sent, so the loop keeps running even when a request
		// fails.
		mHandler.removeMessages(REFRESH_TODAY_EPGINFO);
		mHandler.sendEmptyMessageDelayed(REFRESH_TODAY_EPGINFO,
				60 * 1000);

		final int curSelectedChannelId = curSelectedChannel.getChannelId();

		RequestParams params = new RequestParams();
		params.put("channel_id", curSelectedChannelId);
		params.put("date", date);
		params.put("token", contract.getToken());

		HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params,
				new MyHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, final String result) {
						mContext.runOnUiThread(new Runnable() {
							

							@Override
							public void run() {
								// Switches the column back to the list view, which also clears a
								// no-programme view left from before.
								showEpgInfoLoad(false);
								if (!TextUtils.isEmpty(result)) {
									ArrayList<NewEpgInfo> epgInfoList = JsonUtil.newEpgInfoList2Model(date, result);
									
									epgInfoListMap.put(curSelectedChannelId + "_" + date, epgInfoList);
									if (isSelected(curSelectedChannelId, date)) {
										curEpgInfoList = epgInfoList;
										showEpgInfoList();
									}
								}
								
							}
						});
					}

					@Override
					public void onFailure(Throwable error, String content) {
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LogUtil.i(TAG, "refreshTodayEpgText onFailure");
								showEpgInfoLoad(false);
							}
						});
					}
				});
	}

	/**
	 * Whether the channel and date are still the ones selected, so that their list may be shown.
	 */
	private boolean isSelected(int channelId, String date) {
		// Both the channel id and the date string must match. A null curSelectedChannel or curDate
		// makes every reply stale.
		return curSelectedChannel != null && curSelectedChannel.getChannelId() == channelId
				&& curDate != null && date.equals(curDate.getEpgDate());
	}

	/**
	 * Selects the first entry marked now-playing, or 0 if none. An empty or null list shows the
	 * no-programme view instead.
	 */
	private void showEpgInfoList() {
		LogUtil.i(TAG, "showEpgInfoList->" + curEpgInfoList);
		int epgPos = 0;
		if (!Tool.isListEmpty(curEpgInfoList)) {
			if (hasEnterRight) {
				epgInfoListView.setVisibility(View.VISIBLE);
			}
			// A new adapter is built for every list shown, so nothing from the previous channel or
			// date stays bound.
			LiveEpgInfoAdapter epgInfoAdapter = new LiveEpgInfoAdapter(
					mContext, curEpgInfoList);
			epgInfoListView.setAdapter(epgInfoAdapter);
			for (int i = 0; i < curEpgInfoList.size(); i++) {
				if (curEpgInfoList.get(i).isNowPlay()) {
					epgPos = i;
					break;
				}
			}
			
			// Keeps the selected row 230 dp from the top.
			epgInfoListView.setSelectPos(epgPos, Tool.dip2px(mContext, 230));
			epgInfoListView.setSelectionFromTop(epgPos, Tool.dip2px(mContext, 230));
		}else {
			// Hides the load bar and the list even when focus is still on the left, so the column
			// shows only the no-programme view.
			liveEpgInfoLoadbar.setVisibility(View.GONE);
			liveNoEpgInfo.setVisibility(View.VISIBLE);
			epgInfoListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// One listener serves the group, channel and date lists, and dispatches on the list view's
		// id.
		switch (parent.getId()) {
		case R.id.live_groupList:
			LogUtil.e(TAG, "live_groupList onItemSelected pos->" + position);
			//收藏群组
			if (position == 0) {
				LogUtil.e(TAG, "it's collect group.");
				// The collect entry has no channel data here, so only the empty view is shown and
				// curGroupInfo keeps its last value.
				noChannel.setVisibility(View.VISIBLE);
				rightTipView.setVisibility(View.GONE);
				channelListView.setVisibility(View.GONE);
				return;
			}
			// Returns when Tool.isListEmpty reports that groupInfoList has no entry at position -
			// 1.
			if (Tool.isListEmpty(groupInfoList, position - 1)) {
				return;
			}
			curGroupInfo = groupInfoList.get(position - 1);
			// Equals position, the group-list index used for highlighting.
			curGroupIndex = position-1 + 1;
			// curChannelInfoList is cleared and refilled in place, never replaced, so the one
			// LiveChannelAdapter built over it below shows the new group's channels after
			// notifyDataSetChanged. Assigning a new list here would leave the adapter on the old
			// one.
			curChannelInfoList.clear();
			if (!Tool.isListEmpty(curGroupInfo.getChannelList())) {
				curChannelInfoList.addAll(curGroupInfo.getChannelList());
			}
			if (!Tool.isListEmpty(curChannelInfoList)) {
				channelListView.setVisibility(View.VISIBLE);
				if (!hasEnterRight) {
					noChannel.setVisibility(View.GONE);
					rightTipView.setVisibility(View.VISIBLE);
				}
				// The adapter is created once over curChannelInfoList and reused for every group.
				if (liveChannelAdapter == null) {
					liveChannelAdapter = new LiveChannelAdapter(mContext,
							curChannelInfoList);
				}
				// -1 when the playing channel is not in this group; 0 when nothing is playing.
				int curPlayChannelIndex = getCurPlayChannelIndex();
				liveChannelAdapter.setCurPos(curPlayChannelIndex);
				liveChannelAdapter.notifyDataSetChanged();
				channelListView.setAdapter(liveChannelAdapter);
				channelListView.setSelectPos(curPlayChannelIndex, Tool.dip2px(mContext, 230));
				channelListView.setSelectionFromTop(curPlayChannelIndex, Tool.dip2px(mContext, 230));

				// Focus jumps to the channel list only on the first group selection after
				// firstIn().
				if (isFirstIn) {
					isFirstIn = false;
					channelListView.requestFocus();
				}
			}else {
				LogUtil.e(TAG, "wtf,channelList is null.");
				if (!hasEnterRight) {
					noChannel.setVisibility(View.VISIBLE);
					rightTipView.setVisibility(View.GONE);
					channelListView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.live_channelList:
			LogUtil.e(TAG, "live_channelList onItemSelected pos->" + position);
			// An out-of-range position keeps the previous curSelectedChannel, but the date request
			// below is still queued.
			if (!Tool.isListEmpty(curChannelInfoList, position)) {
				curSelectedChannel = curChannelInfoList.get(position);
				
			}
			// Debounced: rapid channel scrolling sends one date request, for the last channel.
			mHandler.removeMessages(REAL_GET_EPGDATE);
			mHandler.sendEmptyMessageDelayed(REAL_GET_EPGDATE, DELAY_TIME);

			break;
		case R.id.live_epgDateList:
			LogUtil.i(TAG, "onItemSelected epgDateList pos: " + position);
			// Positions outside epgDateList leave curDate and any queued fetch unchanged.
			if (!Tool.isListEmpty(epgDateList, position)) {
				curDate = epgDateList.get(position);
				// Debounced the same way as channel selection.
				mHandler.removeMessages(REAL_GET_EPGINFO);
				mHandler.sendEmptyMessageDelayed(REAL_GET_EPGINFO, DELAY_TIME);
				LogUtil.d(TAG, "selectDate: " +curDate.getEpgDate() + " dateNow: " + MujiTVApplication.dateNow);
				// Leaving today's date stops the 60 s refresh loop.
				if (!curDate.getEpgDate().equals(
						MujiTVApplication.dateNow)) {
					LogUtil.i(TAG, "not today and remove loop.");
					mHandler.removeMessages(REFRESH_TODAY_EPGINFO);
				}
			}else {
				LogUtil.i(TAG, "it is smaller.");
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Falls back to the first entry of groupInfoList while no group has been selected yet. It
	 * returns 0 when no list has entries or nothing is playing, and -1 when the channel is absent.
	 */
	private int getCurPlayChannelIndex() {
		// indexOf matches the playing channel by ChannelInfo.equals, e.g. it gives 3 when the
		// playing channel is fourth in the current group.
		int channelIndex = 0;
		if (!Tool.isListEmpty(curChannelInfoList)) {
			// The activity is asked each time, so the index follows channel switches made since
			// the dialog opened.
			ChannelInfo curPlayChannel = mContext.getCurPlayChannel();
			if (curPlayChannel != null) {
				channelIndex = curChannelInfoList.indexOf(curPlayChannel);
			}
		}else {
			if (!Tool.isListEmpty(groupInfoList)) {
				// This is the first filtered group, which is the one initView displays.
				ArrayList<ChannelInfo> collectList = groupInfoList.get(0)
						.getChannelList();
				ChannelInfo curPlayChannel = mContext.getCurPlayChannel();
				if (curPlayChannel != null && !Tool.isListEmpty(collectList)) {
					channelIndex = collectList.indexOf(curPlayChannel);
				}
			}
		}
		LogUtil.i(TAG, "curPlayChannelIndex->" + channelIndex);
		return channelIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
		case R.id.live_channelList:
			// The clicked row is marked as playing right away, before switchChannel runs.
			if (liveChannelAdapter != null) {
				liveChannelAdapter.setCurPos(pos);
				liveChannelAdapter.notifyDataSetChanged();
			}
			if (groupAdapter != null) {
				// Marks the group that now holds the playing channel, so the group list highlights
				// it.
				groupAdapter.setGroupIndex(curGroupIndex);
				groupAdapter.notifyDataSetChanged();
			}
			groupListView.setSelectPos(curGroupIndex);
			// pos indexes curChannelInfoList, which is the channel list of curGroupInfo.
			mContext.switchChannel(curGroupInfo, pos);
			break;
		case R.id.live_epgInfoList:
			if (Tool.isListEmpty(curEpgInfoList, pos)) {
				return;
			}
			NewEpgInfo epgInfo = curEpgInfoList.get(pos);
			// Only recorded programmes can be played back. Any other entry, or a null one, shows a
			// toast.
			if (epgInfo != null && epgInfo.isRecorded()) {
				Intent intent = new Intent();
				if (curSelectedChannel != null) {
					intent.putExtra("channelId", String.valueOf(curSelectedChannel.getChannelId()));
				}
				if (curDate != null) {
					intent.putExtra("epgDate", curDate.getEpgDate());
				}
				// The selected programme and its whole day list are handed over through
				// application fields; the channel id goes as a string extra.
				MujiTVApplication.newEpgInfo = epgInfo;
				MujiTVApplication.newEpgInfoList = curEpgInfoList;
				intent.setClass(mContext, PlayBackActivity.class);
				mContext.startActivity(intent);
			} else {
				ToastUtil.show(R.string.not_recorded);
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Created with no Looper argument, so it uses the looper of the thread that builds the dialog,
	 * and every message below runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG:
				// Dismisses only while the owning activity is still alive.
				if (!mContext.isDestroyed() && !mContext.isFinishing()) {
					dismiss();
				}else {
					LogUtil.i(TAG, "the activity has been destroyed.");
				}
				
				break;

			// Rebuilds the date column from epgDateList and then loads the programmes for the
			// chosen date.
			case SHOW_EPG_DATE:
				if (Tool.isListEmpty(epgDateList)) {
					return;
				}
				ArrayList<String> dateList = new ArrayList<String>();
				for (EpgDate date : epgDateList) {
					dateList.add(date.getEpgDate());
				}
				
				if (hasEnterRight) {
					epgDateListView.setVisibility(View.VISIBLE);
				}
				
				// For example, dates [D1, D2, D3] with today equal to D2 give index 1; without
				// today they give index 2.
				int index;
				// Today's date is preferred; otherwise the last date in the list is selected.
				if (dateList.contains(MujiTVApplication.dateNow)) {
					index = dateList.indexOf(MujiTVApplication.dateNow);
				} else {
					index = dateList.size() - 1;
				}
				LogUtil.i(TAG, "HomeEpgDateAdapter index==" + index);
				LiveEpgdateAdapter epgDateAdapter = new LiveEpgdateAdapter(
						mContext, dateList, index);
				epgDateListView.setAdapter(epgDateAdapter);
				epgDateListView.setSelectionFromTop(index, Tool.dip2px(mContext, 230));
				epgDateListView.setSelectPos(index, Tool.dip2px(mContext, 230));
				LogUtil.i(TAG, "dateList==========" + epgDateList);

				if (dateList.contains(MujiTVApplication.dateNow)) {
					// A new EpgDate is built for today instead of taking the list entry.
					curDate = new EpgDate(MujiTVApplication.dateNow);
					LogUtil.i(TAG, "contains today " + curDate + " data.");
				}else {
					curDate = epgDateList.get(epgDateList.size() - 1);
					LogUtil.i(TAG, "not contains today and get Latest date: " + curDate );
				}
				// Fetches programmes at once, without the selection delay.
				removeMessages(REAL_GET_EPGINFO);
				sendEmptyMessage(REAL_GET_EPGINFO);
				break;

			case REAL_GET_EPGDATE:
				LogUtil.e(TAG, "real get epgdate.");
				getEpgDateList();
				break;
				
			case REAL_GET_EPGINFO:
				LogUtil.i(TAG, "real get epgInfo.");
				// Skips the fetch while no date has been chosen.
				if (curDate != null) {
					getEpgTextByDate(curDate.getEpgDate());
				}
				break;
				
			case REFRESH_TODAY_EPGINFO:
				LogUtil.i(TAG, "real refresh today epgInfo");
				// Reached only through the 60 s messages that getEpgTextByDate and
				// refreshTodayEpgText post.
				refreshTodayEpgText();
				break;

			}
		}
	};
	
	@Override
	public void show() {
		// Null on the first show, because onCreate runs inside super.show and initView positions
		// the list there.
		if (channelListView != null) {
			int curPlayChannelIndex = getCurPlayChannelIndex();
			channelListView.setSelectPos(curPlayChannelIndex, Tool.dip2px(mContext, 230));
			channelListView.setSelectionFromTop(curPlayChannelIndex, Tool.dip2px(mContext, 230));
			// On every later show, focus starts on the channel list with the playing channel
			// selected.
			channelListView.requestFocus();
			if (liveChannelAdapter != null) {
				liveChannelAdapter.setCurPos(curPlayChannelIndex);
				liveChannelAdapter.notifyDataSetChanged();
			}
		}
		// Called last, so the list is repositioned before the dialog appears.
		super.show();
	}

	/**
	 * Shortens the first auto-dismiss to 3 s and lets the first group selection take focus; any
	 * key press restores the 10 s timer.
	 */
	public void firstIn() {
		isFirstIn = true;
		mHandler.removeMessages(DISMISS_DIALOG);
		// Replaces any pending dismiss message with a 3 s one.
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 3000);
	}
}
