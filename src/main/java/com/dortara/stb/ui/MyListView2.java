/*
 * Focus-restoring ListView that stores a pixel offset along with the position. setSelectionFromTop
 * then places the restored row at the offset the caller gave, not where its current view sits.
 * Both values are reset after use. Focus handling, listener notification and textBg toggling
 * follow the same steps as MyListView.
 */
package com.dortara.stb.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;

public class MyListView2 extends ListView {

	private int selectPos = -1;
	private int top = 0;

	public MyListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectPos(int pos, int top) {
		LogUtil.d("MyListView", "pos: " + pos + " top: " + top);
		selectPos = pos;
		this.top = top;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		int selectedPos = this.getSelectedItemPosition();
		if (getSelectedView() != null) {
			// This local top shadows the stored field; only the posted runnable reads the field.
			int top = getSelectedView().getTop();
			if(gainFocus) {
				setSelectionFromTop(selectedPos, top);
			}
		} else if (selectPos >= 0) {
			LogUtil.i("MyListView", "setSelection  selectPos: " + selectPos);
			post(new Runnable() {
				public void run() {
					// pos and top are read when the runnable runs, so a setSelectPos call in
					// between replaces both.
					setSelectionFromTop(selectPos, top);
					selectPos = -1;
					top = 0;
				}
			});
		} else {
			LogUtil.i("MyListView", "setSelection  0..");
			setSelection(0);
		}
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
