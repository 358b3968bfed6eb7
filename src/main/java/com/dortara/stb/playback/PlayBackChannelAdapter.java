/*
 * Supplies channel rows to a list view, one row per ChannelInfo in the list passed in, each
 * showing the channel number, the channel name and a collected icon. The caller marks one row as
 * current with setCurIndex. curPos is read only in getView, so the red highlight moves only when
 * rows are drawn again; every other row is painted white. Rows are recycled through a view holder
 * kept in each view's tag.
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
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class PlayBackChannelAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private ArrayList<ChannelInfo> channelList;
	/**
	 * -1 matches no position, so no row is highlighted until setCurIndex is called.
	 */
	private int curPos = -1;
	
	public void setCurIndex(int pos){
		this.curPos = pos;
	}
	
	public PlayBackChannelAdapter(Context mContext, ArrayList<ChannelInfo> channelList){
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		layoutInflater = LayoutInflater.from((Activity)mContext);
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the ChannelInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemViewHolder holder;
		// A new row view is inflated only when there is none to recycle; its child views are
		// looked up once and kept in the holder.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.playback_channel_item_layout, null);
			holder = new ItemViewHolder();
			holder.channelNo = (TextView) convertView.findViewById(R.id.channelNo);
			holder.channelName = (TextView) convertView.findViewById(R.id.channelName);
			holder.collectIcon = convertView.findViewById(R.id.channelCollectIcon);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		// If this check fails or the entry is null, a recycled row keeps the text and icon of the
		// row it last showed.
		if(channelList != null && channelList.size() > position){
			ChannelInfo channelInfo = channelList.get(position);
			if(channelInfo != null){
				holder.channelName.setText(channelInfo.getChannelName());
				holder.channelNo.setText(Tool.formatNumeber(channelInfo.getChannelNo()));
				holder.collectIcon.setVisibility(channelInfo.isCollected() ? View.VISIBLE : View.GONE);
			}
		}

		// Both branches set the colour because a recycled view still carries the colour of its
		// previous row.
		if(curPos == position){
			holder.channelName.setTextColor(Color.RED);
			holder.channelNo.setTextColor(Color.RED);
		}else {
			holder.channelName.setTextColor(Color.WHITE);
			holder.channelNo.setTextColor(Color.WHITE);
		}
		
		return convertView;
	}
	private static class ItemViewHolder {
		TextView channelNo,channelName;
		View collectIcon;
	}

}
