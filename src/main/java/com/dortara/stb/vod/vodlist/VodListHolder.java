/*
 * Finds the list screen's views in VodListActivity's layout and gives the activity setters to
 * switch between the loading, content and no-data states. setNodataVis and clickType share
 * setRightView, which hides the name and page labels as INVISIBLE but the grid as GONE. The search
 * box does not search here: it widens when focused and opens SearchActivity when clicked.
 */
package com.dortara.stb.vod.vodlist;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.search.SearchActivity;
import com.dortara.stb.ui.LoadBar;
import com.dortara.stb.ui.MyListView;

public class VodListHolder {
	private TextView curVideo;
	private MyListView menuListView;
	private GridView content;
	private TextView curPage;
	private View view;
	/**
	 * The activity is used for findViewById, for starting SearchActivity and for the input method
	 * service.
	 */
	private VodListActivity mContext;
	private EditText searchEdittext;
	private TextView curGroupName;
	private View noData;
	private LoadBar bufferLayout;

	public VodListHolder(VodListActivity context) {
		this.mContext = context;
		initView();
	}

	private void initView() {
		menuListView = (MyListView) mContext.findViewById(R.id.vodlist_filter);
		searchEdittext = (EditText) mContext.findViewById(R.id.vodlist_search_edittext);
		searchEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The pivot is set at the right edge, so the box widens 1.6 times to the left.
					// The shrink animation reuses that pivot.
					ObjectAnimator anim = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.6f);
					v.setPivotX(v.getWidth());
					v.setPivotY(v.getHeight() / 2);
					anim.setDuration(200);
					anim.start();
				} else {
					ObjectAnimator anim = ObjectAnimator.ofFloat(v, "scaleX", 1.6f, 1.0f);
					anim.setDuration(200);
					anim.start();
				}
			}
		});
		searchEdittext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				mContext.startActivity(intent);
			}
		});
		searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the "next" action the soft keyboard is hidden. Returning false still lets the
				// default action run.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
					}
				}
				return false;
			}
		});
		content = (GridView) mContext.findViewById(R.id.vodlist_content);
		curGroupName = (TextView) mContext.findViewById(R.id.vodList_curGroupName);
		curPage = (TextView) mContext.findViewById(R.id.vodList_curPage);
		curVideo = (TextView) mContext.findViewById(R.id.vodList_curVideo);
		noData = mContext.findViewById(R.id.vodlist_noData);
		bufferLayout = (LoadBar) mContext.findViewById(R.id.buffer_layout);

		view = mContext.findViewById(R.id.view);
		// This placeholder takes the first focus. The activity later makes it unfocusable through
		// setViewNotFocus.
		view.requestFocus();

	}

	public void setViewNotFocus() {
		if (view != null) {
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}
	}

	public void setCurPage(String page) {
		// Null or empty text is ignored, so the label keeps its previous value.
		if (!TextUtils.isEmpty(page) && curPage != null) {
			curPage.setText(page);
		}
	}

	public void setCurVideo(String name) {
		if (!TextUtils.isEmpty(name) && curVideo != null) {
			curVideo.setText(name);
		}
	}

	public void setGroupName(String name) {
		if (!TextUtils.isEmpty(name) && curGroupName != null) {
			curGroupName.setText(name);
		}
	}

	public void setNodataVis(boolean vis) {
		// Showing no-data also hides the grid and the buffer. Hiding it shows the grid but leaves
		// the buffer to setBufferVis.
		if (vis) {
			noData.setVisibility(View.VISIBLE);
			setRightView(false);
			bufferLayout.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			setRightView(true);
		}
	}

	private void setRightView(boolean vis) {
		// The labels stay INVISIBLE and keep their space, while the grid is GONE.
		int v = vis ? View.VISIBLE : View.INVISIBLE;
		curVideo.setVisibility(v);
		curPage.setVisibility(v);
		content.setVisibility(vis ? View.VISIBLE : View.GONE);
	}

	public void clickType(boolean loadmore) {
		// For load-more nothing changes, so the loaded items stay visible while the next page
		// arrives.
		if (!loadmore) {
			bufferLayout.setVisibility(View.VISIBLE);
			setRightView(false);
		}
	}

	public void setBufferVis(boolean vis) {
		if (bufferLayout != null) {
			bufferLayout.setVisibility(vis ? View.VISIBLE : View.GONE);
		}
	}

	public GridView getVideoListView() {
		return content;
	}

	public MyListView getMenuListView() {
		return menuListView;
	}
}
