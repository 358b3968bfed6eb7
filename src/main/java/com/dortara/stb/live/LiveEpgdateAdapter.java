/*
 * Lists guide dates as two-line rows: a weekday label from Tool.dayForWeek3 and a short date cut
 * from the same string. The row at the index given to the constructor is drawn orange-red and the
 * rest white. There is no setter for that index, so selecting another date means building a new
 * adapter.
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
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class LiveEpgdateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> mList;
    private Context mContext;
    private int index;
    public LiveEpgdateAdapter(Context context, ArrayList<String> list, int selectIndex) {
        mContext=context;
        layoutInflater=LayoutInflater.from(mContext);
        mList = list;
        index=selectIndex;
    }

    @Override
    public int getCount() {
        return mList.size();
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
            convertView=layoutInflater.inflate(R.layout.epgdate_item_text2, null);
            holder=new ItemViewHolder();
            holder.text1=(TextView)convertView.findViewById(R.id.epgDateText1);
            holder.text2=(TextView)convertView.findViewById(R.id.epgDateText2);
            convertView.setTag(holder);
        }else{
            holder=(ItemViewHolder) convertView.getTag();
        }
        String weekDay="";
        String epgDate=null;
        // Any exception from the weekday lookup or the substring sends the row to the catch, which
        // shows the raw string as the first line and leaves the second line empty.
        try {
            weekDay=Tool.dayForWeek3(mList.get(position));
            // Keeps characters 5 through 9. For a string laid out as yyyy-MM-dd that is MM-dd, and
            // a string shorter than 10 characters throws and takes the fallback.
            epgDate=mList.get(position).substring(5, 10);
        } catch (Exception e) {
            weekDay=mList.get(position);
            epgDate="";
        }
        holder.text1.setText(weekDay);
        holder.text2.setText(epgDate);
        // Both lines are recolored in each branch so a recycled row does not keep an old
        // highlight.
        if(position==index){
            holder.text1.setTextColor(mContext.getResources().getColor(R.color.orangered));
            holder.text2.setTextColor(mContext.getResources().getColor(R.color.orangered));
        }else{
            holder.text1.setTextColor(Color.WHITE);
            holder.text2.setTextColor(Color.WHITE);
        }
        return convertView;
    }
    private static class ItemViewHolder {
        TextView text1;
        TextView text2;
    }
}
