/*
 * Shows a left-side list of NewEpgInfo items for playback over HomeActivity, with the activity's
 * current item marked. Picking a recorded item closes the dialog, stores the item in
 * HomeActivity.curNewEpgInfo and calls playVod. Picking one that is not recorded shows a message
 * and keeps the dialog open. The same activity field is read when the list is built, to find the
 * row to mark.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dortara.stb.R;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.playback.PlayBackInfoAdapter;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.MyListView3;

import java.util.ArrayList;

public class HomePlayBackListDialog extends Dialog {
    
    private static final String TAG = "HomePlayBackListDialog";
    private HomeActivity mContext;
    private MyListView3 playBackListView;
    private ArrayList<NewEpgInfo> newEpgInfoList;
    
    /**
     * The context must be a HomeActivity and the list must be non-null, since showPlayBackList
     * calls indexOf on it.
     */
    public HomePlayBackListDialog(Context context, ArrayList<NewEpgInfo> newEpgInfoList) {
        super(context, R.style.selectorDialog);

        mContext = (HomeActivity) context;
        this.newEpgInfoList = newEpgInfoList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_playback_dialog_layout);

        Window window = getWindow();

        WindowManager windowManager = window.getWindowManager();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        // Width is a quarter of the display, and height is the display minus the
        // play_back_dialog_y dimension. On a 1920 by 1080 display with a 100-pixel dimension, the
        // panel is 480 by 980 pixels.
        layoutParams.width = (1 * size.x / 4);
        layoutParams.height = size.y - mContext.getResources().getDimensionPixelSize(R.dimen.play_back_dialog_y);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(layoutParams);

        initView();
    }

    private void initView() {
        playBackListView = (MyListView3) findViewById(R.id.playBack_epgInfoList);
    
        playBackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tool.isListEmpty(newEpgInfoList, position)) {
                    return;
                }
                
                NewEpgInfo epgInfo = newEpgInfoList.get(position);
                // A null entry is treated like an unrecorded one and only produces the message.
                if (epgInfo == null || !epgInfo.isRecorded()) {
                    ToastUtil.show(R.string.not_recorded);
                    return;
                }
                
                // The dialog is dismissed before the activity field changes and playback starts.
                dismiss();
                
                mContext.curNewEpgInfo = epgInfo;
                mContext.playVod();
            }
        });
        showPlayBackList();
    }
    
    private void showPlayBackList() {
        playBackListView.setVisibility(View.VISIBLE);
        PlayBackInfoAdapter playBackInfoAdapter = new PlayBackInfoAdapter(mContext, newEpgInfoList, false);
        // indexOf compares with equals and returns -1 when the current item is not in the list.
        // That value is passed unchanged to the adapter and to the list view.
        int curIndex = newEpgInfoList.indexOf(mContext.curNewEpgInfo);
        LogUtil.i(TAG, "showPlayBackList curIndex: " + curIndex);
        playBackInfoAdapter.setCurIndex(curIndex);
        playBackListView.setAdapter(playBackInfoAdapter);
        playBackListView.setSelectPos(curIndex);
        playBackListView.setSelection(curIndex);
    }
}
