/*
 * Lists EPG entries with their play time, title and a recorded icon, in one of two colouring modes
 * fixed at construction. With isFromLive true, a row turns red when its entry reports isNowPlay,
 * and setCurIndex changes nothing. Otherwise the row at the index given to setCurIndex is red and
 * every other row white. Rows are recycled through a view holder kept in the view's tag.
 */
package com.dortara.stb.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class PlayBackInfoAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private ArrayList<NewEpgInfo> newEpgInfoList;
	private boolean isFromLive = false;
	/**
	 * -1 matches no position, so in playback mode no row is red until setCurIndex is called.
	 */
	private int curPos = -1;
	
	public void setCurIndex(int pos){
		this.curPos = pos;
	}
	
	public PlayBackInfoAdapter(Context mContext, ArrayList<NewEpgInfo> newEpgInfoList, boolean isFromLive){
		// The cast requires an Activity context; any other context throws ClassCastException.
		layoutInflater = LayoutInflater.from((Activity)mContext);
		this.newEpgInfoList = newEpgInfoList;
		this.isFromLive = isFromLive;
	}

	@Override
	public int getCount() {
		return newEpgInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the NewEpgInfo entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.playbackinfo_item_layout, null);
			holder = new ItemViewHolder();
			holder.playBackTime = (TextView) convertView.findViewById(R.id.playBack_time);
			holder.playBackTxt = (TextView) convertView.findViewById(R.id.playBack_txt);
			holder.playBackIcon = convertView.findViewById(R.id.playback_playIcon);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		// When this check fails or the entry is null, a recycled row keeps its previous text, icon
		// and, in live mode, colour.
		if(!Tool.isListEmpty(newEpgInfoList,position)){
			NewEpgInfo newEpgInfo = newEpgInfoList.get(position);
			if(newEpgInfo != null){
				holder.playBackTime.setText(newEpgInfo.getEpgPlayTime());
				holder.playBackTxt.setText(newEpgInfo.getEpgText());
				holder.playBackIcon.setVisibility(newEpgInfo.isRecorded() ? View.VISIBLE : View.GONE);
				if(isFromLive){//直播界面epg标注正在播放
					holder.playBackTime.setTextColor(newEpgInfo.isNowPlay() ? Color.RED : Color.WHITE);
					holder.playBackTxt.setTextColor(newEpgInfo.isNowPlay() ? Color.RED : Color.WHITE);
				}
			}
		}
		
		if(!isFromLive){//回看界面
			// In this mode colour comes only from curPos, and both branches set it so recycled
			// rows drop an old highlight.
			if(curPos == position){
				holder.playBackTime.setTextColor(Color.RED);
				holder.playBackTxt.setTextColor(Color.RED);
			}else {
				holder.playBackTime.setTextColor(Color.WHITE);
				holder.playBackTxt.setTextColor(Color.WHITE);
			}
		}
		
		return convertView;
	}
	
	private static class ItemViewHolder {
		TextView playBackTime,playBackTxt;
		View playBackIcon;
	}

}
