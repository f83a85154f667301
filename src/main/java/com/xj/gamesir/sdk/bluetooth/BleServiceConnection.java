package com.xj.gamesir.sdk.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

/**
 * The binding to BluetoothBLeService: once bound, the service is kept in the instance,
 * initialized and connected to the address the scan kept.
 */
public class BleServiceConnection implements ServiceConnection {

	private final BluetoothInstance instance;

	public BleServiceConnection(BluetoothInstance instance) {
		this.instance = instance;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		instance.bleService = ((BluetoothBLeService.LocalBinder) service).getService();
		if (!instance.bleService.initialize()) {
			LogUtil.e("GamesirListener", "Unable to initialize Bluetooth");
			return;
		}
		instance.bleService.connect(instance.address);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		instance.bleService = null;
	}
}
