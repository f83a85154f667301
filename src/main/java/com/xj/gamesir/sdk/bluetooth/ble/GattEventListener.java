/*
 * Calls come from the Bluetooth stack, not the main thread. The listener keeps only the service it
 * forwards to and reads the service's static BLEUseEncode flag, so that flag must be set before
 * discovery ends for the matching report characteristic to be chosen.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.UUID;

/**
 * The service's GATT callback. Connected: services are discovered and ACTION_GATT_CONNECTED is
 * broadcast. Services discovered: the pad is switched to encoded reports (or back) and
 * notifications are turned on for the report characteristic of that mode. Each changed
 * characteristic goes to broadcastUpdate. Disconnected: ACTION_GATT_DISCONNECTED is broadcast.
 */
public class GattEventListener extends BluetoothGattCallback {

	private final BluetoothBLeService service;

	public GattEventListener(BluetoothBLeService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// The service records every new state first, including intermediate ones that send no
		// broadcast.
		service.updateConnectionState(newState);
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// The result of discoverServices is only logged; when it is false, discovery never
			// starts and onServicesDiscovered does not follow.
			LogUtil.d("GamesirListener", "GATT connected, discoverServices " + gatt.discoverServices());
			// The device goes in the intent so ConnectStateReceiver can take its name for the
			// panel.
			broadcast(BluetoothBLeService.ACTION_GATT_CONNECTED, gatt);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			LogUtil.d("GamesirListener", "GATT disconnected");
			broadcast(BluetoothBLeService.ACTION_GATT_DISCONNECTED, gatt);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// On a failed discovery, neither the encode switch nor notifications are touched.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			service.logMessage("onServicesDiscovered status = " + status);
			return;
		}
		// The encode switch is written before notifications are enabled, so the pad sends reports
		// on the characteristic chosen below.
		service.changeToEncode(service.getSupportedGattServices(), BluetoothBLeService.BLEUseEncode);
		BluetoothGattService padService = gatt.getService(BluetoothBLeService.GAMESIR_BLE_SERVICE_UUID);
		if (padService == null) {
			service.logMessage("pad service not found");
			return;
		}
		// With BLEUseEncode true the encoded report characteristic is used, otherwise the plain
		// one; these must match the mode just written.
		UUID report = BluetoothBLeService.BLEUseEncode
				? UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR)
				: BluetoothBLeService.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID;
		BluetoothGattCharacteristic characteristic = padService.getCharacteristic(report);
		// A missing characteristic leaves notifications off, with no log, so no input arrives.
		if (characteristic != null) {
			service.setCharacteristicNotification(characteristic, true);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// No parsing happens here; every notification is handed to the service unchanged as
		// ACTION_DATA_AVAILABLE.
		service.broadcastUpdate("ACTION_DATA_AVAILABLE", characteristic);
	}

	/**
	 * Sent through the service's context, so receivers registered in this app, such as
	 * ConnectStateReceiver, get it.
	 */
	private void broadcast(String action, BluetoothGatt gatt) {
		Intent intent = new Intent(action);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice());
		service.sendBroadcast(intent);
	}
}
