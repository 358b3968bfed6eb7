/*
 * Binds a list of group names to text rows and highlights the one clicked row. Both the item and
 * the id are just the position, so callers read the name from their own list. Rows are recycled
 * through ItemViewHolder.
 */
package com.dortara.stb.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;

import java.util.ArrayList;

/**
 * Adapter for the group list on Home. The clicked group is marked with a background, as
 * ChannelAdapter marks its clicked channel.
 */
public class GroupAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<String> groupList;
    /**
     * -1 highlights no row until setClickPos is called.
     */
    private int clickPos = -1;

    public GroupAdapter(Context context, ArrayList<String> groupList) {
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        layoutInflater = LayoutInflater.from((Activity) context);
        this.groupList = groupList;
    }

    /**
     * Marks the row at this position and rebinds every visible row.
     */
    public void setClickPos(int clickPos) {
        this.clickPos = clickPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupList.size();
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
        ItemViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row's layout parameters come from the list when it
            // is added.
            convertView = layoutInflater.inflate(R.layout.live_menu_item_text, null);
            holder = new ItemViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.groupText);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.groupName.setText(groupList.get(position));
        // Both branches set a background because recycled rows carry their old one.
        if (position == clickPos) {
            convertView.setBackgroundResource(R.drawable.grayred_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.one_pixel);
        }
        return convertView;
    }

    private static class ItemViewHolder {

        TextView groupName;
    }

}
