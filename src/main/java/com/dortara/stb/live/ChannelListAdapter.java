/*
 * Lists the channels of one GroupInfo in an Android list, showing each channel's formatted number
 * and name and painting the row of the current channel with the pressed color. The group and the
 * current channel id sit in fields that the setters replace. Each getView call reads them again,
 * so new values appear once the list redraws. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.dortara.stb.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.tool.Tool;

public class ChannelListAdapter extends BaseAdapter {

    private Context mContext;
    private GroupInfo curGroupInfo;
    /**
     * This is a channel id, not a list position; getView turns it into a position through
     * GroupInfo.getCurrentChannelPos.
     */
    private int currentId;

    public ChannelListAdapter(Context context, GroupInfo info, int id) {
        mContext = context;
        curGroupInfo = info;
        currentId = id;
    }

    /**
     * Neither setter calls notifyDataSetChanged, so after changing the id or the group the caller
     * must trigger a redraw itself.
     */
    public void setCurrentId(int id) {
        currentId = id;
    }

    public void setCurGroupInfo(GroupInfo info) {
        curGroupInfo = info;
    }

    @Override
    public int getCount() {
        if (curGroupInfo == null || curGroupInfo.getChannelList() == null) {
            return 0;
        }
        return curGroupInfo.getChannelList().size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the ChannelInfo, so callers index the group's
        // channel list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the root layout params from the XML are not applied.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.live_channellist, null);
            viewHolder.lineNumber = (TextView) convertView.findViewById(R.id.lineNumber);
            viewHolder.channelName = (TextView) convertView.findViewById(R.id.channelName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (curGroupInfo != null && curGroupInfo.getChannelList() != null && curGroupInfo.getChannelList().size() > position) {
            ChannelInfo ci = curGroupInfo.getChannelList().get(position);
            if (ci != null) {
                viewHolder.channelName.setText(ci.getChannelName());
                viewHolder.lineNumber.setText(Tool.formatNumeber(ci.getChannelNo()));
            }
        }

        // getCurrentChannelPos returns -1 when the id is not in the group, and -1 matches no
        // position, so no row is highlighted; the else branch clears a highlight that a recycled
        // row may still carry.
        if (position == curGroupInfo.getCurrentChannelPos(currentId)) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.live_channelitem_press));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView lineNumber;
        private TextView channelName;
    }

}
