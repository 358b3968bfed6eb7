/*
 * Shows one text row per group name from a list of strings, coloring the row at groupIndex
 * orange-red and the rest white, with views recycled through an ItemViewHolder.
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

import java.util.ArrayList;

public class LiveGroupAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> mList;
    private Context mContext;
    /**
     * Starts at 0, so the first group is highlighted until setGroupIndex is called; setting it
     * does not redraw the list by itself.
     */
    private int groupIndex;
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
    public LiveGroupAdapter(Context context, ArrayList<String> list) {
        mContext=context;
        layoutInflater=LayoutInflater.from(mContext);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the group name, so callers read mList themselves.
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
            convertView=layoutInflater.inflate(R.layout.live_group_text, null);
            holder=new ItemViewHolder();
            holder.text=(TextView)convertView.findViewById(R.id.groupText);
            convertView.setTag(holder);
        }else{
            holder=(ItemViewHolder) convertView.getTag();
        }
        holder.text.setText(mList.get(position));
        // Both branches set a color so that a recycled row loses any highlight from its earlier
        // position.
        if(position==groupIndex){
            holder.text.setTextColor(mContext.getResources().getColor(R.color.orangered));
        }else{
            holder.text.setTextColor(Color.WHITE);
        }
        return convertView;
    }
    private static class ItemViewHolder {
        TextView text;
    }
}
