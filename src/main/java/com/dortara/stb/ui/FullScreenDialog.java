/*
 * A Dialog that inflates the full-screen loading layout and stretches its window to match the
 * parent in both directions.
 */
package com.dortara.stb.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dortara.stb.R;

/**
 * A loading overlay that fills the whole window, shown while a screen waits for its first reply.
 */
public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_fullscreen_loading);
		// Without this the window keeps the size the theme gives a dialog.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
