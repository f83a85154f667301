package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

/**
 * Receives the SDK's SPP and GATT connect and disconnect broadcasts, keeps the state the panel
 * shows and refreshes an open panel. A connect carrying the device names it.
 */
class ConnectStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean connected = "ACTION_SPP_CONNECTED".equals(action) || BluetoothBLeService.ACTION_GATT_CONNECTED.equals(action);
		if ("ACTION_SPP_CONNECTED".equals(action) || "ACTION_SPP_DISCONNECTED".equals(action)) {
			MyWindowManager.isSPPConnnected = connected;
		} else {
			MyWindowManager.isBLEConnnected = connected;
		}
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (connected && device != null) {
			MyWindowManager.conn_dev_name = device.getName();
		}
		MyWindowManager.refreshBigWindow();
	}
}
