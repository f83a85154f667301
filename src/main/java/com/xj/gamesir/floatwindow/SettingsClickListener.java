package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The settings button: opens Android's Bluetooth settings and closes the panel back to the small
 * icon.
 */
class SettingsClickListener implements View.OnClickListener {

	private final Context context;

	SettingsClickListener(FloatWindowBigView view, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		// The panel's context is the service, which starts activities only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		MyWindowManager.removeBigWindow(context);
		MyWindowManager.createSmallWindow(context);
	}
}
