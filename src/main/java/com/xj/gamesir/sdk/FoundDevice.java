package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A controller picked from the bonded devices: its name and the device. Parcelable so it can
 * travel to GamesirService as an intent extra.
 */
public class FoundDevice implements Parcelable {

	private final String name;
	private final BluetoothDevice bluetoothDevice;

	public FoundDevice(String name, BluetoothDevice bluetoothDevice) {
		this.name = name;
		this.bluetoothDevice = bluetoothDevice;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeParcelable(bluetoothDevice, flags);
	}

	public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
		@Override
		public FoundDevice createFromParcel(Parcel in) {
			return new FoundDevice(in.readString(), in.readParcelable(BluetoothDevice.class.getClassLoader()));
		}

		@Override
		public FoundDevice[] newArray(int size) {
			return new FoundDevice[size];
		}
	};
}
