package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

/**
 * The HID cell: connects the paired gamepads through the HID host profile.
 */
class HidClickListener implements View.OnClickListener {

	private final Context context;

	HidClickListener(FloatWindowBigView view, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		BluetoothInstance.getInstance().connectToHIDFromPairedDevices(context);
	}
}
