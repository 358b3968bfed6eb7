/*
 * Supplies the search pad's keys to a GridView from one of two fixed arrays, chosen by isJp. setJp
 * changes the choice and calls notifyDataSetChanged, so the grid redraws with the other set, and
 * getCount and getItem follow the same flag. Each cell is a recycled TextView whose holder is kept
 * in the view's tag.
 */
package com.dortara.stb.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;

public class SearchPadAdapter extends BaseAdapter {

    private boolean isJp = false;
    private SearchActivity mContext;

    private static class ItemViewHolder {
        TextView mText;
    }

    // 英文字母
    public static String[] data = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    /**
     * 54 kana cells, including the ", 。 and 小 marker keys that SearchHolder folds, and four
     * single-space filler cells that its click handler ignores.
     */
    public static String[] data_jp = new String[]{"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "\"", "い", "き", "し", "ち", "に", "ひ", "み", " ", "り", " ", "。", "う", "く", "す", "つ", "ぬ", "ふ", "む", "ゆ", "る", "を", "小", "え", "け", "せ", "て", "ね", "へ", "め", " ", "れ", " ", "一", "お", "こ", "そ", "と", "の", "ほ", "も", "よ", "ろ", "ん"};

    public SearchPadAdapter(SearchActivity context, boolean isJp) {
        this.mContext = context;
        this.isJp = isJp;
    }

    /**
     * Notifying makes the grid ask for getCount and getView again, so the cell count switches
     * between 36 and 54.
     */
    public void setJp(boolean isJp) {
        this.isJp = isJp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (isJp) {
            return data_jp.length;
        } else {
            return data.length;
        }
    }

    @Override
    public Object getItem(int position) {
        if (isJp) {
            return data_jp[position];
        } else {
            return data[position];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder mHolder = null;
        // A new cell is inflated and its TextView stored in the tag; a recycled cell reuses the
        // stored holder, and only its text changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_pad_item, null);
            mHolder = new ItemViewHolder();
            mHolder.mText = (TextView) convertView.findViewById(R.id.searchPadTxt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ItemViewHolder) convertView.getTag();
        }
        if (isJp) {
            // A position past the current array leaves the recycled cell's old text unchanged.
            if (data_jp.length > position) {
                mHolder.mText.setText(data_jp[position]);
            }
        } else {
            if (data.length > position) {
                mHolder.mText.setText(data[position]);
            }
        }
        return convertView;
    }
}
