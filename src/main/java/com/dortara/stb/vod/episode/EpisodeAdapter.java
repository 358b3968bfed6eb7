/*
 * Feeds one page of episodes to the grid, one text cell per episode showing its name. Views are
 * recycled through a small holder that caches the text view.
 */
package com.dortara.stb.vod.episode;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.Episode;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Episode> mList;

    /**
     * The context must be an Activity, or the cast throws.
     */
    public EpisodeAdapter(Context context, List<Episode> list) {
        this.layoutInflater = LayoutInflater.from((Activity) context);
        mList = list;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the position, not the Episode; callers look episodes up in their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.episode_list_item, null);
            holder = new ItemViewHolder();
            holder.mText = (TextView) convertView.findViewById(R.id.episode_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Positions beyond the list leave the recycled cell's old text in place.
        if (mList.size() > position) {
            Episode episode = mList.get(position);
            holder.mText.setText(episode.getEpisodeName());
        }
        return convertView;
    }

    private static class ItemViewHolder {
        TextView mText;
    }
}
