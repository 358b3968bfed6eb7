/*
 * Looks up the playback screen's views once, when built from the activity. The activity then calls
 * it to show buffering, tips, elapsed and total times, the pause icon, and the animated title and
 * bottom bars. The layout holds three player views. Constants.DECODE_MODE picks the one used at
 * start: 2 soft, 3 hard, anything else the exo view. The switch2 methods later hide the other two
 * and make the chosen one active. The holder must be built after the activity has set its content
 * view, since every lookup goes through mContext.findViewById.
 */
package com.dortara.stb.playback;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.play.IPlayListener;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.PlayLoadBar;

public class PlayBackHolder {
	
	private PlayLoadBar bufferLayout;
	private TextView videoTitle;
	private Activity mContext;
	/**
	 * The active player; each switch2 method replaces it, so a reference taken earlier from
	 * getVideoView still points at the previous player.
	 */
	private IPlayListener videoView;
	private TextView playTip;
	private View centerPause;
	private TextView totalTime;
	private TextView curTime;
	private SeekBar seekBar;
	private View bufferTipLayout;
	private View switchServerBtn;
	private View bottomControl;
	private View topLayout;
	private View serverLayout;
	private ListView chooseServer;
	private TextView chooseTime;
	
	public PlayBackHolder(Activity mContext){
		this.mContext = mContext;
		initView();
	}


	private void initView(){
		
        switch (Constants.DECODE_MODE) {
        case 2:
        	LogUtil.i("1114", "playback_use soft-decode player.");
        	videoView = (IPlayListener) mContext.findViewById(R.id.playBack_videoView2);
        	break;
        case 3:
        	LogUtil.i("1114", "playback_use hard-decode player.");
        	videoView = (IPlayListener) mContext.findViewById(R.id.playBack_videoView1);
        	break;
        default:
        	LogUtil.i("1114", "playback_use exo player.");
        	videoView = (IPlayListener) mContext.findViewById(R.id.playBack_exoVideoView);
        	break;
        }
		
		// Only the chosen player is made visible here; the other two keep whatever visibility the
		// layout gave them.
		videoView.setVisibility(View.VISIBLE);
		topLayout = mContext.findViewById(R.id.playBack_Top);
		videoTitle = (TextView) mContext.findViewById(R.id.playBack_videoName);
		bufferLayout = (PlayLoadBar) mContext.findViewById(R.id.playBack_loadbar);
		serverLayout = mContext.findViewById(R.id.right_server_layout);
		chooseServer = (ListView) mContext.findViewById(R.id.chooseServer);
		centerPause = (ImageView) mContext.findViewById(R.id.playBack_playIcon);
		playTip = (TextView) mContext.findViewById(R.id.playback_tip);
		bottomControl = mContext.findViewById(R.id.playBack_Bottom);
		chooseTime = (TextView) mContext.findViewById(R.id.chooseTime_tip);
		curTime = (TextView) mContext.findViewById(R.id.video_current_time);
		seekBar = (SeekBar) mContext.findViewById(R.id.video_progress);
		totalTime = (TextView) mContext.findViewById(R.id.video_duration);
		bufferTipLayout= mContext.findViewById(R.id.buffer_tip);
		// The switch-server button is found inside the buffer tip layout, so it shows and hides
		// together with that layout.
		switchServerBtn = bufferTipLayout.findViewById(R.id.buffer_tip_switchserver);
	}
	
	public void switch2Hard() {
		// Hides the soft and exo views, then makes the hard-decode view the active, visible
		// player.
		mContext.findViewById(R.id.playBack_videoView2).setVisibility(View.GONE);
		mContext.findViewById(R.id.playBack_exoVideoView).setVisibility(View.GONE);
		videoView = (IPlayListener) mContext.findViewById(R.id.playBack_videoView1);
		videoView.setVisibility(View.VISIBLE);
	}

	public void switch2Soft() {
		// Hides the hard and exo views, then makes the soft-decode view the active, visible
		// player.
		mContext.findViewById(R.id.playBack_videoView1).setVisibility(View.GONE);
		mContext.findViewById(R.id.playBack_exoVideoView).setVisibility(View.GONE);
		videoView = (IPlayListener) mContext.findViewById(R.id.playBack_videoView2);
		videoView.setVisibility(View.VISIBLE);
	}
	
	public void switch2Exo() {
		// Hides both decoder views, then makes the exo view the active, visible player.
		mContext.findViewById(R.id.playBack_videoView1).setVisibility(View.GONE);
		mContext.findViewById(R.id.playBack_videoView2).setVisibility(View.GONE);
		videoView = (IPlayListener) mContext.findViewById(R.id.playBack_exoVideoView);
		videoView.setVisibility(View.VISIBLE);
		
	}

	
	public void setTipText(int tipId){
		// Zero or a negative id hides the tip. A real string resource id first hides the buffering
		// bar and server list, then shows the text.
		if(tipId <= 0){
			playTip.setVisibility(View.GONE);
		}else{
			setBufferVis(false);
			playTip.setVisibility(View.VISIBLE);
			playTip.setText(tipId);
		}
	}

	public void setVideoName(String name){
		if(!TextUtils.isEmpty(name) && videoTitle != null)
			videoTitle.setText(name);
	}
	
	public void setDuration(String durationTime) {
		if(totalTime != null && !TextUtils.isEmpty(durationTime))
			totalTime.setText(durationTime);
	}
	
	public SeekBar getProgressBar(){
		return seekBar;
	}
	
	public boolean isServerLayoutVis(){
		return bufferTipLayout.getVisibility() == View.VISIBLE;
	}
	
	public void hideServerLayout(){
		serverLayout.setVisibility(View.GONE);
	}
	
	public void setBufferVis(boolean isVis){
		if(bufferLayout != null)
			bufferLayout.setVisibility(isVis ? View.VISIBLE : View.GONE);
		// Hiding the buffer bar also hides the server list, while showing it leaves the server
		// list unchanged.
		if(!isVis)
			serverLayout.setVisibility(View.GONE);
	}
	
	public void setPercent(int percent) {
		bufferLayout.setPercent(percent);
	}
	
	public void showBufferTip(final NewEpgInfo info){

		// The tip takes focus on its button; a click hides the tip and opens
		// PlayBackChooseServerDialog for the NewEpgInfo passed in.
		bufferTipLayout.setVisibility(View.VISIBLE);
		switchServerBtn.requestFocus();
		// Each call installs a new listener, so the dialog uses the info from the latest call.
		switchServerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bufferTipLayout.setVisibility(View.GONE);
				(new PlayBackChooseServerDialog(mContext, info)).show();
			}
		});
		// The tip hides itself five seconds after this call even if the user does nothing.
		bufferTipLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bufferTipLayout.setVisibility(View.GONE);
			}
		}, 5000);
	}
	
	
	
	
	
	public void setCurrentPosition(String playingTime) {
		if(curTime != null && !TextUtils.isEmpty(playingTime))
			curTime.setText(playingTime);
	}
	
	//中间播放/暂停按钮tip
	public void clickPlayPause(){
		// The icon and top bar show the state after the toggle: pausing shows both, resuming hides
		// both.
		if(videoView != null){
			if(videoView.isPlaying()){
				centerPause.setVisibility(View.VISIBLE);
				videoView.pause();
				topLayout.setVisibility(View.VISIBLE);
			}else{
				centerPause.setVisibility(View.GONE);
				videoView.start();
				topLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	public void hideCenter(){
		centerPause.setVisibility(View.GONE);
	}
	
	
	public void showOKView() {
		// Returns early when the bottom bar is already showing, so repeated calls don't replay the
		// slide-in.
		if(bottomControl != null && bottomControl.getVisibility() == View.VISIBLE)
			return;
		Animation upToCurAnimation = AnimationUtils.loadAnimation(mContext, R.anim.up_to_current);
		Animation downToCurAnimation = AnimationUtils.loadAnimation(mContext, R.anim.down_to_current);
		upToCurAnimation.setDuration(300);
		downToCurAnimation.setDuration(300);
		if(videoTitle != null)
			videoTitle.startAnimation(upToCurAnimation);
		if(bottomControl != null){
			bottomControl.setVisibility(View.VISIBLE);
			bottomControl.startAnimation(downToCurAnimation);
		}
		topLayout.setVisibility(View.VISIBLE);
	}

	// hide the title and bottom controls with slide-out animations
	public void dismissOKView() {
		Animation curToUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.current_to_up);
		Animation curToDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.current_to_down);
		curToUpAnimation.setDuration(300);
		curToDownAnimation.setDuration(300);
		if(videoTitle != null)
			videoTitle.startAnimation(curToUpAnimation);
		if(bottomControl != null){
			bottomControl.startAnimation(curToDownAnimation);
			bottomControl.setVisibility(View.GONE);
		}
		topLayout.setVisibility(View.GONE);
	}
	
	public void setChooseTimePosition(int curTime) {
		// The cast requires the label to sit in a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chooseTime.getLayoutParams();
		// scale is the fraction of the video played. For example, 30000 ms of a 120000 ms video
		// gives 0.25. With an 800 px seek bar and a 100 px label, the margin is 0.25 × (800 − 50)
		// = 187 px, plus 40 dp.
		float scale = curTime / (float) (videoView.getDuration());
		layoutParams.leftMargin = (int) (scale * (seekBar.getMeasuredWidth() - chooseTime.getMeasuredWidth()/2)) + Tool.dip2px(mContext, 40);
		chooseTime.setLayoutParams(layoutParams);
		chooseTime.setText(Tool.formatMillisecond(curTime));
		if(chooseTime.getVisibility() != View.VISIBLE)
			chooseTime.setVisibility(View.VISIBLE);
	}
	
	public void setChooseTimeVisible(boolean vis) {
		if(chooseTime != null)
			chooseTime.setVisibility(vis ? View.VISIBLE : View.GONE);
	}
	
	public IPlayListener getVideoView() {
		return videoView;
	}
}
