/*
 * Lists the titles of ProblemItem entries, drawing the row at curPos in red and every other row in
 * white. Row views are reused through a holder kept in the view's tag.
 */
package com.dortara.stb.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.ProblemItem;

import java.util.ArrayList;

public class FeedbackItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ProblemItem> mList;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    private int curPos = -1;
    
    public FeedbackItemAdapter(Context context, ArrayList<ProblemItem> mList) {
        layoutInflater = LayoutInflater.from(context);
        this.mList = mList;
    }
    
    /**
     * Only stores the position. It does not call notifyDataSetChanged, so the caller must refresh
     * the list for the color to move.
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
            convertView = layoutInflater.inflate(R.layout.live_menu_item_text, null);
            holder = new ItemViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.groupText);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Both colors are opaque ARGB, red and white. One of them is set on every call, which
        // resets recycled rows.
        if (curPos == position) {
            holder.text.setTextColor(0xFFFF0000);
        } else {
            holder.text.setTextColor(0xFFFFFFFF);
        }
        // Reads the item directly, so position must be within mList and its entry must be
        // non-null.
        holder.text.setText(mList.get(position).getProblemTitle());
        return convertView;
    }
    
    private static class ItemViewHolder {
        
        TextView text;
    }

}
