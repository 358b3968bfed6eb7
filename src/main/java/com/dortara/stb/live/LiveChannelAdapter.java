/*
 * Turns a plain list of ChannelInfo into rows showing the channel number, the name and the current
 * programme text. The row at curPos is colored orange-red and the rest white. The list is held by
 * reference, so changes the caller makes to it appear once the adapter is told to refresh. Views
 * are reused through an ItemViewHolder stored in each row's tag.
 */
package com.dortara.stb.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class LiveChannelAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<ChannelInfo> channelList;
    private Context mContext;
    /**
     * This is the list position to highlight. As an int field it starts at 0, so the first row is
     * highlighted until setCurPos is called, and setting it does not redraw the list by itself.
     */
    private int curPos;

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    public LiveChannelAdapter(Context context, ArrayList<ChannelInfo> ciList) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        channelList = ciList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the ChannelInfo.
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
            convertView = layoutInflater.inflate(R.layout.live_channel_item_layout, null);
            holder = new ItemViewHolder();
            holder.channelNo = (TextView) convertView.findViewById(R.id.channelNo);
            holder.channelName = (TextView) convertView.findViewById(R.id.channelName);
            holder.channelCurPlay = (TextView) convertView.findViewById(R.id.channel_curPlay);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (channelList != null && channelList.size() > position) {
            ChannelInfo ci = channelList.get(position);
            if (ci != null) {
                holder.channelName.setText(ci.getChannelName());
                holder.channelNo.setText(Tool.formatNumeber(ci.getChannelNo()));
                // A null or empty programme text falls back to the home_tv_noepg string resource,
                // so a present channel never shows a blank third line.
                if (TextUtils.isEmpty(ci.getCurPlayInfo())) {
                    holder.channelCurPlay.setText(R.string.home_tv_noepg);
                } else {
                    holder.channelCurPlay.setText(ci.getCurPlayInfo());
                }
            }
            // Both text colors are set in each branch because a recycled row may still carry the
            // highlight from an earlier position.
            if (position == curPos) {
                holder.channelName.setTextColor(mContext.getResources().getColor(R.color.orangered));
                holder.channelCurPlay.setTextColor(mContext.getResources().getColor(R.color.orangered));
            } else {
                holder.channelName.setTextColor(Color.WHITE);
                holder.channelCurPlay.setTextColor(Color.WHITE);
            }
        }
        return convertView;
    }

    private static class ItemViewHolder {
        TextView channelNo;
        TextView channelName;
        TextView channelCurPlay;
    }

}
