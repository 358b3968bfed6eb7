/*
 * Shows a timeshift menu at the bottom of the HomeActivity screen with a row of tab labels;
 * focusing a label hides all four content panels and shows one: programme guide by date, stream
 * server, decoder, or feedback. One Handler carries two messages: an idle dismiss that every key
 * press pushes back by five seconds, and a 500 ms debounced programme-guide request fired when
 * date focus changes. Programme lists come over HTTP per channel and date and are cached in a map
 * for the dialog's lifetime; a response is drawn only if its date is still the selected one. Two
 * date strings are tracked, the one browsed and the one actually playing, and on dismiss the
 * playing date is written back to the activity so a dialog built later opens on it.
 */
package com.dortara.stb.home.timeshift;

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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.model.ChannelPlayInfo;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.EpgDate;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.model.TSServerBean;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.CustomScrollView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TSMenuDialog extends Dialog {

	private static final String TAG = "TSMenuDialog";
	private HomeActivity mActivity;
	/**
	 * Handler message codes; DISMISS_DELAY_TIME is the idle period after which the menu closes
	 * itself.
	 */
	private static final int DISMISS_DIALOG = 0;
	private static final int REAL_REQUEST_EPGINFO = 1;
	private static final int DISMISS_DELAY_TIME = 5 * 1000; // 5s
	
	private static final int DISMISS_REQUEST = 500;//500ms
	private LinearLayout ts_menu_bottom;
	private LinearLayout ts_server_LinearLayout;
    private LinearLayout ts_decode_LinearLayout;
    private LinearLayout ts_feedback_LinearLayout;
    private TextView reverseStatus;
    
	//tab1
	private CustomScrollView2 ts_epgdate_scrollview;
	private LinearLayout dateLinearLayout;
	
	/**
	 * Held by reference, so the in-place reversal done by drawEpgDateView also reorders the list
	 * the caller passed in.
	 */
	private ArrayList<EpgDate> epgDateList;
	/**
	 * Date whose row last took focus and whose programmes are requested; it can differ from
	 * curPlayEpgDateStr while the user browses dates without clicking a programme.
	 */
	private String curSelectEpgDateStr;
	private String curPlayEpgDateStr;
	/**
	 * false means rows are shown with descending epgId, true with ascending; the reverse button
	 * flips it.
	 */
	private boolean isAsc = false;
	private CustomScrollView2 ts_epgdInf_scrollview;
	
	private LinearLayout epgContentLinearLayout;
	/**
	 * Keyed by channel id, "_" and the date, so channel 12 gives keys starting "12_"; entries are
	 * only added, never removed.
	 */
	private HashMap<String,ArrayList<NewEpgInfo>> epgInfoListMap = new HashMap<String,ArrayList<NewEpgInfo>>();
	private ArrayList<NewEpgInfo> curEpgInfoList;
	
	/**
	 * Position of the playing date's row in the current order, used to scroll the date strip to
	 * it; it keeps its old value when no row matches.
	 */
	private int curEpgdateIndex = 0;
	
	/**
	 * Created without an explicit Looper, so messages run on the looper of the thread that builds
	 * the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG:
				// Dismiss is skipped once the activity is finishing, leaving the window's teardown
				// to the activity.
				if (!TSMenuDialog.this.mActivity.isFinishing()) {
					TSMenuDialog.this.dismiss();
				} else {
					LogUtil.i(TAG, "the activity has been destroyed.");
				}
				break;
				//实际上发送的请求
			case REAL_REQUEST_EPGINFO:
				// The date is read when the message fires, not when it was posted, so only the
				// last focused date is fetched; this case falls into default, which only breaks.
				LogUtil.e(TAG, "REAL_REQUEST_EPGINFO " + curSelectEpgDateStr);
				getEpgTextByDate(curSelectEpgDateStr);
			default:
				break;
			}
		};
	};
	private ChannelPlayInfo curPlayInfo;

	/**
	 * Both date fields start from the activity's saved timeshift date, or from the application's
	 * current date when that is empty.
	 */
	public TSMenuDialog(HomeActivity mActivity,ArrayList<EpgDate> epgDateList,ChannelPlayInfo curPlayInfo) {
		super(mActivity, R.style.selectorDialog);
		this.mActivity = mActivity;
		this.epgDateList = epgDateList;
		LogUtil.e(TAG, "curTSEpgDate->" + this.mActivity.curTSEpgDate);
		if (TextUtils.isEmpty(this.mActivity.curTSEpgDate)) {
			this.curSelectEpgDateStr = MujiTVApplication.dateNow;
			this.curPlayEpgDateStr   = MujiTVApplication.dateNow;
		}else{
			this.curSelectEpgDateStr = this.mActivity.curTSEpgDate;
			this.curPlayEpgDateStr   = this.mActivity.curTSEpgDate;
		}
		
		this.curPlayInfo = curPlayInfo;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ts_menu_layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Full device width, anchored to the bottom edge of the screen.
		params.width = MujiTVApplication.deviceSize.deviceWidth;
		params.gravity = Gravity.BOTTOM;
		getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
		getWindow().setAttributes(params);
		
		initView();
		
        this.mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);
		// Returns false so the key still reaches the focused view; the listener only restarts the
		// idle timer.
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				delayDismissMenu();
				return false;
			}
		});
        
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Saves the playing date, not the browsed one, so a date the user only looked at
				// is not remembered.
				TSMenuDialog.this.mActivity.curTSEpgDate = TSMenuDialog.this.curPlayEpgDateStr;
				LogUtil.i(TAG, "TSMenuDialog dismiss->" +  TSMenuDialog.this.mActivity.curTSEpgDate);
				// Clears both pending messages so a queued guide request or dismiss cannot run
				// after the dialog is gone.
				mHandler.removeMessages(DISMISS_DIALOG);
				mHandler.removeMessages(REAL_REQUEST_EPGINFO);
				
			}
		});
	}
	
	
	
	/**
	 * Removing before resending keeps a single dismiss timer running; every key listener in the
	 * dialog calls this, so five seconds without a key press closes the menu.
	 */
	public void delayDismissMenu() {
		this.mHandler.removeMessages(DISMISS_DIALOG);
		this.mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,
				DISMISS_DELAY_TIME);
	}
	

	private void initView() {
		this.ts_menu_bottom = (LinearLayout) findViewById(R.id.ts_menu_bottom);
		this.ts_server_LinearLayout = (LinearLayout) findViewById(R.id.ts_server_LinearLayout);
		this.ts_decode_LinearLayout = (LinearLayout) findViewById(R.id.ts_decode_LinearLayout);
		this.ts_feedback_LinearLayout = (LinearLayout) findViewById(R.id.ts_feedback_LinearLayout);
		this.reverseStatus = (TextView) findViewById(R.id.reverseStatus_id);
		this.reverseStatus.setText(R.string.timeshift_to_desc);
		// Left is consumed on the reverse button so focus cannot leave it in that direction; other
		// keys pass on.
		this.reverseStatus.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				delayDismissMenu();
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}else{
					return false;
				}
			}
		});
		this.reverseStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the wanted order and redraws the date strip, which reverses the list only
				// when its present order disagrees.
				isAsc = !isAsc;
				drawEpgDateView();
			}
		});
		
		this.ts_epgdate_scrollview = (CustomScrollView2) findViewById(R.id.ts_epgdate_scrollview);
		this.dateLinearLayout = (LinearLayout) findViewById(R.id.ts_epgdate);
		this.ts_epgdInf_scrollview = (CustomScrollView2) findViewById(R.id.ts_epgdInf_scrollview);
		this.epgContentLinearLayout = (LinearLayout) findViewById(R.id.ts_epgdInfo);
		this.initBottom();
	}
	
    /**
     * 将所有bottom的颜色全部变为白色的
     */
	private void initBottomColor(){
		if (ts_menu_bottom != null && ts_menu_bottom.getChildCount() > 0) {
			for (int i = 0; i < ts_menu_bottom.getChildCount(); i++) {
				View root = ts_menu_bottom.getChildAt(i);
				if (root != null) {
					TextView parent_item = (TextView) root.findViewById(R.id.parent_item);
					parent_item.setTextColor(Tool.getColor(R.color.white));
				}
			}
		}
	}
	
	/**
	 * 将所有的日期变为白色，方便逻辑设置
	 */
	private void initEpgDateColor(){
		if (dateLinearLayout != null && dateLinearLayout.getChildCount() > 0) {
			for (int i = 0; i < dateLinearLayout.getChildCount(); i++) {
				View root = dateLinearLayout.getChildAt(i);
				if (root != null) {
					TextView epgdate_text = (TextView) root.findViewById(R.id.epgdate_text);
					epgdate_text.setTextColor(Tool.getColor(R.color.white));
				}
			}
		}
	}
    
    private void initBottom() {
		ts_menu_bottom.removeAllViews();
		// Labels come from the ts_bottom string array; each label's index tag picks the panel in
		// setSelection, so only indices 0 to 3 show anything.
		final String[] array = mActivity.getResources().getStringArray(R.array.ts_bottom);
		for (int i = 0; i < array.length; i++) {
			View root = LayoutInflater.from(mActivity).inflate(R.layout.vodplay_bottom_item, null);
			final TextView text = (TextView) root.findViewById(R.id.parent_item);
			text.setText(array[i]);
			text.setTag(i);

			text.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus, not click, switches panels, so moving along the tab row changes the
					// content immediately.
					if (hasFocus) {
						initBottomColor();
						Integer pos = (Integer)text.getTag();
						setSelection(pos);
						text.setTextColor(Tool.getColor(R.color.red));
					}
				}
			});
			text.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					delayDismissMenu();
					// Right on the last label and left on the first are consumed so focus stays
					// inside the row; with four labels, tag 3 blocks right and tag 0 blocks left.
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN &&
					(Integer)text.getTag() == array.length - 1) {
						LogUtil.e(TAG, "the last one.");
						return true;
					}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN &&
							(Integer)text.getTag() == 0){
						LogUtil.e(TAG, "the first one.");
						return true;
					}
					return false;
				}
			});
			if (i == 0) {
				text.requestFocus();
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 20;
			ts_menu_bottom.addView(root, lp);
		}
		delayDismissMenu();
	}

	/**
	 * Panels are hidden rather than cleared, so the guide and feedback panels keep their rows
	 * between visits while server and decoder rows are rebuilt on every visit.
	 */
	private void setSelection(int pos){
		hideAll();
		switch (pos) {
		case 0:
			showEpgInfo();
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

		default:
			break;
		}
	}
	
	/**
	 * Only the first visit, when the date strip has no rows, draws the dates and fetches the
	 * playing date's programmes; later visits reuse what is drawn.
	 */
	private void showEpgInfo() {
		findViewById(R.id.ts_menu_content0).setVisibility(View.VISIBLE);
		int count = dateLinearLayout.getChildCount();
		LogUtil.e(TAG, "dateLinearLayout size->" + count);
		if (count == 0) {
			drawEpgDateView();
			getEpgTextByDate(curPlayEpgDateStr);
		}
	}

	/**
	 * Detects the current order from the first two epgIds only and reverses the whole list when it
	 * disagrees with isAsc; for ids 10 then 11 with isAsc false it becomes 11 then 10. A
	 * single-item list is left as is.
	 */
	private void drawEpgDateView(){
		dateLinearLayout.removeAllViews();
		if (!Tool.isListEmpty(epgDateList)) {
			if (epgDateList.size() > 1) {
				EpgDate date0 = epgDateList.get(0);
				EpgDate date1 = epgDateList.get(1);
				if (date0 != null && date1 != null) {
					if (date0.getEpgId() < date1.getEpgId()) {
						//说明现在是正序
						if (!isAsc) {
							//需要逆序
							Collections.reverse(epgDateList);
						}
					}else{
						//说明现在是逆序
						if (isAsc) {
							//需要正序
							Collections.reverse(epgDateList);
						}
					}
				}
			}
			
			LogUtil.i(TAG, "drawEpgDateView->" + epgDateList);
            if (!isAsc) {
				reverseStatus.setText(R.string.timeshift_to_desc);
			}else{
				reverseStatus.setText(R.string.timeshift_to_asc);
			}
			// The index tag is the row's position in the possibly reversed list, matching its
			// position among the layout's children.
			int index = 0;
			for (final EpgDate date : epgDateList) {
				View root = LayoutInflater.from(mActivity).inflate(R.layout.timeshift_epgdate_item, null);
				final TextView bt = (TextView) root.findViewById(R.id.epgdate_text);
				// Only the playing date starts red, and its position is kept for the scroll below.
				if (!TextUtils.isEmpty(this.curPlayEpgDateStr) && this.curPlayEpgDateStr.equals(date.getEpgDate())) {
					curEpgdateIndex = index;
					bt.setTextColor(Tool.getColor(R.color.red));
				}else{
					bt.setTextColor(Tool.getColor(R.color.white));
				}
				
				bt.setTag(R.id.epgdate_index, index);
				bt.setTag(R.id.epgdate_data,date.getEpgDate());
				bt.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						delayDismissMenu();
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_DPAD_RIGHT:
								// Right on the last date is consumed so focus cannot leave the
								// strip to the right.
								int childPos = (Integer) v.getTag(R.id.epgdate_index);
								if (childPos == epgDateList.size() - 1) {
									LogUtil.e(TAG,"eat when the last one to right");
									return true;
								}
								break;
							case KeyEvent.KEYCODE_DPAD_DOWN:
								// Down repaints the selected date red before focus leaves, and
								// returns false so normal focus search still moves down to the
								// programmes.
								letSelectOneRed();
								break;
							}
						}
						return false;
					}
				});
				
				bt.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Focusing any date paints only that date red; refocusing the already
							// selected date skips the request.
							initEpgDateColor();
							bt.setTextColor(Tool.getColor(R.color.red));
							if (!TextUtils.isEmpty(curSelectEpgDateStr) && curSelectEpgDateStr.equals(date.getEpgDate())) {
								LogUtil.e(TAG, "the same date and do nothing");
								return;
							}
							curSelectEpgDateStr = date.getEpgDate();
							
							// Debounce: each new focus cancels the pending request, so pressing
							// right three times within 500 ms fetches only the third date.
							mHandler.removeMessages(REAL_REQUEST_EPGINFO);
							mHandler.sendEmptyMessageDelayed(REAL_REQUEST_EPGINFO, 500);
						}
					}
				});
				
				try {
					// Tool.dayForWeek may throw on an unexpected date format; the raw date string
					// is shown instead.
					bt.setText(Tool.dayForWeek(date.getEpgDate()));
				} catch (Exception e) {
					bt.setText(date.getEpgDate());
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 20;
				dateLinearLayout.addView(root, lp);
				index ++;
			}
			LogUtil.i(TAG, "ts_epgdate_scrollview scroll2pos->" + curEpgdateIndex);
			// Scroll is posted 300 ms later, after the new rows have been added, and reads
			// curEpgdateIndex when it runs.
			ts_epgdate_scrollview.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ts_epgdate_scrollview.scroll2pos(curEpgdateIndex);
				}
			},300);
		}else{
			LogUtil.e(TAG, "epgDateList is null.");
		}
	}

  /**
   * Returns silently without a contract, a token or a date. A cached list for the channel and date
   * is drawn at once; otherwise the list is fetched and drawn from the callback.
   */
  private void getEpgTextByDate(final String date){
		
		LogUtil.d(TAG, "getEpgTextByDate date: " + date + " curChannelId: " + mActivity.getChannelId());
		Contract contract = MujiTVApplication.contract;
		if (contract == null || TextUtils.isEmpty(contract.getToken()) || TextUtils.isEmpty(date)) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		
		LogUtil.i(TAG, "dateNow: " + MujiTVApplication.dateNow + " date: " + date);
		if (epgInfoListMap.containsKey(mActivity.getChannelId() + "_" + date)) {
			LogUtil.i(TAG, "exists local epgInfoList.");
			curEpgInfoList = epgInfoListMap.get(mActivity.getChannelId() + "_" + date);
			drawEpgInfoView(curEpgInfoList);
		}else{
			RequestParams params = new RequestParams();
			params.put("channel_id", mActivity.getChannelId());
			params.put("date",date);
			params.put("token",contract.getToken());
			HttpUtil.get(Constants.GET_EPG_TEXT_NEW, params, new MyHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode ,final String result) {
					// The response is handled on the UI thread, so the cache map and the views are
					// only touched there.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// An empty body is neither cached nor drawn, so a later request for
							// that date tries again.
							if (!TextUtils.isEmpty(result)) {
								ArrayList<NewEpgInfo> epgInfoList = JsonUtil.newEpgInfoList2Model(date,result);
								epgInfoListMap.put(mActivity.getChannelId() + "_" + date,epgInfoList);
								// A date left since is kept, not drawn.
								if (date.equals(curSelectEpgDateStr)) {
									curEpgInfoList = epgInfoList;
									drawEpgInfoView(curEpgInfoList);
								}
							}
						}
					});
				}
				@Override
				public void onFailure(Throwable error, String content) {
					// Failure only logs; nothing is cached, so the next request for that date goes
					// to the network again.
					LogUtil.i(TAG, "getEpgTextByDate onFailure");
				}
			});
		}
	}
 
	
	/**
	 * 画出指定日期的下面的节目内容
	 * @param epglist
	 */
	private void drawEpgInfoView(ArrayList<NewEpgInfo> epglist){
		LogUtil.i(TAG, "showEpgInfoList->" + epglist);
		// Rebuilds the whole programme row; each item's tag is its index, used for left and right
		// moves.
		epgContentLinearLayout.removeAllViews();
		if (!Tool.isListEmpty(epglist)) {
			int index = 0;
			for (final NewEpgInfo epgInfo : epglist) {
				View root = LayoutInflater.from(mActivity).inflate(R.layout.timeshift_epginfo_item, null);
				root.setTag(index);
				final TextView timeText = (TextView) root.findViewById(R.id.timeshift_epg_time);
				final TextView name = (TextView) root.findViewById(R.id.timeshift_epg_name);
				root.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						delayDismissMenu();
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
							// Up returns focus to the selected date rather than the nearest view;
							// down jumps to the first tab label.
							case KeyEvent.KEYCODE_DPAD_UP:
								focusTheSelectDate();
								return true;
							case KeyEvent.KEYCODE_DPAD_DOWN:
								focus2Child(0);
								return true;
							case KeyEvent.KEYCODE_DPAD_LEFT:
								int index = (Integer) v.getTag();
								// Left and right move focus by index by hand, consuming the key at
								// either end; if the neighbour view is missing the key falls
								// through unhandled.
								if (index == 0) {
									LogUtil.e(TAG, "eat when the first one to left");
									return true;
								}
								int leftIndex = index - 1;
								LogUtil.e(TAG, "leftIndex->" + leftIndex);
								try {
									View leftView = epgContentLinearLayout.getChildAt(leftIndex);
									if (leftView != null) {
										leftView.requestFocus();
										return true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.e(TAG, "epgInfoView-left error->" + e.getMessage());
								}
								break;
							case KeyEvent.KEYCODE_DPAD_RIGHT:
								int index1 = (Integer) v.getTag();
								if (index1 == epglist.size() - 1) {
									LogUtil.e(TAG, "eat when the last one to right");
									return true;
								}
								int rightIndex = index1 + 1;
								LogUtil.e(TAG, "rightIndex->" + rightIndex);
								try {
									View rightView = epgContentLinearLayout.getChildAt(rightIndex);
									if (rightView != null) {
										rightView.requestFocus();
										return true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.e(TAG, "epgInfoView-right error->" + e.getMessage());
								}
								break;

							default:
								break;
							}
						}
						return false;
						
					}
				});
				root.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The focused item scrolls its full name as a marquee, others end in
							// an ellipsis.
							name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						}else{
							name.setEllipsize(TextUtils.TruncateAt.END);
						}
					}
				});
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (epgInfo.isRecorded()) {
							//定位到指定的url并且播放
							// The programme's own date: the date row may already be on another.
							String playTime = epgInfo.getEpgDate() + " " + epgInfo.getEpgPlayTime() + ":00";
							LogUtil.e(TAG, "playTime->" + playTime);
							mActivity.playTimeShift(Tool.strDate2Long(playTime));
							// The playing date becomes the programme's date, then the date strip
							// is recolored to mark it, not the browsed date.
							curPlayEpgDateStr = epgInfo.getEpgDate();
							
							letPlayOneRed();
						}else{
							// Items not yet recorded cannot be played and only show a toast.
							ToastUtil.show(R.string.not_recorded);
						}
					}
				});
				timeText.setText(epgInfo.getEpgPlayTime());
				name.setText(epgInfo.getEpgText());
				ImageView status = (ImageView) root.findViewById(R.id.timeshift_epg_status);
				// Recorded status wins over now-playing when both are true.
				if (epgInfo.isRecorded()) {
					status.setImageResource(R.drawable.ic_history);
				}else if (epgInfo.isNowPlay()) {
					status.setImageResource(R.drawable.ic_living);
				}else{
					status.setImageResource(R.drawable.ic_preview);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 20;
				epgContentLinearLayout.addView(root, lp);
				index ++;
			}
		}
		
	}
	
	/**
	 * Matches rows by the date stored in each row's epgdate_data tag, painting only the selected
	 * date red.
	 */
	private void letSelectOneRed(){
		if (dateLinearLayout != null && dateLinearLayout.getChildCount() > 0) {
			for (int i = 0; i < dateLinearLayout.getChildCount(); i++) {
				View root = dateLinearLayout.getChildAt(i);
				if (root != null) {
					TextView epgdate_text = (TextView) root.findViewById(R.id.epgdate_text);
					String tag = (String)epgdate_text.getTag(R.id.epgdate_data);
					if (!TextUtils.isEmpty(curSelectEpgDateStr) && curSelectEpgDateStr.equals(tag)) {
						epgdate_text.setTextColor(Tool.getColor(R.color.red));
					}else{
						epgdate_text.setTextColor(Tool.getColor(R.color.white));
					}
				}
			}
		}
	}
	
	/**
	 * Same matching as letSelectOneRed, but against the playing date.
	 */
	private void letPlayOneRed(){
		if (dateLinearLayout != null && dateLinearLayout.getChildCount() > 0) {
			for (int i = 0; i < dateLinearLayout.getChildCount(); i++) {
				View root = dateLinearLayout.getChildAt(i);
				if (root != null) {
					TextView epgdate_text = (TextView) root.findViewById(R.id.epgdate_text);
					String tag = (String)epgdate_text.getTag(R.id.epgdate_data);
					if (!TextUtils.isEmpty(curPlayEpgDateStr) && curPlayEpgDateStr.equals(tag)) {
						epgdate_text.setTextColor(Tool.getColor(R.color.red));
					}else{
						epgdate_text.setTextColor(Tool.getColor(R.color.white));
					}
				}
			}
		}
	}
	/**
	 * 将向上时，焦点移至最顶部的指定的日期
	 */
	private void focusTheSelectDate(){
		LogUtil.e(TAG, "focusTheSelectDate->" + curSelectEpgDateStr);
		if (!Tool.isListEmpty(epgDateList) && !TextUtils.isEmpty(curSelectEpgDateStr)) {
			// Relies on EpgDate equality matching an instance built from just the date string; the
			// list index is also the row index because rows are added in list order.
			int index = epgDateList.indexOf(new EpgDate(curSelectEpgDateStr));
			if (index >= 0) {
				View childAt = dateLinearLayout.getChildAt(index);
				if (childAt != null) {
					childAt.requestFocus();
				}
			}
		}
	}
	
	/**
	 * 画出服务器列表
	 */
	private void drawServer(){
		// With no play info or an empty server list the panel stays hidden, since setSelection has
		// already hidden every panel.
		if (this.curPlayInfo == null || Tool.isListEmpty(curPlayInfo.getTsServerList())) {
			LogUtil.e(TAG, "drawServer is null.");
			return;
		}
		findViewById(R.id.ts_menu_content1).setVisibility(View.VISIBLE);
		ts_server_LinearLayout.removeAllViews();
		final ArrayList<TSServerBean> tsServerList = curPlayInfo.getTsServerList();
		for (int i = 0 ; i < tsServerList.size() ; i++) {
			final TSServerBean bean = tsServerList.get(i);
			View root = LayoutInflater.from(mActivity).inflate(R.layout.ts_fragment_hori_item, null);
			final TextView parent_item = (TextView) root.findViewById(R.id.parent_item);
			parent_item.setTag(i);
			
			// The server whose URL equals the current play URL is drawn red.
			if (curPlayInfo.getTsPlayUrl() != null && curPlayInfo.getTsPlayUrl().equals(bean.getTsPlayUrl())) {
				parent_item.setTextColor(Color.RED);
			}else{
				parent_item.setTextColor(Color.WHITE);
			}
			
			parent_item.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					delayDismissMenu();
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_DOWN:
							// Down returns focus to the server tab label, index 1.
							focus2Child(1);
							return true;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							int pos = (Integer)v.getTag();
							if (pos == 0) {
								LogUtil.e(TAG, "eat when the first one to left");
								return true;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							int pos1 = (Integer)v.getTag();
							if (pos1 == tsServerList.size() - 1) {
								LogUtil.e(TAG, "eat when the last one to right");
								return true;
							}
							break;
						}
					}
					return false;
				}
			});
			
			parent_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the chosen URL on the activity's play info, redraws so the red mark
					// moves, then restarts playback.
					mActivity.curPlayInfo.setTsPlayUrl(bean.getTsPlayUrl());
					drawServer();
					mActivity.playTs();//切换服务器并且播放
				}
			});
			parent_item.setText(bean.getServerName());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 20;
			ts_server_LinearLayout.addView(root, lp);
		}
	}
	
	/**
	 * Moves focus to a tab label by index; each panel passes its own tab's index so down returns
	 * to where the user came from. Out-of-range indices are ignored.
	 */
	private void focus2Child(int index){
		if (ts_menu_bottom != null && ts_menu_bottom.getChildCount() > index) {
			View childAt = ts_menu_bottom.getChildAt(index);
			if (childAt != null) {
				childAt.requestFocus();
			}
		}
	}
	
	
	private void drawDecode(){
		findViewById(R.id.ts_menu_content2).setVisibility(View.VISIBLE);
		// Positions are fixed: 0 hard, 1 soft, 2 the third option.
		final ArrayList<String> decodeStrList = new ArrayList<String>();
		decodeStrList.add(mActivity.getString(R.string.setting_decode_hard));
		decodeStrList.add(mActivity.getString(R.string.setting_decode_soft));
		decodeStrList.add(mActivity.getString(R.string.setting_decode_exo));
		int defaultRange = 0;
		// Maps the stored mode to a position: 3 to 0, 2 to 1, any other value to 2.
		switch (Constants.DECODE_MODE) {
		case 2:
			//SOFT
			defaultRange = 1;
			break;
		case 3:
			defaultRange = 0;
			//HARD
			break;
		default:
			defaultRange = 2;
			break;
		}
		ts_decode_LinearLayout.removeAllViews();
		for (int i = 0 ; i < decodeStrList.size() ; i++) {
			View root = LayoutInflater.from(mActivity).inflate(R.layout.ts_fragment_hori_item, null);
			final TextView parent_item = (TextView) root.findViewById(R.id.parent_item);
			if (i == defaultRange) {
				parent_item.setTextColor(Color.RED);
			}else{
				parent_item.setTextColor(Color.WHITE);
			}
			parent_item.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					delayDismissMenu();
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_DOWN:
							// Down returns focus to the decoder tab label, index 2.
							focus2Child(2);
							return true;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							int pos = (Integer)v.getTag();
							if (pos == 0) {
								LogUtil.e(TAG, "eat when the first one to left");
								return true;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							int pos1 = (Integer)v.getTag();
							if (pos1 == decodeStrList.size() - 1) {
								LogUtil.e(TAG, "eat when the last one to right");
								return true;
							}
							break;
						}
					}
					return false;
				}
			});
			// Tags are read only when a key or click arrives, so setting them after the key
			// listener is attached is enough.
			parent_item.setTag(i);
			parent_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position to mode: 0 gives 3, 1 gives 2, 2 gives 1, which the switch below
					// sends to switch2Exo.
					Constants.DECODE_MODE = 3 - (Integer)v.getTag();
					drawDecode();
					//SET IT
					SharedPreferences sp = mActivity.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("DECODE_MODE",Constants.DECODE_MODE);
					// commit writes the preference synchronously before the player is switched.
					edit.commit();
					
					switch (Constants.DECODE_MODE) {
					case 2:
						//SOFT
						mActivity.switch2Soft();
						break;
					case 3:
						//HARD
						mActivity.switch2Hard();
						break;
					default:
						mActivity.switch2Exo();
						break;
					}
				}
			});
			parent_item.setText(decodeStrList.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 20;
			ts_decode_LinearLayout.addView(root, lp);
		}
	}
	
	/**
	 * 画出反馈的内容
	 */
	private void drawFeedback(){
		findViewById(R.id.ts_menu_content3).setVisibility(View.VISIBLE);
		int loadedChildCount = this.ts_feedback_LinearLayout.getChildCount();
		LogUtil.i(TAG, "ts_feedback_LinearLayout size->" + loadedChildCount);
		if (loadedChildCount > 0) {
			LogUtil.i(TAG, "feedback has drawed.");
			return;
		}
		if (!Tool.isListEmpty(MujiTVApplication.problemList)) {
			ts_feedback_LinearLayout.removeAllViews();
			for (int i = 0 ; i < MujiTVApplication.problemList.size(); i++) {
				final ProblemItem problemItem = MujiTVApplication.problemList.get(i);
				View root = LayoutInflater.from(mActivity).inflate(R.layout.ts_fragment_hori_item, null);
				final TextView parent_item = (TextView) root.findViewById(R.id.parent_item);
				parent_item.setTag(i);
				parent_item.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						delayDismissMenu();
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
							// Down returns focus to the feedback tab label, index 3; left on the
							// first item is consumed.
							focus2Child(3);
							return true;
						}else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
							int pos = (Integer)v.getTag();
							if (pos == 0) {
								LogUtil.i(TAG, "the first to left.");
								return true;
							}
						}
						return false;
					}
				});
				parent_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the problem id with the "live" context to the activity.
						mActivity.feedback(problemItem.getProblemId(),"live");
					}
				});
				parent_item.setText(problemItem.getProblemTitle());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 20;
				ts_feedback_LinearLayout.addView(root, lp);
			}
		}
	}
	
	/**
	 * Hides all four content panels; setSelection calls this before showing one.
	 */
	private void hideAll() {
		findViewById(R.id.ts_menu_content0).setVisibility(View.GONE);
		findViewById(R.id.ts_menu_content1).setVisibility(View.GONE);
		findViewById(R.id.ts_menu_content2).setVisibility(View.GONE);
		findViewById(R.id.ts_menu_content3).setVisibility(View.GONE);
	}
	
}
