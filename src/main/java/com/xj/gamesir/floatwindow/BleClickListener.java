package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

/**
 * The GCM (BLE) cell: disconnects GCM when connected, else scans for a GCM gamepad.
 */
class BleClickListener implements View.OnClickListener {

	private final Context context;

	BleClickListener(FloatWindowBigView view, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (MyWindowManager.isBLEConnnected) {
			BluetoothInstance.getInstance().disConnectGCM(context);
		} else {
			BluetoothInstance.getInstance().autoConnectToGCM(context);
		}
	}
}
