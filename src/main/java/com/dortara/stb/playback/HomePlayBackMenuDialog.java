/*
 * Bottom menu over HomeActivity for catch-up playback: a tab bar switches between a program panel
 * (channel, date and program lists), a server row, a decode-mode row and a feedback row. The
 * constructor takes the starting channel and date from the activity, and onCreate sizes the
 * window, builds the lists and then the tabs. Moving through channels or dates updates channelId
 * or curEpgDate. After a 500 ms debounce in mHandler, getDataByDate loads the programs from the
 * shared playBackMap cache or the server and redraws the list. Any key restarts a 5000 ms
 * auto-hide, and clicks write state back into the activity before it plays.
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
import com.dortara.stb.home.HomeActivity;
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
 * 回看menu
 */
public class HomePlayBackMenuDialog extends Dialog {

	private static final String TAG = "HomePlayBackMenuDialog";

	/**
	 * Message codes for mHandler: REAL_REQUEST runs the debounced program fetch and DISMISS_DIALOG
	 * runs the auto-hide.
	 */
	private static final int REAL_REQUEST = 0;
	private static final int DISMISS_DIALOG = 1;
	// 滑动控件的时候延迟去请数据的时间
	private static final int DELAY_TIME = 500;
	// dialog消失的时间
	private static final int DISMISS_DELAY_TIME = 5000;

	/**
	 * Bottom tab bar and the rows of the server, decode and feedback panels, looked up in initView
	 * after the content view is set.
	 */
	private LinearLayout pb_menu_bottom;
	private LinearLayout pb_server_LinearLayout;
	private LinearLayout pb_decode_LinearLayout;
	private LinearLayout pb_feedback_LinearLayout;

	/**
	 * Both stay null when playBackDateList is empty, because initPBView returns before finding
	 * them. showPlayBackList checks for that.
	 */
	private MyListView3 playBackDateListView;
	private MyListView3 playBackListView;

	/**
	 * Every key press calls this to restart the 5000 ms auto-hide timer. Removing first keeps only
	 * one pending dismiss.
	 */
	public void delayDismissMenu() {
		mHandler.removeMessages(DISMISS_DIALOG);
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);
	}

	/**
	 * The Handler binds to the Looper of the thread that constructs the dialog, so the fetch and
	 * the dismiss run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REAL_REQUEST:
				LogUtil.e(TAG, "do real request, date: " + curEpgDate + " channelId: " + channelId);
				// The request uses the channel and date held when the delay ends, not those of the
				// selection that scheduled it.
				getDataByDate(channelId, curEpgDate);
				break;
			case DISMISS_DIALOG:
				// Skips the dismiss when the host activity is already finishing, so the dialog is
				// not dismissed against a window that is going away.
				if(!mContext.isFinishing()){
					dismiss();
				}else {
					LogUtil.i(TAG, "the activity has been destroyed.");
				}
				break;
			}
		}
	};

	/**
	 * 初始化底部标签的颜色
	 */
	private void initBottomColor() {
		// Resets every tab's text to white. Each tab is a vodplay_bottom_item holding a
		// parent_item TextView, so the cast holds for the views built by initBottom.
		if (pb_menu_bottom != null) {
			int childCount = pb_menu_bottom.getChildCount();
			if (childCount > 0) {
				for (int i = 0; i < pb_menu_bottom.getChildCount(); i++) {
					View child = pb_menu_bottom.getChildAt(i);
					if (child != null) {
						TextView text = (TextView) child.findViewById(R.id.parent_item);
						text.setTextColor(Tool.getColor(R.color.white));
					}
				}
			}
		}
	}

	/**
	 * 填充底部的标签
	 */
	private void initBottom() {
		// Clearing first means that building the tabs again replaces them instead of appending a
		// second set.
		pb_menu_bottom.removeAllViews();
		// One tab per entry in the pb_bottom array. Its position is stored as the tag and drives
		// setSelection.
		final String[] array = mContext.getResources().getStringArray(R.array.pb_bottom);
		for (int i = 0; i < array.length; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.vodplay_bottom_item, null);
			final TextView text = (TextView) view.findViewById(R.id.parent_item);
			text.setText(array[i]);
			// The tag holds the tab's position: 0 opens the program panel, 1 the server row, 2
			// decode and 3 feedback. The edge checks compare it with 0 and array.length - 1.
			text.setTag(i);
			text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Resets every tab to white, shows the panel for the focused tab, then
						// marks that tab red.
						initBottomColor();
						Integer pos = (Integer) text.getTag();
						setSelection(pos);
						text.setTextColor(Tool.getColor(R.color.red));
					}
				}
			});
			text.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Any key on a tab, including key-up, pushes back the auto-hide.
					delayDismissMenu();
					// Right on the last tab and left on the first are consumed, so focus cannot
					// wander out of the tab bar.
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && (event.getAction() == KeyEvent.ACTION_DOWN)
							&& (int) text.getTag() == array.length - 1) {
						LogUtil.e(TAG, "the last one.");
						return true;
					}
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && (event.getAction() == KeyEvent.ACTION_DOWN)
							&& (int) text.getTag() == 0) {
						LogUtil.e(TAG, "the first one.");
						return true;
					}
					return false;
				}
			});
			if (i == 0) {
				// Only the first tab asks for focus. When it gains focus, its focus listener opens
				// panel 0 and turns the tab red.
				text.requestFocus();
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 20 pixel gap between tabs. Every row built in this class uses the same spacing.
			params.rightMargin = 20;
			pb_menu_bottom.addView(view, params);
		}
		// Starts the auto-hide once the tabs are built, so the menu closes after 5000 ms even if
		// no key is pressed.
		delayDismissMenu();
	}

	private void setSelection(Integer pos) {
		// hideAll runs first, so at most one panel is visible at a time.
		hideAll();
		// Tab positions 0 to 3 open the list, server, decode and feedback panels. Any other
		// position leaves all panels hidden.
		switch (pos) {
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

	@SuppressWarnings("deprecation")
	private void drawServer() {
		// The server choices come from the activity's current program, which also holds the URL
		// now playing.
		final NewEpgInfo info = mContext.curNewEpgInfo;
		// With no current program the server panel stays hidden after hideAll.
		if (info == null) {
			LogUtil.e(TAG, "drawServer is null.");
			return;
		}
		findViewById(R.id.pb_menu_content1).setVisibility(View.VISIBLE);
		// The row is rebuilt on every visit to the tab, so the red mark follows the current play
		// URL.
		pb_server_LinearLayout.removeAllViews();
		final ArrayList<ServerBean> serverList = info.getServerList();
		for (int i = 0; i < serverList.size(); i++) {
			final ServerBean bean = serverList.get(i);
			View child = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
			TextView tex = (TextView) child.findViewById(R.id.parent_item);
			// Position tag for the left and right edge checks below. For example, with three
			// servers, right is consumed on tag 2.
			tex.setTag(i);
			// The server whose play URL matches the current one is shown in red.
			if (info.getCurPlayUrl() != null && info.getCurPlayUrl().equals(bean.getPlayUrl())) {
				tex.setTextColor(Color.RED);
			} else {
				tex.setTextColor(Color.WHITE);
			}
			tex.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					delayDismissMenu();
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							if ((int) v.getTag() == serverList.size() - 1) {
								LogUtil.e(TAG, "eat when the last one to right");
								return true;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							if ((int) v.getTag() == 0) {
								LogUtil.e(TAG, "eat when the first one to left");
								return true;
							}
							break;
						// Down from a server entry returns focus to its tab, position 1. The
						// decode and feedback rows do the same with tabs 2 and 3.
						case KeyEvent.KEYCODE_DPAD_DOWN:
							focus2Child(1);
							return true;
						}
					}
					return false;
				}
			});
			tex.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the chosen server in memory and preferences, switches the play URL
					// and restarts playback while the menu stays open.
					MujiTVApplication.pb_serverCode = bean.getServerCode();
					// The server code is saved under the "pb" key.
					Tool.saveServer(mContext, "pb", bean.getServerCode());
					info.setCurPlayUrl(bean.getPlayUrl());
					LogUtil.i("hello", "it is PlayBackActivity.");
					// playVod is called with the menu still showing. Only a program click in the
					// list dismisses the menu first.
					mContext.playVod();
				}
			});

			tex.setText(bean.getServerName());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			pb_server_LinearLayout.addView(child, params);
		}
	}

	@SuppressWarnings("deprecation")
	private void drawDecode() {
		findViewById(R.id.pb_menu_content2).setVisibility(View.VISIBLE);

		int pos = 0;
		// The list order fixes the positions: 0 hard, 1 soft, 2 exo.
		final ArrayList<String> decodeStrList = new ArrayList<String>();
		decodeStrList.add(mContext.getString(R.string.setting_decode_hard));
		decodeStrList.add(mContext.getString(R.string.setting_decode_soft));
		decodeStrList.add(mContext.getString(R.string.setting_decode_exo));
		// Mode 3 highlights position 0 and mode 2 highlights position 1. Any other value,
		// including 1, highlights the third entry.
		switch (Constants.DECODE_MODE) {
		case 3:
			pos = 0;
			break;
		case 2:
			pos = 1;
			break;
		default:
			pos = 2;
			break;
		}

		// Cleared each time so the redraw after a click replaces the row.
		pb_decode_LinearLayout.removeAllViews();
		for (int i = 0; i < decodeStrList.size(); i++) {
			View child = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
			TextView tex = (TextView) child.findViewById(R.id.parent_item);
			if (i == pos) {
				tex.setTextColor(Color.RED);
			} else {
				tex.setTextColor(Color.WHITE);
			}
			tex.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					delayDismissMenu();
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							if ((int) v.getTag() == decodeStrList.size() - 1) {
								LogUtil.e(TAG, "eat when the last one to right");
								return true;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							if ((int) v.getTag() == 0) {
								LogUtil.e(TAG, "eat when the first one to left");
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
			// The tag is set after the key listener is attached. This works because the listener
			// reads it only when a key arrives.
			tex.setTag(i);
			tex.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Maps the tapped position back to the stored mode, the inverse of the switch
					// above: position 0 gives 3 (hard), 1 gives 2 (soft), 2 gives 1 (exo).
					Constants.DECODE_MODE = 3 - (int) v.getTag();
					// Redraws the row so the red highlight moves to the chosen entry. drawDecode
					// clears the old children first, so this does not add duplicate rows.
					drawDecode();
					// 保存选择的播放器
					SharedPreferences.Editor editor = mContext.getSharedPreferences(Constants.SETTING_CONFIG,
							Context.MODE_PRIVATE).edit();
					// The choice is persisted before the player is switched.
					editor.putInt("DECODE_MODE", Constants.DECODE_MODE);
					editor.commit();
					// Switches the activity's player to match the mode just stored: 3 hard, 2
					// soft, anything else exo.
					switch (Constants.DECODE_MODE) {
					case 3:
						mContext.switch2Hard();
						break;
					case 2:
						mContext.switch2Soft();
						break;
					default:
						mContext.switch2Exo();
						break;
					}
				}
			});
			tex.setText(decodeStrList.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			pb_decode_LinearLayout.addView(child, params);
		}
	}

	/**
	 * Moves focus to the bottom tab at index, and does nothing for an index beyond the tab count.
	 * Focusing a tab fires its focus listener, which opens that tab's panel.
	 */
	private void focus2Child(int index){
		if (pb_menu_bottom != null && pb_menu_bottom.getChildCount() > index) {
			View child = pb_menu_bottom.getChildAt(index);
			if (child != null) {
				child.requestFocus();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void drawFeedback() {
		findViewById(R.id.pb_menu_content3).setVisibility(View.VISIBLE);
		int childCount = pb_feedback_LinearLayout.getChildCount();
		LogUtil.i(TAG, "pb_feedback_LinearLayout size->" + childCount);
		// Feedback rows are built only once. Later visits reuse them, and an empty problem list
		// leaves the panel empty until a later visit finds items.
		if (childCount > 0) {
			LogUtil.i(TAG, "feedback has drawed.");
			return;
		}
		// The problem list is read from the application at the first draw.
		final ArrayList<ProblemItem> problemList = MujiTVApplication.problemList;
		if (!Tool.isListEmpty(problemList)) {
			pb_feedback_LinearLayout.removeAllViews();
			for (int i = 0; i < problemList.size(); i++) {
				final ProblemItem problemItem = problemList.get(i);
				View child = LayoutInflater.from(mContext).inflate(R.layout.pb_fragment_hori_item, null);
				TextView tex = (TextView) child.findViewById(R.id.parent_item);
				// Only down is handled here. Unlike the server and decode rows, left and right at
				// the ends are not consumed.
				tex.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						delayDismissMenu();
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (event.getAction() == KeyEvent.ACTION_DOWN)) {
							focus2Child(3);
							return true;
						}
						return false;
					}
				});
				tex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the problem id, with the fixed source "playback", to the
						// activity's feedback method.
						mContext.feedback(problemItem.getProblemId(), "playback");
					}
				});
				tex.setTag(i);

				tex.setText(problemItem.getProblemTitle());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 20;
				pb_feedback_LinearLayout.addView(child, params);
			}

		}

	}

	/**
	 * Hides all four panels. Panel 0 is shown again by showPlayBackList, and panels 1 to 3 by
	 * their draw methods.
	 */
	private void hideAll() {
		findViewById(R.id.pb_menu_content0).setVisibility(View.GONE);
		findViewById(R.id.pb_menu_content1).setVisibility(View.GONE);
		findViewById(R.id.pb_menu_content2).setVisibility(View.GONE);
		findViewById(R.id.pb_menu_content3).setVisibility(View.GONE);
	}

	/**
	 * Host activity, used as the context and as the holder of shared playback state:
	 * curNewEpgInfo, playBackChannelId, contract, playVod and the decoder switch methods.
	 */
	private HomeActivity mContext;

	/**
	 * Program list now displayed. getDataByDate replaces it, and it is handed to the activity when
	 * a recorded program is clicked.
	 */
	private ArrayList<NewEpgInfo> newEpgInfoList;
	// 当前显示epg节目单的date，对应播放时间选中的date
	private String curEpgDate;
	// 当前显示的节目单的频道id
	private String channelId;
	// The channel of newEpgInfoList, the programme list shown.
	private String listChannelId;

	/**
	 * Requires the activity's curNewEpgInfo to be set, since its date is read here. Example: with
	 * playBackChannelId empty and getChannelId returning 12, both the activity field and channelId
	 * become "12".
	 */
	public HomePlayBackMenuDialog(final HomeActivity context, ArrayList<NewEpgInfo> epgInfoList) {
		super(context, R.style.selectorDialog);
		this.mContext = context;
		
		this.newEpgInfoList = epgInfoList;
		// 当前epg播放时间
		curEpgDate = context.curNewEpgInfo.getEpgDate();
		// With no stored playback channel, the live channel id is used and written back to the
		// activity for later menus.
		if (TextUtils.isEmpty(mContext.playBackChannelId)) {
			mContext.playBackChannelId = String.valueOf(mContext.getChannelId());
			channelId = mContext.playBackChannelId;
		} else {
			channelId = mContext.playBackChannelId;
		}
		// The list passed in is taken to belong to the starting channel, so the shown channel
		// starts equal to the selected one.
		listChannelId = channelId;
		LogUtil.i("0715", "curEpgDate->" + curEpgDate + " channelId->" + channelId + " playBackChannelId->"
				+ mContext.playBackChannelId);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set first, because initView and the panel methods find their
		// views in it.
		setContentView(R.layout.playback_menu_layout);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dialog spans the full device width and sits at the bottom of the screen.
		lp.width = MujiTVApplication.deviceSize.deviceWidth;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
		// The attributes are written back so the width and the bottom gravity take effect.
		getWindow().setAttributes(lp);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Drops any debounced request so nothing is fetched after the menu closes. The
				// pending auto-hide message is left in place.
				if (null != mHandler) {
					mHandler.removeMessages(REAL_REQUEST);
				}
			}
		});
		initView();
	}

	private void initView() {
		pb_menu_bottom = (LinearLayout) findViewById(R.id.pb_menu_bottom);
		pb_server_LinearLayout = (LinearLayout) findViewById(R.id.pb_server_LinearLayout);
		pb_decode_LinearLayout = (LinearLayout) findViewById(R.id.pb_decode_LinearLayout);
		pb_feedback_LinearLayout = (LinearLayout) findViewById(R.id.pb_feedback_LinearLayout);
		// initPBView runs before initBottom: focusing tab 0 leads to showPlayBackList, which needs
		// playBackListView to be found already.
		initPBView();
		initBottom();
	}

	private void initPBView() {
		// With no playback dates, none of the channel, date or program lists are set up.
		if (Tool.isListEmpty(MujiTVApplication.playBackDateList)) {
			LogUtil.e(TAG, "playBackDateList is empty.");
			return;
		}
		MyListView3 playBackChannelList = (MyListView3) findViewById(R.id.playBack_allChannelList);
		if (!Tool.isListEmpty(MujiTVApplication.usedAllChannelList)) {
			playBackChannelList.setVisibility(View.VISIBLE);
			PlayBackChannelAdapter playBackChannelAdapter = new PlayBackChannelAdapter(mContext,
					MujiTVApplication.usedAllChannelList);
			ChannelInfo info = new ChannelInfo();
			info.setChannelId(Tool.string2Int(channelId));
			// Passes a probe object carrying only the channel id to indexOf. The result is -1 when
			// no list entry equals it.
			int channelIndex = MujiTVApplication.usedAllChannelList.indexOf(info);
			LogUtil.i(TAG, "channel index: " + channelIndex);
			// The same index drives the adapter's highlight, the list's selected position and its
			// scroll. It is -1 when the channel is not in the list.
			playBackChannelAdapter.setCurIndex(channelIndex);
			playBackChannelList.setAdapter(playBackChannelAdapter);
			playBackChannelList.setSelectPos(channelIndex);
			playBackChannelList.setSelection(channelIndex);
			playBackChannelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
					delayDismissMenu();
					LogUtil.i(TAG, "playBackChannelList onItemSelected pos: " + position);
					if (!Tool.isListEmpty(MujiTVApplication.usedAllChannelList, position)) {
						ChannelInfo channelInfo = MujiTVApplication.usedAllChannelList.get(position);
						if (channelInfo != null) {
							// Only channelId changes here. curEpgDate keeps its value, so the
							// fetch pairs the new channel with the last chosen date.
							channelId = "" + channelInfo.getChannelId();
							// Debounce: each selection cancels the pending request and schedules a
							// new one 500 ms later. Scrolling through channels fetches only where
							// the cursor rests. The handler reads channelId when it fires.
							mHandler.removeMessages(REAL_REQUEST);
							mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			playBackChannelList.setVisibility(View.GONE);
			// The toast only reports the missing channel list. The date and program lists are
			// still set up below.
			ToastUtil.show("allChannelList is null");
		}
		playBackDateListView = (MyListView3) findViewById(R.id.playBack_epgDateList);
		PlayBackEpgDateAdapter dateAdapter = new PlayBackEpgDateAdapter(mContext, MujiTVApplication.playBackDateList);
		// The result is -1 when the current program's date is not among the playback dates.
		final int index = MujiTVApplication.playBackDateList.indexOf(curEpgDate);
		LogUtil.i(TAG, "cur playBackDate index: " + index);
		dateAdapter.setCurIndex(index);
		playBackDateListView.setAdapter(dateAdapter);
		playBackDateListView.setSelectPos(index);
		// Waits 200 ms so the list has had time to lay out. If no child exists at that index yet,
		// it falls back to a plain setSelection.
		playBackDateListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View view = playBackDateListView.getChildAt(index);
				if(view != null){
					LogUtil.i(TAG, "view!=null and setSelectionFromTop.");
					playBackDateListView.setSelectionFromTop(index, view.getTop());
				}else {
					LogUtil.i(TAG, "view is null.");
					playBackDateListView.setSelection(index);
				}
			}
		}, 200);
		playBackDateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
				if (!Tool.isListEmpty(MujiTVApplication.playBackDateList, position)) {
					curEpgDate = MujiTVApplication.playBackDateList.get(position);
					// Same debounce for dates. The request uses whatever curEpgDate holds when the
					// 500 ms elapse.
					mHandler.removeMessages(REAL_REQUEST);
					mHandler.sendEmptyMessageDelayed(REAL_REQUEST, DELAY_TIME);
					// Remembers the selected date position for the down-key handler below.
					playBackDateListView.setTag(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		/**
		 * 焦点在epgDateList最后一项上按向下直接到底部menu
		 */
		playBackDateListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key in the date list pushes back the auto-hide.
				delayDismissMenu();
				if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (event.getAction() == KeyEvent.ACTION_DOWN)){
					// The tag is the last position reported by onItemSelected above.
					int curPos = (int) playBackDateListView.getTag();
					LogUtil.i("0723", "epgDateList curPos->" + curPos);
					// Pressing down on the last date moves focus to the first bottom tab instead
					// of leaving it to the list.
					if(curPos == MujiTVApplication.playBackDateList.size() - 1){
						LogUtil.i("0723", "epgDateList the last one");
						focus2Child(0);
						return true;
					}
				}
				return false;
			}
		});
		// Its adapter is set only by showPlayBackList, so this list stays empty until panel 0 is
		// shown.
		playBackListView = (MyListView3) findViewById(R.id.playBack_epgInfoList);
		playBackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Tool.isListEmpty(newEpgInfoList, position)) {
					final NewEpgInfo epgInfo = newEpgInfoList.get(position);
					// Only recorded programs play. The menu closes and the chosen program, channel
					// and list are handed to the activity before playback starts.
					if (epgInfo != null && epgInfo.isRecorded()) {
						dismiss();
						mContext.curNewEpgInfo = epgInfo;
						// listChannelId is used, not channelId. channelId may already point at a
						// channel whose list has not arrived, while this list belongs to
						// listChannelId.
						mContext.playBackChannelId = listChannelId;
						mContext.setNewEpgInfoList(newEpgInfoList);
						mContext.playVod();
					} else {
						ToastUtil.show(R.string.not_recorded);
					}
				}
			}
		});
		playBackListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
				// Stores the selected program position for the down-key check in showPlayBackList.
				playBackListView.setTag(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Loads the programs of one channel and date. Both are passed in rather than read from the
	 * fields, so the reply can be compared with the selection that is current when it arrives.
	 */
	private void getDataByDate(final String tmpChannelId, final String tmpEpgDate) {
		// Without a contract token no request is made and the program list keeps its previous
		// contents.
		if (mContext.contract == null || TextUtils.isEmpty(mContext.contract.getToken())) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		// do not exists
		if (!MujiTVApplication.playBackMap.containsKey(tmpChannelId + "_" + tmpEpgDate)) {
			RequestParams params = new RequestParams();
			params.put("channel_id", tmpChannelId);
			params.put("date", tmpEpgDate);
			params.put("token", mContext.contract.getToken());
			// A GET with the channel, the date and the contract token. The reply arrives later,
			// after this method has returned.
			HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params, new MyHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, final String result) {
					// The HTTP callback may not run on the main thread. Parsing and view updates
					// are posted to the UI thread.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.i(TAG, "getDataByDate onSuccess");
							if (!TextUtils.isEmpty(result)) {
								// Parsed with the requested date, not the one current when the
								// reply arrives.
								ArrayList<NewEpgInfo> list = JsonUtil.newEpgInfoList2Model(tmpEpgDate, result);
								// Empty results are never cached, so selecting the same channel
								// and date again sends a new request.
								if (!Tool.isListEmpty(list)) {
									LogUtil.i(TAG, "put data key: " + tmpChannelId + "_" + tmpEpgDate);
									MujiTVApplication.playBackMap.put(tmpChannelId + "_" + tmpEpgDate, list);
									// 显示此次回去到的数据. A late reply for an earlier selection is only
									// cached, neither kept nor shown.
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
						}
					});
				}

				// A failed request leaves the cache and the display unchanged, so reselecting the
				// same channel and date retries it.
				@Override
				public void onFailure(Throwable error, String content) {
				}
			});
		} else {
			// Cache hit: the list and its channel are set and drawn at once, with no network call.
			newEpgInfoList = MujiTVApplication.playBackMap.get(tmpChannelId + "_" + tmpEpgDate);
			listChannelId = tmpChannelId;
			LogUtil.i(TAG, "exists " + tmpEpgDate + " local PlayBackInfo tmpChannelId: " + tmpChannelId);
			showPlayBackList();
		}
	}

	private void showPlayBackList() {
		// Without playback dates initPBView set up no list, so there is none to show.
		if (playBackListView == null) {
			return;
		}
		// Shows panel 0 even when the list is empty.
		findViewById(R.id.pb_menu_content0).setVisibility(View.VISIBLE);
		playBackListView.setVisibility(View.VISIBLE);
		// A new adapter is built on each call, over whatever newEpgInfoList holds now.
		PlayBackInfoAdapter playBackAdapter = new PlayBackInfoAdapter(mContext, newEpgInfoList, false);
		// Highlights the program currently playing if it belongs to this list, otherwise -1.
		int curIndex = newEpgInfoList.indexOf(mContext.curNewEpgInfo);
		LogUtil.i(TAG, "showPlayBackList curIndex: " + curIndex);
		playBackAdapter.setCurIndex(curIndex);
		playBackListView.setAdapter(playBackAdapter);
		playBackListView.setSelectPos(curIndex);
		playBackListView.setSelection(curIndex);
		/**
		 * 焦点在epgList最后一项上按向下直接到底部menu
		 */
		playBackListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key in the program list pushes back the auto-hide.
				delayDismissMenu();
				if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (event.getAction() == KeyEvent.ACTION_DOWN)){
					// The tag is the last position reported by the program list's item-selected
					// listener.
					int curPos = (int) playBackListView.getTag();
					LogUtil.i("0723", "epgInfoList curPos->" + curPos);
					// Pressing down on the last program jumps to the first bottom tab, the same as
					// the date list.
					if(curPos == newEpgInfoList.size() - 1){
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
