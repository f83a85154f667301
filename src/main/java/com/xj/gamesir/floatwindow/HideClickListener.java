package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * The hide cell: closes the panel back to the small icon.
 */
class HideClickListener implements View.OnClickListener {

	private final Context context;

	HideClickListener(FloatWindowBigView view, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		MyWindowManager.removeBigWindow(context);
		MyWindowManager.createSmallWindow(context);
	}
}
