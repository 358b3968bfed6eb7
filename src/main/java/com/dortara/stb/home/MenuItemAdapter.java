/*
 * Binds a list of strings to single-text rows, reusing inflated rows through a view-holder tag,
 * and colours one chosen position differently. The owner sets that position with setClickPos and
 * then calls notifyDataSetChanged to redraw.
 */
package com.dortara.stb.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

/**
 * Text list of the live menu's servers and decoders. The row at curPos is drawn red and all other
 * rows white.
 */
public class MenuItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<String> mList;
    /**
     * -1 matches no row, so every row is white until setClickPos is called.
     */
    private int curPos = -1;

    public MenuItemAdapter(Context context, ArrayList<String> mList) {
        layoutInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later changes to it show after
        // notifyDataSetChanged.
        this.mList = mList;
    }

    /**
     * Stores the position only and does not refresh the list; callers call notifyDataSetChanged.
     */
    public void setClickPos(int curPos) {
        this.curPos = curPos;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's string.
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
            // Inflated once per new row; later binds reach the TextView through the holder stored
            // in the tag.
            convertView = layoutInflater.inflate(R.layout.live_menu_item_text, null);
            holder = new ItemViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.groupText);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Both colors are set on every bind because recycled rows keep their last color.
        if (curPos == position) {
            holder.text.setTextColor(Tool.getColor(R.color.red));
        } else {
            holder.text.setTextColor(Tool.getColor(R.color.white));
        }
        // Text is set on every bind, so a recycled row never keeps the previous string.
        holder.text.setText(mList.get(position));
        return convertView;
    }

    private static class ItemViewHolder {

        TextView text;
    }

}
