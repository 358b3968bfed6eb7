/*
 * Adapts a list of title strings to rows of vodlist_filter_item, reusing recycled rows through a
 * view holder. The list is held as given, so a caller who changes it must call
 * notifyDataSetChanged; a null list shows no rows.
 */
package com.dortara.stb.vod.vodlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;

import java.util.List;

/**
 * Shows titles on a MyListView (the VOD list's categories, the settings pages), in the order of
 * the caller's list; each row holds the textBg mark of the chosen one.
 */
public class LeftFilterAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<String> mList;

	public LeftFilterAdapter(Context context, List<String> titles) {
		layoutInflater = LayoutInflater.from(context);
		mList = titles;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the title; callers that want the text read their own list at
		// that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A new row is inflated only when none is recycled, and the holder kept in its tag saves a
		// findViewById on each bind.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.vodlist_filter_item, parent, false);
			holder = new ItemViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.filterText);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		holder.text.setText(mList.get(position));
		return convertView;
	}

	private static class ItemViewHolder {
		TextView text;
	}
}
