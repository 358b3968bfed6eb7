/*
 * Shows programme guide entries from a list of NewEpgInfo. Each row holds the play time, the
 * programme text and an icon that appears only for recorded entries. Entries flagged as now
 * playing are drawn orange-red and all others white. Rows are recycled through an ItemViewHolder
 * kept in the view tag.
 */
package com.dortara.stb.live;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class LiveEpgInfoAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<NewEpgInfo> newEpgInfoList;
    private Context mContext;
    public LiveEpgInfoAdapter(Context context, ArrayList<NewEpgInfo> nlist) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        newEpgInfoList = nlist;
    }
    @Override
    public int getCount() {
        return newEpgInfoList.size();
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
        ItemViewHolder holder=null;
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.epginfo_item_layout2, null);
            holder=new ItemViewHolder();
            holder.playBackTime=(TextView)convertView.findViewById(R.id.playBack_time);
            holder.playBackTxt=(TextView)convertView.findViewById(R.id.playBack_txt);
            // Kept as a plain View because only its visibility is ever changed.
            holder.playBackIcon=convertView.findViewById(R.id.playback_playIcon);
            convertView.setTag(holder);
        }else{
            holder=(ItemViewHolder) convertView.getTag();
        }
        // The list and position are checked through Tool.isListEmpty before get is called. When
        // that check or the null test fails, the recycled row keeps whatever it last displayed.
        if(!Tool.isListEmpty(newEpgInfoList, position)){
            NewEpgInfo info=newEpgInfoList.get(position);
            if(info!=null){
                holder.playBackTime.setText(info.getEpgPlayTime());
                holder.playBackTxt.setText(info.getEpgText());
                // GONE rather than INVISIBLE removes the icon's space from the row for entries
                // that are not recorded.
                holder.playBackIcon.setVisibility(info.isRecorded()?View.VISIBLE:View.GONE);
                // The color follows the entry's own isNowPlay flag, not a position held by the
                // adapter, so the caller marks the current programme in the data.
                if(info.isNowPlay()){
                    holder.playBackTime.setTextColor(mContext.getResources().getColor(R.color.orangered));
                    holder.playBackTxt.setTextColor(mContext.getResources().getColor(R.color.orangered));
                }else{
                    holder.playBackTime.setTextColor(Color.WHITE);
                    holder.playBackTxt.setTextColor(Color.WHITE);
                }
            }
        }
        return convertView;
    }
    private static class ItemViewHolder {
        TextView playBackTime;
        TextView playBackTxt;
        View playBackIcon;
    }
}
