package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Takes the gamepads the HID host profile reports connected, keeps the HID state and the first
 * one's name, and refreshes the panel's labels.
 */
public class HidConnectListCallback {

	private final FloatWindowBigView view;
	private final TextView infoText;
	private final TextView hidText;
	private final TextView sppText;
	private final TextView bleText;

	public HidConnectListCallback(FloatWindowBigView view, TextView infoText, TextView hidText, TextView sppText,
			TextView bleText, Context context) {
		this.view = view;
		this.infoText = infoText;
		this.hidText = hidText;
		this.sppText = sppText;
		this.bleText = bleText;
	}

	public void onHidConnectList(List<BluetoothDevice> devices) {
		MyWindowManager.isHIDConnnected = !devices.isEmpty();
		if (!devices.isEmpty()) {
			MyWindowManager.conn_dev_name = devices.get(0).getName();
		}
		FloatWindowBigView.refreshConnectState(view, infoText, hidText, sppText, bleText);
	}
}
