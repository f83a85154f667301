package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.xj.gamesir.floatwindow.HidConnectListCallback;
import com.xj.gamesir.floatwindow.MyWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the gamepads in HID mode through Android's HID host profile proxy.
 */
public class HidConncetUtil {

	private Context context;

	public HidConncetUtil(Context context) {
		this.context = context;
	}

	/**
	 * Hands the callback the connected HID devices whose names pass checkHidDeviceName. Whether
	 * the HID host profile could be asked at all is kept in MyWindowManager.isHIDSupport.
	 */
	public void getHidConncetList(final HidConnectListCallback callback) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		MyWindowManager.isHIDSupport = adapter != null && adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
				for (BluetoothDevice device : proxy.getConnectedDevices()) {
					if (GamesirUtil.checkHidDeviceName(device.getName())) {
						devices.add(device);
					}
				}
				adapter.closeProfileProxy(profile, proxy);
				callback.onHidConnectList(devices);
			}

			@Override
			public void onServiceDisconnected(int profile) {
			}
		}, BluetoothProfile.HID_HOST);
	}

	/**
	 * Bonds the device if it is not bonded yet, and connects it through the HID host profile.
	 */
	public void connect(final BluetoothDevice device) {
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			device.createBond();
		}
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				try {
					// connect(BluetoothDevice) is not in the public SDK, so it is looked up on the proxy.
					proxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(proxy, device);
				} catch (Exception e) {
					LogUtil.e("GamesirListener", "HID connect " + e.toString());
				}
				adapter.closeProfileProxy(profile, proxy);
			}

			@Override
			public void onServiceDisconnected(int profile) {
			}
		}, BluetoothProfile.HID_HOST);
	}
}
