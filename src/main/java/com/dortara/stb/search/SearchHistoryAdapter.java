/*
 * Backs a list view of history strings: getView shows historyList entries by position and reuses
 * recycled rows through an ItemViewHolder kept in the row's tag.
 */
package com.dortara.stb.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<String> historyList;

    /**
     * Keeps the list reference it is given rather than a copy.
     */
    public SearchHistoryAdapter(Context context, ArrayList<String> historyList) {
        layoutInflater = LayoutInflater.from(context);
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0.
        return (!Tool.isListEmpty(historyList)) ? historyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // When Tool.isListEmpty(historyList, position) reports true, the boxed position is
        // returned instead of a string, so callers must check the type.
        return !Tool.isListEmpty(historyList, position) ? historyList.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        ItemViewHolder mItemViewHolder;
        // A new row is inflated only when none is recycled; its TextView is found once and cached
        // in the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.search_history_item, null);
            mItemViewHolder = new ItemViewHolder();
            mItemViewHolder.mText = view.findViewById(R.id.searchPadTxt);
            view.setTag(mItemViewHolder);
        } else {
            mItemViewHolder = (ItemViewHolder) view.getTag();
        }
        // Positions past the end keep whatever text the reused row already had.
        if (historyList.size() > position) {
            mItemViewHolder.mText.setText(historyList.get(position));
        }
        return view;
    }

    private static class ItemViewHolder {
        TextView mText;
    }
}
