/*
 * Lists playback dates as text rows. Each stored date string is turned into a label by
 * Tool.dayForWeek. The row chosen with setCurIndex is painted red and every other row white.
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
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class PlayBackEpgDateAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private ArrayList<String> mList;
	/**
	 * -1 matches no position, so no date is highlighted until setCurIndex is called.
	 */
	private int curPos = -1;
	public void setCurIndex(int pos){
		this.curPos = pos;
	}
	
	public PlayBackEpgDateAdapter(Context mContext, ArrayList<String> mList){
		// The cast requires an Activity context; any other context throws ClassCastException.
		layoutInflater = LayoutInflater.from((Activity)mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = layoutInflater.inflate(R.layout.playback_epgdate_item_text, null);
			holder = new ItemViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.epgDateText);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		String epgDate = null;
		// If dayForWeek throws for a string, the raw string is shown instead, so one unparsable
		// date still gets a row.
		try{
			epgDate = Tool.dayForWeek(mList.get(position));
		}catch(Exception e){
			epgDate = mList.get(position);
		}
		
		holder.text.setText(epgDate);

		// Both branches set the colour because recycled views keep the colour of their previous
		// row.
		if(curPos == position){
			holder.text.setTextColor(Color.RED);
		}else {
			holder.text.setTextColor(Color.WHITE);
		}
		
		return convertView;
	}
	private static class ItemViewHolder {
		TextView text;
	}

}
