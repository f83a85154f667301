package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

/**
 * The SPP cell: disconnects SPP when connected, else connects the paired gamepads over SPP.
 */
class SppClickListener implements View.OnClickListener {

	private final Context context;

	SppClickListener(FloatWindowBigView view, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (MyWindowManager.isSPPConnnected) {
			BluetoothInstance.getInstance().disConnectSPP(context);
		} else {
			BluetoothInstance.getInstance().connectToSPPFromPairedDevices(context);
		}
	}
}
