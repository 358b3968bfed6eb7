/*
 * Shows three decoder rows, each with a mark icon, and keeps Constants.DECODE_MODE and its saved
 * copy under DECODE_MODE in the SETTING_CONFIG preferences in step with the clicked row. A click
 * maps the row to a mode, writes it and moves the mark.
 */
package com.dortara.stb.home.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortara.stb.R;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.LogUtil;

/**
 * Settings page for the decoder: row 0 hard (mode 3), row 1 soft (mode 2), row 2 exo (mode 1).
 * The players pick the saved mode up when they start or when HomeActivity restarts.
 */
public class DecodeFragment extends Fragment {
    private static final String TAG = "DecodeFragment";

    private Context mContext;
    /**
     * Filled in row order by onCreateView; showMark expects all three to be set.
     */
    private View[] icons = new View[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.setting_decode_layout, container, false);
        int[] rows = {R.id.setting_decode_hard, R.id.setting_decode_soft, R.id.setting_decode_exo};
        int[] ics = {R.id.setting_decode_hard_ic, R.id.setting_decode_soft_ic, R.id.setting_decode_exo_ic};
        for (int i = 0; i < rows.length; i++) {
            // Copied to a final local so that each listener keeps its own row index.
            final int row = i;
            rootView.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPos(row);
                }
            });
            icons[i] = rootView.findViewById(ics[i]);
        }
        // Mode 3 marks row 0, mode 2 row 1, any other mode row 2.
        showMark(Constants.DECODE_MODE == 3 ? 0 : Constants.DECODE_MODE == 2 ? 1 : 2);
        return rootView;
    }

    private void clickPos(int row) {
        // 3 - row gives row 0 mode 3, row 1 mode 2 and row 2 mode 1, the inverse of the mark
        // choice in onCreateView.
        Constants.DECODE_MODE = 3 - row;
        SharedPreferences sp = mContext.getSharedPreferences(Constants.SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("DECODE_MODE", Constants.DECODE_MODE);
        // commit writes synchronously, so the value is stored before the mark moves.
        editor.commit();
        LogUtil.i(TAG, "DECODE_MODE: " + Constants.DECODE_MODE);
        showMark(row);
    }

    private void showMark(int row) {
        for (int i = 0; i < icons.length; i++) {
            // INVISIBLE keeps each icon's space, so the rows do not shift when the mark moves.
            icons[i].setVisibility(i == row ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
