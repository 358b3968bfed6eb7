/*
 * Drives the on-screen controls of the video-on-demand play screen for its VodPlayActivity. The
 * constructor looks up every view once, picking one of three player views by
 * Constants.DECODE_MODE, and the public methods then switch visibility, text and animations on
 * those views. The activity's fields contract, curEpisode, vttManager and subVttList are read
 * directly for feedback and thumbnail previews. Its focusCurPlay and setSelection methods are
 * called back from the menu. One Handler owned here hides the bottom menu after a delay, and
 * showMenu, delayDismissMenu and menu key presses all reset that single pending message.
 */
package com.dortara.stb.vod.play;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.R;
import com.dortara.stb.play.IPlayListener;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.PlayLoadBar;

public class VodPlayHolder {
	/**
	 * Owning activity, whose public fields are read directly rather than passed in as arguments.
	 */
	private VodPlayActivity						mContext;
	/**
	 * The one player view picked in initView; the other two player views are left as they are.
	 */
	private IPlayListener videoView;
	private LinearLayout						vodplay_menu_bottom;
	private View menuLayout;
	private View vod_tip;
	private TextView							moreTip;
	/**
	 * The only message mHandler handles; it hides the menu.
	 */
	private static final int					DELAY_DISMISS_MENU	= 0;

	private View								topLayout;
	private TextView							videoTitle;
	private PlayLoadBar							bufferLayout;
	private TextView							playTip;
	private View								bottomControl;
	private TextView							chooseTime;			// 预览视频的时间提示
	private ImageView							chooseTime_img;		// 预览视频的截图
	private TextView							curTime, totalTime;
	private SeekBar								seekBar;
	/** 播放暂停的中间提示图标 */
	private View								centerPauseTip;

	public VodPlayHolder(VodPlayActivity context) {
		this.mContext = context;
		initView();
	}

	/**
	 * The tip shows only when Tool.getTip returns 0 and is hidden again after 6000 ms; any other
	 * value hides it at once.
	 */
	public void showTip(final int stringId) {
		boolean isFirstTime = Tool.getTip(mContext) == 0;
		if (isFirstTime) {
			moreTip.setText(stringId);
			vod_tip.setVisibility(View.VISIBLE);
			vod_tip.postDelayed(new Runnable() {

				@Override
				public void run() {
					vod_tip.setVisibility(View.GONE);
				}
			}, 6000);
		} else {
			vod_tip.setVisibility(View.GONE);
		}
	}

	/** 设置提示语 窗口 */
	public void setTipText(int state) {
		// state is a string resource id; zero or below (initUI passes -1) hides the tip, while a
		// real id also hides the buffer spinner so the two never show together.
		if (state <= 0) {
			playTip.setVisibility(View.GONE);
		} else {
			setBufferVis(false);
			playTip.setVisibility(View.VISIBLE);
			playTip.setText(state);
		}
	}

	public void showErrorUI() {
		setBufferVis(false);
		// The error panel belongs to the activity layout, not to this holder's fields, so it is
		// looked up on each call; the report button takes focus so a remote OK reports at once.
		View errorView = mContext.findViewById(R.id.error_parentId);
		errorView.setVisibility(View.VISIBLE);
		View reportBtn = errorView.findViewById(R.id.error_report);
		reportBtn.requestFocus();
		reportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Problem id 3 is sent, then the activity finishes without waiting for the reply;
				// the callbacks still post their toasts to the UI thread.
				feedback(3);
				mContext.finish();
			}
		});
		View otherBtn = errorView.findViewById(R.id.error_watch_other);
		otherBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

	}

	public void feedback(int problemId) {
		// Without a contract token nothing is sent and no toast is shown.
		if (mContext.contract == null || TextUtils.isEmpty(mContext.contract.getToken())) {
			LogUtil.e("0910", "wtf~, token is null.");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", "vod");
		params.put("arr_problem_id", problemId);
		// Film id and episode are added only when an episode is set, so the post may carry just
		// type, problem id and token.
		if (mContext.curEpisode != null) {
			params.put("film_id", mContext.curEpisode.getVideoId());
			params.put("episode", mContext.curEpisode.getEpisode());
		}
		LogUtil.d("0910", "feedback params->" + params);
		// The token is added after the log line, so the logged params leave it out.
		params.put("token", mContext.contract.getToken());
		HttpUtil.post(Constants.SEND_FEEDBACK, params, new MyHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final String result) {

				// Logging and toasts are moved onto the UI thread through runOnUiThread.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LogUtil.d("0910", "feedback->" + result);
						// Success is decided from the response body alone; statusCode is not
						// consulted.
						if (JsonUtil.judgeStatus(result)) {
							ToastUtil.show(R.string.feedback_success);
						} else {
							ToastUtil.show(mContext.getString(R.string.feedback_fail, JsonUtil.getErrMsg(result)));
						}
					}
				});
			}

			@Override
			public void onFailure(final Throwable error, String content) {
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LogUtil.e("0910", "feedback onFailure");
						ToastUtil.show(R.string.feedback_justfail);
						error.printStackTrace();
					}
				});
			}
		});
	}

	/** 设置标题 */
	public void setVideoName(String title) {
		// Empty titles are ignored, keeping the previous text.
		if (!TextUtils.isEmpty(title) && videoTitle != null) {
			videoTitle.setText(title);
		}
	}

	/** 设置时长 */
	public void setDuration(String time) {
		if (totalTime != null && !TextUtils.isEmpty(time)) {
			totalTime.setText(time);
		}
	}

	/** 获得seek条 */
	public SeekBar getProgressBar() {
		return seekBar;
	}

	public void setBufferVis(boolean show) {
		if (bufferLayout != null) {
			bufferLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setPercent(int percent) {
		// Unlike setBufferVis there is no null check, so this relies on initView having found the
		// load bar.
		bufferLayout.setPercent(percent);
	}

	public void setCurrentPosition(String time) {
		if (curTime != null && !TextUtils.isEmpty(time)) {
			curTime.setText(time);
		}
	}

	/** 播放窗口初始化 */
	private void initView() {
		menuLayout = mContext.findViewById(R.id.menu_layout_new);
		// Modes 2 and 3 pick the soft- and hard-decode views named in the logs; any other value
		// falls back to the exo view.
		switch (Constants.DECODE_MODE) {
			case 2:
				LogUtil.i("1114", "vod_use soft-decode player.");
				videoView = (IPlayListener) mContext.findViewById(R.id.vodplay_videoView2);
				break;
			case 3:
				LogUtil.i("1114", "vod_use hard-decode player.");
				videoView = (IPlayListener) mContext.findViewById(R.id.vodplay_videoView1);
				break;
			default:
				LogUtil.i("1114", "vod_use exo player.");
				videoView = (IPlayListener) mContext.findViewById(R.id.vodplay_exoVideoView);
				break;
		}
		// Only the chosen player is made visible; the cast means each of the three layout views
		// must implement IPlayListener.
		videoView.setVisibility(View.VISIBLE);
		topLayout = mContext.findViewById(R.id.vodplay_Top);
		videoTitle = (TextView) mContext.findViewById(R.id.vodplay_videoName);
		// 上方缓冲圆圈提示框
		bufferLayout = (PlayLoadBar) mContext.findViewById(R.id.vodplay_loadbar);
		// 中间暂停播放窗口
		centerPauseTip = mContext.findViewById(R.id.center_player_tip);
		playTip = (TextView) mContext.findViewById(R.id.vodplay_tip);
		// 底部操纵条
		bottomControl = mContext.findViewById(R.id.vodplay_Bottom);
		// 点击进度时显示的时间提示
		chooseTime = (TextView) mContext.findViewById(R.id.chooseTime_tip); // 预览视频的时间提示
		chooseTime_img = (ImageView) mContext.findViewById(R.id.chooseTime_img); // 预览视频的截图
		curTime = (TextView) mContext.findViewById(R.id.video_current_time);
		seekBar = (SeekBar) mContext.findViewById(R.id.video_progress);
		totalTime = (TextView) mContext.findViewById(R.id.video_duration);

		vodplay_menu_bottom = (LinearLayout) mContext.findViewById(R.id.vodplay_menu_bottom);
		vod_tip = mContext.findViewById(R.id.vod_tip);
		moreTip = (TextView) mContext.findViewById(R.id.vod_more_tip);
	}

	public void clickPlayPause() {
		if (videoView != null) {
			// Pausing shows the center pause icon and the top bar; resuming hides both, so the top
			// bar stays up for as long as playback is paused.
			if (videoView.isPlaying()) {
				centerPauseTip.setVisibility(View.VISIBLE);
				videoView.pause();
				topLayout.setVisibility(View.VISIBLE);
			} else {
				centerPauseTip.setVisibility(View.GONE);
				videoView.start();
				topLayout.setVisibility(View.GONE);
			}
		}
	}

	public void hideTop() {
		topLayout.setVisibility(View.GONE);
	}

	public void hideCenter() {
		centerPauseTip.setVisibility(View.GONE);
	}

	public void showOKView() {
		// Returns early when the bottom bar already shows, so repeated OK presses do not restart
		// the slide-in animations.
		if (bottomControl != null && bottomControl.getVisibility() == View.VISIBLE) {
			return;
		}
		Animation upToCurrent = AnimationUtils.loadAnimation(mContext, R.anim.up_to_current);
		Animation downToCurrent = AnimationUtils.loadAnimation(mContext, R.anim.down_to_current);
		upToCurrent.setDuration(300);
		downToCurrent.setDuration(300);
		if (videoTitle != null) {
			videoTitle.startAnimation(upToCurrent);
		}
		if (bottomControl != null) {
			bottomControl.setVisibility(View.VISIBLE);
			bottomControl.startAnimation(downToCurrent);
		}
		// 顶部具体显示
		topLayout.setVisibility(View.VISIBLE);
	}

	public void dismissOKView() {
		// There is no early return here, so each call replays the slide-out animations even when
		// the bar is already hidden.
		Animation currentToUp = AnimationUtils.loadAnimation(mContext, R.anim.current_to_up);
		Animation currentToDown = AnimationUtils.loadAnimation(mContext, R.anim.current_to_down);
		currentToUp.setDuration(300);
		currentToDown.setDuration(300);
		if (bottomControl != null) {
			bottomControl.startAnimation(currentToDown);
			bottomControl.setVisibility(View.GONE);
		}
		if (videoTitle != null) {
			videoTitle.startAnimation(currentToUp);
		}
		topLayout.setVisibility(View.GONE);
	}

	/**
	 * Puts the screen into its loading state: pause icon, menu and tip hidden, buffer spinner
	 * shown.
	 */
	public void initUI() {
		if (centerPauseTip != null) {
			centerPauseTip.setVisibility(View.GONE);
		}
		hideMenu();
		setTipText(-1);
		setBufferVis(true);
	}

	/**
	 * Built at field initialization, before the constructor body runs, on the constructing
	 * thread's looper.
	 */
	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage(final Message msg) {
										if (msg.what == DELAY_DISMISS_MENU) {
											hideMenu();
										}
									}
								};

	public void delayDismissMenu() {
		// Removing first keeps at most one pending hide, so each call restarts the 10 second
		// countdown.
		mHandler.removeMessages(DELAY_DISMISS_MENU);
		mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_MENU, 10000);// 设置为10秒后隐藏菜单
	}

	/** 手动隐藏掉底部那个控制条 */
	public void hideMenu() {
		// INVISIBLE keeps the menu's layout space, unlike GONE.
		menuLayout.setVisibility(View.INVISIBLE);
	}

	public void showMenu(boolean ismanualOK) {
		dismissOKView(); // 关闭Ok键提示
		vod_tip.setVisibility(View.GONE); // tip
		menuLayout.setVisibility(View.VISIBLE); // 整体
		mContext.focusCurPlay();

		// Items are rebuilt on every call, so the old ones must be cleared or they would pile up.
		vodplay_menu_bottom.removeAllViews();
		String[] names = mContext.getResources().getStringArray(R.array.vodplay_bottom);
		for (int i = 0; i < names.length; i++) {
			View content = LayoutInflater.from(mContext).inflate(R.layout.vodplay_bottom_item, null);
			final TextView text = (TextView) content.findViewById(R.id.parent_item);
			text.setText(names[i]);
			// The tag holds the item's index, used for setSelection and for the left-edge check
			// below.
			text.setTag(i);
			text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (hasFocus) {
						Integer tag = (Integer) text.getTag();
						mContext.setSelection(tag);
					}
				}
			});

			text.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
					// Every key on an item restarts the 10 second timer, which also replaces the 4
					// second timer set for a manual OK.
					delayDismissMenu(); // 每按一次，延时重置
					/* 按下键，或在最左边还按左键时，吞掉该按键 */
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
						LogUtil.e("0320", "do nothing.");
						return true;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
							&& (Integer) text.getTag() == 0) {
						LogUtil.e("0320", "do nothing too.");
						return true;
					}
					return false;
				}
			});
			if (i == 0) {// 默认第一个获得焦点
				text.requestFocus();
			}
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.rightMargin = 20;
			vodplay_menu_bottom.addView(content, param);
		}
		// A menu opened by manual OK hides after 4 seconds; otherwise it hides after 10.
		if (ismanualOK) {
			mHandler.removeMessages(DELAY_DISMISS_MENU);
			mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_MENU, 4000);// 设置为4秒后隐藏菜单
		} else {
			delayDismissMenu();
		}

	}

	/** 使对应位置的view得到焦点 */
	public void focus2Pos(int position) {
		// Positions at or beyond the current item count are ignored, so focus only moves once
		// showMenu has built the items.
		if (vodplay_menu_bottom != null && vodplay_menu_bottom.getChildCount() > position) {
			View itemView = vodplay_menu_bottom.getChildAt(position);
			if (itemView != null) {
				itemView.requestFocus();
			}
		}
	}

	/***
	 * 让底部选择时间悬浮框的位置，与底部进度条联动
	 ***/
	public void setChooseTimePosition(int position) {
		// 把左margin抽离处理
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chooseTime.getLayoutParams();
		// position is in milliseconds and needs a non-zero duration and views that have been
		// measured. Note the precedence: half the label width is taken off the bar width before
		// scaling. For example, a 1000 px bar, a 100 px label and 30000 of 60000 ms give (1000 -
		// 50) * 0.5 = 475, plus 40 dp.
		float distance = (float) position / videoView.getDuration();
		params.leftMargin = (int) ((seekBar.getMeasuredWidth() - chooseTime.getMeasuredWidth() / 2) * distance)
				+ Tool.dip2px(mContext, 40);
		chooseTime.setLayoutParams(params);
		chooseTime.setText(Tool.formatMillisecond(position));
		// 时间悬浮框同时显示预览截图
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) chooseTime_img.getLayoutParams();
		// The thumbnail sits a quarter of its own width left of the time label and reuses the
		// label's new margin.
		params2.leftMargin = params.leftMargin - chooseTime_img.getMeasuredWidth() / 4;
		chooseTime_img.setLayoutParams(params2);
		// getThumb takes whole seconds, so 30500 ms looks up second 30; a null or recycled bitmap
		// leaves the previous image in place.
		Bitmap bitmap = mContext.vttManager.getThumb((position / 1000), mContext.subVttList);
		if (bitmap != null && !bitmap.isRecycled()) {
			chooseTime_img.setImageBitmap(bitmap);
		} else {
			LogUtil.e("0919", "bitmap not ok");
		}
		// After the first call only position, text and image change; visibility is set just once.
		if (chooseTime.getVisibility() == View.VISIBLE)
			return;
		chooseTime.setVisibility(View.VISIBLE);
		chooseTime_img.setVisibility(View.VISIBLE);
	}

	/* 控制时间提示与预览截图的显示隐藏 */
	public void setChooseTimeVisible(boolean visible) {
		chooseTime.setVisibility(visible ? View.VISIBLE : View.GONE);
		chooseTime_img.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isMenuSetVis() {
		// Only VISIBLE counts, so the INVISIBLE state that hideMenu sets reads as hidden.
		return menuLayout.getVisibility() == View.VISIBLE;
	}

	public IPlayListener getVideoView() {
		return videoView;
	}
}
