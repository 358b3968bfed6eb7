package com.dortara.stb.home.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortara.stb.R;

import java.util.List;

/**
 * Page titles of the settings list. Each row also holds textBg, which MyListView shows on the
 * selected row while the list has no focus.
 */
public class SettingTitleAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<String> mList;

    public SettingTitleAdapter(Context context, List<String> list) {
        layoutInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.setting_title_item, null);
            holder = new ItemViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.setting_title_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.text.setText(mList.get(position));
        return convertView;
    }

    private static class ItemViewHolder {
        TextView text;
    }
}
