/*
 * Shows a dialog docked on the right that lists the playback servers of one NewEpgInfo, and
 * restarts playback in PlayBackActivity on the server the user picks. onCreate sizes the window,
 * arms a five-second auto-dismiss through the handler, and builds the list. Each key event pushes
 * that deadline back, so the dialog closes only after five seconds without a key press. Choosing a
 * row writes that server's play URL into the shared NewEpgInfo before asking the activity to play.
 * Playback resumes at the activity's current position when that is above zero.
 */
package com.dortara.stb.playback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortara.stb.R;
import com.dortara.stb.live.NewServerAdapter;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class PlayBackChooseServerDialog extends Dialog {

	private static final String TAG = "ChooseServerDialog";
	private static final int DISMISS = 1;
	private ListView chooseServer;
	private PlayBackActivity mContext;
	private NewEpgInfo info;
	/**
	 * The handler is bound to the looper of the thread that builds the dialog, and a DISMISS
	 * message closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS:
				dismiss();
				break;
			}
		}
		
	};
	
	public PlayBackChooseServerDialog(Context context, NewEpgInfo info) {
		super(context, R.style.selectorDialog);
		// The cast requires the context to be a PlayBackActivity; any other context throws
		// ClassCastException.
		mContext = (PlayBackActivity) context;
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_server_layout);
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point p = new Point();
		d.getSize(p);
		getWindow().setBackgroundDrawableResource(R.drawable.switchserver_dialog_bg);
		// The width is one sixth of the display width, so a 1920 px wide display gives 320 px; the
		// height is the display height less 120 dp, and the window is pinned to the right edge.
		lp.width = p.x / 6;
		lp.height = p.y - Tool.dip2px(mContext, 120);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(lp);
		
		mHandler.sendEmptyMessageDelayed(DISMISS, 5000);
		initView();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// The pending DISMISS is removed before reposting so only one timer exists, and every key
		// restarts the full five seconds.
		mHandler.removeMessages(DISMISS);
		mHandler.sendEmptyMessageDelayed(DISMISS, 5000);
		return super.dispatchKeyEvent(event);
	}
	
	private void initView(){
		chooseServer = (ListView) findViewById(R.id.chooseServer_id);
		showServer();
	}

	private void showServer(){
		if (info != null) {
			final ArrayList<ServerBean> serverList = info.getServerList();
			if (!Tool.isListEmpty(serverList)) {
				chooseServer.setVisibility(View.VISIBLE);
				// This stays 0 when no server URL equals the current play URL, so the first row is
				// selected; if several servers match, the last match wins.
				int defaultPlayServerPosition = 0;
				ArrayList<String> serverNames = new ArrayList<String>();
				for (int i = 0; i < serverList.size(); i++) {
					ServerBean item = serverList.get(i);
					// A null server gets no name row.
					if (item != null) {
						serverNames.add(item.getServerName());
						
						if(info.getCurPlayUrl() != null && info.getCurPlayUrl().equals(item.getPlayUrl())){
							defaultPlayServerPosition = i;
						}
					}

				}
				chooseServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!Tool.isListEmpty(serverList, position)) {
							ServerBean serverBean = serverList.get(position);
							// The chosen URL is stored on the shared info object before play is
							// called.
							info.setCurPlayUrl(serverBean.getPlayUrl());
							if(mContext instanceof PlayBackActivity){
								LogUtil.i("hello", "it is PlayBackActivity.");
								int currentPosition = mContext.getCurrentPosition();
								// A current position of zero or less means there is nothing to
								// resume from, so the no-argument play() is called instead.
								if(currentPosition > 0)
									mContext.play(currentPosition);
								else 
									mContext.play();
									
							}
						}

					}
				});
				
				LogUtil.i("hello", "serverList: " + serverNames);
				NewServerAdapter adapter = new NewServerAdapter(mContext, serverNames);
				chooseServer.setAdapter(adapter);
				chooseServer.requestFocus();
				// Focus and selection go to the row of the server that is playing now, so the
				// remote's arrow keys start from it.
				chooseServer.setSelection(defaultPlayServerPosition);
			}
		}
	}
	
}
