/*
 * Fills the video grid with a poster and a name for each entry of a BaseData list owned by the
 * caller. getView reuses recycled rows through a view holder stored in the row's tag, and reloads
 * the poster and name only when the row's text differs from the item's name.
 */
package com.dortara.stb.vod.vodlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.BaseData;
import com.dortara.stb.tool.ImageLoaderUtil;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<BaseData> mList;

	public VideoListAdapter(Context context, List<BaseData> list) {
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		this.layoutInflater = LayoutInflater.from((Activity) context);
		mList = list;
	}

	@Override
	public int getCount() {
		// The count reads the caller's live list, so the caller must call notifyDataSetChanged
		// after changing that list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BaseData, so callers read items from their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.video_list_item, null);
			holder = new ItemViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.video_image);
			holder.mText = (TextView) convertView.findViewById(R.id.video_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// A position past the list's end leaves the recycled row as it was.
		if (mList.size() > position) {
			BaseData item = mList.get(position);
			// A row that already shows this name skips a new image load and setText.
			if (!item.getVideoName().equals(holder.mText.getText().toString())) {
				ImageLoaderUtil.displayImage(item.getVideoLogo(), holder.mImage, R.drawable.vod_default_poster);
				holder.mText.setText(item.getVideoName());
			}
		}
		return convertView;
	}

	private static class ItemViewHolder {
		ImageView mImage;
		TextView mText;
	}
}
