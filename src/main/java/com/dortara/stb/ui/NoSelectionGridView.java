/*
 * A GridView whose isInTouchMode override makes it claim touch mode while unfocused, only on API
 * 19 to 21. AbsListView consults touch mode when deciding whether to draw its selector, so an
 * unfocused grid there shows no selection highlight; other API levels keep the default behaviour.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoSelectionGridView extends GridView{

    public NoSelectionGridView(Context context) {
        this(context, null);
    }

    public NoSelectionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoSelectionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isInTouchMode() {
        // On API 19 to 21, an unfocused grid always reports touch mode.
        if(Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT ||
                Build.VERSION_CODES.KITKAT_WATCH == Build.VERSION.SDK_INT ||
                Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT) {
            if (!this.hasFocus()) {
                return true;
            } else {
                return super.isInTouchMode();
            }
        }else{
            return super.isInTouchMode();
        }
    }

}
