/*
 * Feeds a list view one text row per string in the given list, reusing rows through a view holder.
 * The list is kept by reference and not copied, so the caller's later edits change the count and
 * the rows.
 */
package com.dortara.stb.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;

import java.util.ArrayList;

/**
 * Shows server names for the catch-up server choice. The list's own selection marks the server.
 */
public class NewServerAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> mList;

    public NewServerAdapter(Context context, ArrayList<String> list) {
        layoutInflater=LayoutInflater.from(context);
        mList = list;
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
        // Only a new row pays for inflating the layout and looking up its text view. A recycled
        // row already carries its holder in the tag, so the later branch only reads it back and
        // resets the text.
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.live_menu_item_text, null);
            holder=new ItemViewHolder();
            holder.text=(TextView)convertView.findViewById(R.id.groupText);
            convertView.setTag(holder);
        }else{
            holder=(ItemViewHolder) convertView.getTag();
        }
        holder.text.setText(mList.get(position));
        return convertView;
    }
    private static class ItemViewHolder {
        TextView text;
    }
}
