/*
 * A FrameLayout that inflates play_load_layout and shows a percentage label.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortara.stb.R;

public class PlayLoadBar extends FrameLayout {

    private TextView percentText;

    public PlayLoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.play_load_layout, this);

        percentText = (TextView) this.findViewById(R.id.play_percent);
    }

    public void setPercent(int percent){
        // Only values from 1 to 99 are shown as "N%"; 0, 100 and anything outside that range hide
        // the label.
        if(percent>0 && percent<100){
            percentText.setVisibility(VISIBLE);
            percentText.setText(percent+"%") ;
        }else{
            percentText.setVisibility(GONE);
        }
    }
}
