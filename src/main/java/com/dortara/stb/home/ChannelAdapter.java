/*
 * Backs a channel list view with ChannelInfo rows that show a formatted channel number and a name.
 * The owner passes its list at construction and later calls setClickPos to move the highlight.
 * getView reads the two stored positions to pick each row's background, and it reuses row views
 * through a holder kept in the view's tag.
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
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ChannelInfo> channelList;
    private int selectedPos = -1;
    private int clickPos = -1;
    
    /**
     * The context must be an Activity, or the cast throws ClassCastException. The list is held by
     * reference, so the caller's changes to it show after the next refresh.
     */
    public ChannelAdapter(Context context, ArrayList<ChannelInfo> channelList) {
        layoutInflater = LayoutInflater.from((Activity) context);
        this.channelList = channelList;
    }
    
    /**
     * A negative clickPos keeps the previous click row, while selectedPos is always replaced. For
     * example, setClickPos(3, 3) paints row 3 red, and a later setClickPos(-1, 5) keeps row 3 as
     * the click row but turns it gray-red.
     */
    public void setClickPos(int clickPos, int selectedPos) {
        if (clickPos >= 0) {
            this.clickPos = clickPos;
        }
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channelList.size();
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
            convertView = layoutInflater.inflate(R.layout.channel_item_layout, null);
            holder = new ItemViewHolder();
            holder.channelNo = (TextView) convertView.findViewById(R.id.channelNo);
            holder.channelName = (TextView) convertView.findViewById(R.id.channelName);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (!Tool.isListEmpty(channelList, position)) {
            ChannelInfo channelInfo = channelList.get(position);
            if (channelInfo != null) {
                holder.channelName.setText(channelInfo.getChannelName());
                holder.channelNo.setText(Tool.formatNumeber(channelInfo.getChannelNo()));
            }
        }
        // Each branch sets a background, so a recycled view never keeps the look of the row it
        // showed before.
        if (position == clickPos) {
            if (position == selectedPos) {
                convertView.setBackgroundResource(R.drawable.newhome_red_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.grayred_bg);
            }
        } else {
            convertView.setBackgroundResource(R.drawable.one_pixel);
        }
        return convertView;
    }
    
    private static class ItemViewHolder {
        
        TextView channelNo;
        TextView channelName;
    }

}
