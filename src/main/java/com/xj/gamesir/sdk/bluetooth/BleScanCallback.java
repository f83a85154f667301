package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

/**
 * The LE scan started by autoConnectToGCM. The first device named like a Gamesir BLE pad
 * ("Gamesir" with "BLE" or "GCM" in any case) stops the scan; its address is kept and
 * BluetoothBLeService is bound, whose connection then connects to that address.
 */
public class BleScanCallback implements BluetoothAdapter.LeScanCallback {

	private final BluetoothInstance instance;

	public BleScanCallback(BluetoothInstance instance) {
		this.instance = instance;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String name = device.getName();
		if (name == null || !name.contains("Gamesir")
				|| !(name.toLowerCase().contains("ble") || name.toLowerCase().contains("gcm"))) {
			return;
		}
		LogUtil.d("GamesirListener", "onLeScan found " + name + " " + device.getAddress());
		BluetoothInstance.adapter.stopLeScan(this);
		instance.address = device.getAddress();
		Intent intent = new Intent(instance.context, BluetoothBLeService.class);
		instance.context.bindService(intent, instance.serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
