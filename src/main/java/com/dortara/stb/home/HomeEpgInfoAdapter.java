/*
 * Backs the home program guide list with NewEpgInfo rows that show a play time, the program text
 * and a status label. getView picks the label and the colors from the item. A now-playing item
 * gets the playing label in red; any other item gets white text, with a playback label when
 * recorded and a preview label otherwise. setCurPlayPos moves a gray-red background to one row and
 * redraws the list.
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
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class HomeEpgInfoAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<NewEpgInfo> epgInfoList;
    /**
     * -1 marks no row, so no background is highlighted until setCurPlayPos is called.
     */
    private int curPlayPos = -1;
    
    /**
     * The context must be an Activity, or the cast throws. The list is held by reference.
     */
    public HomeEpgInfoAdapter(Context context, ArrayList<NewEpgInfo> epgInfoList) {
        layoutInflater = LayoutInflater.from((Activity) context);
        this.epgInfoList = epgInfoList;
    }
    
    public void setCurPlayPos(int curPlayPos) {
        this.curPlayPos = curPlayPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return epgInfoList.size();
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
            convertView = layoutInflater.inflate(R.layout.home_epginfo_item_layout, null);
            holder = new ItemViewHolder();
            holder.epgInfoTime = (TextView) convertView.findViewById(R.id.epgInfo_time);
            holder.epgInfoTxt = (TextView) convertView.findViewById(R.id.epgInfo_txt);
            holder.epgInfo_status = (TextView) convertView.findViewById(R.id.epgInfo_status);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (!Tool.isListEmpty(epgInfoList, position)) {
            NewEpgInfo epgInfo = epgInfoList.get(position);
            if (epgInfo != null) {
                holder.epgInfoTime.setText(epgInfo.getEpgPlayTime());
                holder.epgInfoTxt.setText(epgInfo.getEpgText());
                // Colors are set in both branches, so a recycled row never keeps red text from an
                // earlier now-playing item.
                if (epgInfo.isNowPlay()) {
                    holder.epgInfo_status.setText(R.string.home_playing_status);
                    holder.epgInfoTime.setTextColor(Tool.getColor(R.color.newhome_red_color));
                    holder.epgInfoTxt.setTextColor(Tool.getColor(R.color.newhome_red_color));
                    holder.epgInfo_status.setTextColor(Tool.getColor(R.color.newhome_red_color));
                } else {
                    holder.epgInfoTime.setTextColor(Tool.getColor(R.color.white));
                    holder.epgInfoTxt.setTextColor(Tool.getColor(R.color.white));
                    holder.epgInfo_status.setTextColor(Tool.getColor(R.color.white));
                    if (epgInfo.isRecorded()) {
                        holder.epgInfo_status.setText(R.string.home_playback_status);
                    } else {
                        holder.epgInfo_status.setText(R.string.home_preview_status);
                    }
                }
                // The playing state and the highlighted row are separate. The item flagged as now
                // playing gets red text, while curPlayPos only chooses the background, so the two
                // can fall on different rows.
                if (curPlayPos == position) {
                    convertView.setBackgroundResource(R.drawable.grayred_bg);
                } else {
                    convertView.setBackgroundResource(R.drawable.one_pixel);
                }
            }
        }
        return convertView;
    }

    private static class ItemViewHolder {

        TextView epgInfoTime;
        TextView epgInfoTxt;
        TextView epgInfo_status;
    }
}
