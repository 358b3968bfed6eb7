/*
 * Loading indicator inflated from load_layout that shows either a spinner or a tip message. The
 * setText overloads hide the spinner and show the text. hideText shows the spinner again and hides
 * the text.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortara.stb.R;

public class LoadBar extends FrameLayout {
    private TextView text;
    public LoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.load_layout, this);
        text = ((TextView)findViewById(R.id.common_buffer_tip));
    }
    public void setText(String txt) {
        findViewById(R.id.common_progressbar).setVisibility(View.GONE);
        if(text != null ) {
            text.setVisibility(View.VISIBLE);
            text.setText(txt);
        }
    }

    /**
     * This overload passes a string resource id to TextView.setText, not a number to display.
     */
    public void setText(int txt) {
        findViewById(R.id.common_progressbar).setVisibility(View.GONE);
        if(text != null ) {
            text.setVisibility(View.VISIBLE);
            text.setText(txt);
        }
    }

    public void hideText() {
        findViewById(R.id.common_progressbar).setVisibility(View.VISIBLE);
        if(text != null ) {
            text.setVisibility(View.GONE);
        }
    }



}
