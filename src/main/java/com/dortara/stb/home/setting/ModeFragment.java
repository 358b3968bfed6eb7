/*
 * Lets the user choose between mode 0 and mode 1 (logged as public and private) and marks the
 * current choice by showing one of two indicator views. When the view is built, it reads the saved
 * mode and shows the matching indicator. Choosing mode 0 takes effect at once. Choosing mode 1
 * first opens an unlock dialog and applies the same steps only if MujiTVApplication.checkOk is
 * true when the dialog is dismissed. Both paths save the mode, swap the indicators, set clickMode
 * and call the two list builders in the same order.
 */
package com.dortara.stb.home.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeUnLockDialog;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

public class ModeFragment extends Fragment{
    private static final String TAG = "ModeFragment";

    private SettingActivity mContext;
    private View normalModelIc, privateModeIc ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast needs a SettingActivity host; any other activity makes it throw
        // ClassCastException.
        mContext = (SettingActivity)getActivity();
        View rootView = inflater.inflate(R.layout.setting_mode_layout,container,false);
        rootView.findViewById(R.id.normal_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPos(0);
            }
        });
        normalModelIc = rootView.findViewById(R.id.normal_mode_ic);
        rootView.findViewById(R.id.private_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPos(1);
            }
        });
        privateModeIc = rootView.findViewById(R.id.private_mode_ic);
        // Only 0 shows the mode 0 indicator; any other stored value is displayed as mode 1.
        if(Tool.getMode(mContext) == 0){
            normalModelIc.setVisibility(View.VISIBLE);
            privateModeIc.setVisibility(View.INVISIBLE);
        }else{
            normalModelIc.setVisibility(View.INVISIBLE);
            privateModeIc.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Only 0 is applied directly; every other value goes through the unlock dialog.
     */
    private void clickPos(int i){//0：普通模式；1：私密模式
        if(i == 0){
            // The mode is saved before the shared flag is set and the list builders are called,
            // the same order the unlock path uses.
            Tool.saveMode2Sp(mContext ,0);
            normalModelIc.setVisibility(View.VISIBLE);
            privateModeIc.setVisibility(View.INVISIBLE);
            MujiTVApplication.clickMode = true;
            MujiTVApplication.makeGroupListByMode();
            MujiTVApplication.makeAllChannelListByMode();
            LogUtil.i("0514","switch 2 public-mode");
        }else{
            showLockDialog();
        }
    }

    private void showLockDialog(){
        // A new dialog is built on every mode 1 click, so each attempt needs its own unlock.
        HomeUnLockDialog lockDialog = new HomeUnLockDialog(mContext);
        // Every way of closing the dialog ends here, so the outcome is decided by checkOk, not by
        // how the dialog closed. It is cleared first, so an earlier unlock does not count.
        MujiTVApplication.checkOk = false;
        lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.i(TAG,"LockDialog dismiss");
                if(MujiTVApplication.checkOk){
                    Tool.saveMode2Sp(mContext ,1);
                    normalModelIc.setVisibility(View.INVISIBLE);
                    privateModeIc.setVisibility(View.VISIBLE);
                    MujiTVApplication.clickMode = true;
                    MujiTVApplication.makeGroupListByMode();
                    MujiTVApplication.makeAllChannelListByMode();
                    LogUtil.i("0514","switch 2 private-mode");
                }
            }
        });
        // show returns at once, so the switch happens later in the dismiss listener, not here.
        lockDialog.show();
    }
}
