/*
 * ListView that restores a chosen row when focus changes. A caller stores an adapter position with
 * setSelectPos, and onFocusChanged selects that row after layout, then resets the stored value to
 * -1. With no stored position and no selected view, it falls back to row 0. It also notifies the
 * focus listener itself and toggles the textBg of the selected row.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;

public class MyListView extends ListView {

	private int selectPos = -1;
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectPos(int pos) {
		LogUtil.d("MyListView2", "pos: " + pos);
		selectPos = pos;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		int selectedPos = this.getSelectedItemPosition();
		if (getSelectedView() != null) {
			int top = getSelectedView().getTop();
			if(gainFocus) {
				setSelectionFromTop(selectedPos, top);
			}
		} else if (selectPos >= 0) {
			LogUtil.i("MyListView", "setSelection  selectPos: " + selectPos);
			// post defers the work until queued layout has run. selectPos is read when the
			// runnable executes, not when it is posted.
			post(new Runnable() {
				public void run() {
					// getChildAt indexes visible children, so the adapter position is taken
					// relative to the first visible one.
					View view = getChildAt(selectPos - getFirstVisiblePosition());
					if (view != null) {
						LogUtil.i("MyListView", "view!=null and setSelectionFromTop.");
						setSelectionFromTop(selectPos, view.getTop());
					} else {
						LogUtil.i("MyListView", "view is null.");
						setSelection(selectPos);
					}
					selectPos = -1;
				}
			});

		} else {
			LogUtil.i("MyListView", "setSelection  0..");
			// This also runs on focus loss when nothing is selected.
			setSelection(0);
		}
		// super.onFocusChanged is not called, so the registered OnFocusChangeListener is notified
		// here instead.
		OnFocusChangeListener onFocusChangeListener = getOnFocusChangeListener();
		if(onFocusChangeListener!=null){
			onFocusChangeListener.onFocusChange(this, gainFocus);
		}
		View selectedChild = getSelectedView();
		if(selectedChild!=null){
			View textBg = selectedChild.findViewById(R.id.textBg);
			if(textBg!=null){
				textBg.setVisibility(gainFocus? View.INVISIBLE: View.VISIBLE);
			}
			if(!gainFocus){
				selectedChild.setSelected(false);
			}
		}
	}

	@Override
	public boolean isInTouchMode() {
		// Report touch mode while unfocused so the selection is kept for the focused state
		return !hasFocus() || super.isInTouchMode();
	}
}
