/*
 * Switches the tip setting between 0 and 1, marked by two indicator views. When the view is built
 * it reads the stored value; each click stores the new value at once and swaps the indicators.
 * Unlike ModeFragment, neither choice needs confirmation.
 */
package com.dortara.stb.home.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortara.stb.R;
import com.dortara.stb.tool.Tool;

public class TipFragment extends Fragment{

    private Context mContext;
    private View openIc, closeIc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.setting_tip_layout,container,false);
        rootView.findViewById(R.id.tip_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPos(0);
            }
        });
        openIc = rootView.findViewById(R.id.tip_open_ic);
        rootView.findViewById(R.id.tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPos(1);
            }
        });
        closeIc = rootView.findViewById(R.id.tip_close_ic);
        // Only 0 marks the open indicator; any other stored value shows as closed.
        if(Tool.getTip(mContext) == 0){//0:开启；1：关闭
            openIc.setVisibility(View.VISIBLE);
            closeIc.setVisibility(View.INVISIBLE);
        }else{
            openIc.setVisibility(View.INVISIBLE);
            closeIc.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void clickPos(int i){//0:开启；1：关闭
        // The value is saved before the indicators change; only 0 and 1 reach here, from the two
        // click listeners.
        Tool.saveTip2Sp(mContext,i);
        if(i == 0){
            openIc.setVisibility(View.VISIBLE);
            closeIc.setVisibility(View.INVISIBLE);
        }else{
            openIc.setVisibility(View.INVISIBLE);
            closeIc.setVisibility(View.VISIBLE);
        }
    }

}
