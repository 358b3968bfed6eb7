/*
 * Reuses LeftFilterAdapter unchanged for the settings page titles; the constructor only hands the
 * context and list on.
 */
package com.dortara.stb.home.setting;

import android.content.Context;

import com.dortara.stb.vod.vodlist.LeftFilterAdapter;

import java.util.List;

/**
 * Page titles of the settings list: the same title rows on a MyListView as the VOD categories.
 */
public class SettingTitleAdapter extends LeftFilterAdapter {

    public SettingTitleAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
