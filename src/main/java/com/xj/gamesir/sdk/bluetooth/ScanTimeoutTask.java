package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;

import java.util.TimerTask;

/**
 * Ends the LE scan of autoConnectToGCM once its time is up, whether or not a pad was found.
 */
public class ScanTimeoutTask extends TimerTask {

	private final BleScanCallback callback;

	public ScanTimeoutTask(BluetoothInstance instance, BleScanCallback callback, Context context) {
		this.callback = callback;
	}

	@Override
	public void run() {
		LogUtil.d("GamesirListener", "autoConnectToBLE  --- stopLeScan (timeout)");
		BluetoothInstance.adapter.stopLeScan(callback);
	}
}
