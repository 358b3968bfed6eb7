/*
 * A ListView that keeps its selected row steady as focus moves in and out, all driven from
 * onFocusChanged. A position stored with setSelectPos is applied once, on the next focus change
 * when no row is selected. The first focus gain selects row 0. The selected row's textBg child is
 * hidden while the list has focus, and while unfocused the list reports touch mode.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;

public class MyListView3 extends ListView {

    /**
     * True until the first focus gain, which forces the selection to row 0.
     */
    private boolean flag=true;

    public MyListView3(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public MyListView3(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MyListView3(Context context){
        super(context);
    }

    private int selectPos = -1;

    public void setSelectPos(int pos) {
        LogUtil.d("MyListView", "pos: " + pos);
        this.selectPos = pos;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        int p = getSelectedItemPosition();

        View sv = getSelectedView();
        if (sv != null) {
            // Re-selecting the same row at its current top offset keeps the list from scrolling
            // when focus returns.
            int top = getSelectedView().getTop();
            if (gainFocus) {
                setSelectionFromTop(p, top);
            }
        } else if (selectPos >= 0) {
            LogUtil.i("MyListView", "setSelection  selectPos: " + selectPos);
            // Posted, so it runs after this focus pass ends and also after the first-focus
            // setSelection(0) below; a pending position therefore wins over row 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // Child indexes count from the first visible row: position 12 with first
                    // visible row 10 is child 2. An off-screen row gives null and falls back to a
                    // plain setSelection.
                    View view = getChildAt(selectPos - getFirstVisiblePosition());
                    if (view != null) {
                        LogUtil.i("MyListView", "view!=null and setSelectionFromTop.");
                        setSelectionFromTop(selectPos, view.getTop());
                    }else {
                        LogUtil.i("MyListView", "view is null.");
                        setSelection(selectPos);
                    }
                    selectPos = -1;
                }
            });
        }else{
            LogUtil.i("MyListView", "setSelection  0..");
            setSelection(0);
        }

        // super.onFocusChanged is not called, so registered listeners are notified here.
        OnFocusChangeListener l = getOnFocusChangeListener();
        if (l != null) {
            l.onFocusChange(this, gainFocus);
        }

        if(gainFocus && flag){
            setSelection(0);
            flag = false;
        }

        View selectedChild = getSelectedView();
        if (selectedChild!=null) {
            View view = selectedChild.findViewById(R.id.textBg);
            if (null != view) {
                view.setVisibility(gainFocus ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isInTouchMode() {
        if(!this.hasFocus()) {
            return true;
        }else {
            return super.isInTouchMode();
        }
    }
}
