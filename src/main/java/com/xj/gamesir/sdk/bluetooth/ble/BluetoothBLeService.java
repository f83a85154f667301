/*
 * An Android bound service that holds one BLE GATT connection to a gamepad, turns characteristic
 * values into button and axis state, and forwards that state as a comma-separated string to
 * GamesirUnityInput. A client binds, calls initialize() to get the adapter and start a
 * ReadLoopTask thread, then connect(address), whose GATT events go to a GattEventListener built
 * with this service. broadcastUpdate decodes report 161 into axes and buttons and report 201 into
 * a status text broadcast. changeToEncode, sendVibration and writeCharactertisticData write to the
 * control characteristic through the shared bluetoothGatt field, which close() releases and sets
 * to null.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.Constants;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothBLeService extends Service {

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

	private static final String TAG = BluetoothBLeService.class.getSimpleName();
	public final static UUID GAMESIR_BLE_SERVICE_UUID = UUID
			.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR);
	public final static UUID GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID = UUID
			.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR);
	/**
	 * GATT client from the latest connect(); null before connect and after close(), which the
	 * read, notification, service and disconnect paths check for.
	 */
	BluetoothGatt bluetoothGatt;

	String deviceAddress;

	private BluetoothManager bluetoothManager;
	BluetoothAdapter bluetoothAdapter;

	public static boolean BLEUseEncode = true;
	/**
	 * Set only by changeToEncode when it finds the encode control characteristic, so sendVibration
	 * has nothing to write to until that has run.
	 */
	BluetoothGattCharacteristic controlCharacteristic = null;
	/**
	 * Layout: 0-3 sticks, 4-5 triggers, 6-7 hat x and y, each in -1..1.
	 */
	float axes[] = new float[8];

	/**
	 * Indices 0-9, 14 and 15 come from report bytes 8 and 9; 10-13 come from the hat mask.
	 */
	int buttons[] = new int[16];

	/**
	 * Direction mask built from the hat value: 1 up, 2 down, 4 left, 8 right, with diagonals as
	 * sums.
	 */
	public int hatchange = 0;
	/**
	 * Toggled by startRead, stopRead, readCharacteristic and sendVibration.
	 */
	boolean isRunning = true;

	/**
	 * Maps a 0..255 byte centred on 128 to -1..1, snapping the ends to ±1 and a small centre band
	 * to 0. Examples: 255 gives 0.992 then 1.0; 130 gives 0.0156 then 0.0; 192 gives 0.5.
	 */
	private static float normalizeAxis(int raw) {
		final float NEUTRAL_RANGE = 0.02f;
		final float EDGE_RANGE = 0.98f;
		float CENTER = 128.0f;
		float SCALE = 128.0f;
		float m = (raw - CENTER) / SCALE;
		if (m < -EDGE_RANGE)
			m = -1.0f;
		if (m > EDGE_RANGE)
			m = 1.0f;
		if (m > -(NEUTRAL_RANGE) && m < NEUTRAL_RANGE)
			m = 0.0f;
		return m;
	}

	/**
	 * Alert() puts 1 here; the queue has no bound, so put does not wait.
	 */
	BlockingQueue alertQueue = new LinkedBlockingQueue();

	public void Alert() {
		try {
			alertQueue.put(1);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	private static void logError(String msg) {
		Log.e(TAG, msg);
	}

	private Thread workerThread = null;
	private final BluetoothGattCallback gattCallback = new GattEventListener(
			this);

	/**
	 * Reads two hex digits at every third position, as in a colon-separated address, and stops
	 * after six bytes. "12:34:..." gives 0x12, 0x34 and so on. A shorter string leaves the
	 * remaining bytes 0, and non-hex digits make parseInt throw.
	 */
	public byte[] BtaddrToHex(String btaddr) {
		byte baddr[] = new byte[6];
		int index = 0, i = 0, size = btaddr.length();
		for (; i < size; i += 3) {
			baddr[index] = (byte) Integer.parseInt(btaddr.substring(i, i + 1)
					+ btaddr.substring(i + 1, i + 2), 16);
			index += 1;
			if (index >= 6)
				break;
		}
		return baddr;
	}

	private final IBinder binder = new LocalBinder(this);

	/**
	 * getService returns the enclosing instance, the same object this binder is built with.
	 */
	public class LocalBinder extends Binder {
		BluetoothBLeService mbperipheralService;

		LocalBinder(BluetoothBLeService service) {
			mbperipheralService = service;
		}

		public BluetoothBLeService getService() {
			return BluetoothBLeService.this;
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "onBind");
		return binder;
	}

	/**
	 * Last accepted packet, kept so that repeats can be dropped.
	 */
	byte[] lastValue = null;

	// Connection state changes need no handling here.
	void updateConnectionState(int state) {
	}

	void logMessage(String msg) {
		logError(msg);
	}

	void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic) {
		// A null or empty value, or one whose bytes equal the previous packet, is ignored before
		// any state changes.
		byte[] value = characteristic.getValue();
		if (value == null || value.length <= 0
				|| Arrays.equals(value, lastValue)) {
			return;
		}
		lastValue = value;
		// Bytes are sign-extended here, so 0xC9 becomes -55; the mask after decryption turns it
		// back into 201.
		int raw[] = new int[value.length];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = value[i];
		}
		// 16-byte packets from the encoded handle characteristic are
		// decrypted first
		int data[] = SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR
				.equals(characteristic.getUuid().toString())
				&& raw.length == 16 ? Gamesir.decryJoyData(raw) : raw;
		for (int i = 0; i < data.length; i++) {
			data[i] &= 0xff;
		}
		Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
		// Any first byte other than 161 or 201 returns without sending anything.
		int reportId = data[0];
		if (reportId != 161) {
			if (reportId != 201) {
				return;
			}
			// battery / version report
			StringBuilder builder = new StringBuilder();
			// This branch reads indices 7 to 19, so a 201 packet shorter than 20 bytes throws.
			// Versions print byte pairs high first, e.g. data[8]=1, data[7]=5 gives " 01.05";
			// bytes 14 and 13 join as hex, so 0x01 and 0x02 give 258.
			builder.append("\u7535\u91cf\u3001\u7248\u672c\u539f\u59cb\u6570\u636e:");
			for (int b : data) {
				builder.append(String.format("%02x ", b & 0xff));
			}
			builder.append("\n\u6570\u636e\u89e3\u6790\n\u786c\u4ef6\u7248\u672c ="
					+ String.format(" %02d.%02d", data[8], data[7]));
			builder.append("\t\u84dd\u7259\u7248\u672c ="
					+ String.format(" %02d.%02d", data[10], data[9]));
			builder.append("\t\u8f6f\u4ef6\u7248\u672c ="
					+ String.format(" %02d.%02d", data[12], data[11]));
			builder.append("\n"
					+ Integer.valueOf(String.format("%02x", data[14])
							+ String.format("%02x", data[13]), 16) + "\u5e74");
			builder.append(String.format("%02d\u6708", data[15]));
			builder.append(String.format("%02d\u65e5", data[16]));
			builder.append(String.format("%02d\u65f6", data[17]));
			builder.append(String.format("%02d\u5206", data[18]));
			builder.append(String.format(" \u7535\u91cf:%02d", data[19]));
			intent.putExtra("KEY_CODE_FROM_SERVICE_STATE_DATA",
					builder.toString());
			// The text travels in the "KEY_CODE_FROM_SERVICE_STATE_DATA" extra of a
			// "KEY_CODE_FROM_SERVICE_SDK" broadcast.
			sendBroadcast(intent);
			return;
		}

		// joystick report
		axes[0] = normalizeAxis(data[2]);
		axes[1] = normalizeAxis(data[3]);
		axes[2] = normalizeAxis(data[4]);
		axes[3] = normalizeAxis(data[5]);
		float leftTrigger = normalizeAxis(data[6]);
		if (leftTrigger > 0.98)
			leftTrigger = 1.0f;
		if (leftTrigger < 0.002)
			leftTrigger = 0.0f;
		axes[4] = leftTrigger;
		float rightTrigger = normalizeAxis(data[7]);
		if (rightTrigger > 0.98)
			rightTrigger = 1.0f;
		if (rightTrigger < 0.002)
			rightTrigger = 0.0f;
		axes[5] = rightTrigger;

		// Byte 8 bits 0x04 and 0x20 and byte 9 bits 0x10 and 0x80 map to no button.
		buttons[0] = (data[8] & 0x01) != 0 ? 1 : 0;
		buttons[1] = (data[8] & 0x02) != 0 ? 1 : 0;
		buttons[2] = (data[8] & 0x08) != 0 ? 1 : 0;
		buttons[3] = (data[8] & 0x10) != 0 ? 1 : 0;
		buttons[4] = (data[8] & 0x40) != 0 ? 1 : 0;
		buttons[5] = (data[8] & 0x80) != 0 ? 1 : 0;
		buttons[6] = (data[9] & 0x01) != 0 ? 1 : 0;
		buttons[7] = (data[9] & 0x02) != 0 ? 1 : 0;
		buttons[8] = (data[9] & 0x04) != 0 ? 1 : 0;
		buttons[9] = (data[9] & 0x08) != 0 ? 1 : 0;
		buttons[14] = (data[9] & 0x20) != 0 ? 1 : 0;
		buttons[15] = (data[9] & 0x40) != 0 ? 1 : 0;

		// hat switch: bit mask for the d-pad buttons plus x/y axes
		switch (data[10] & 0x0f) {
		case 1:
			hatchange = 1;
			axes[6] = 0.0f;
			axes[7] = -1.0f;
			break;
		case 2:
			hatchange = 9;
			axes[6] = 1.0f;
			axes[7] = -1.0f;
			break;
		case 3:
			hatchange = 8;
			axes[6] = 1.0f;
			axes[7] = 0.0f;
			break;
		case 4:
			hatchange = 10;
			axes[6] = 1.0f;
			axes[7] = 1.0f;
			break;
		case 5:
			hatchange = 2;
			axes[6] = 0.0f;
			axes[7] = 1.0f;
			break;
		case 6:
			hatchange = 6;
			axes[6] = -1.0f;
			axes[7] = 1.0f;
			break;
		case 7:
			hatchange = 4;
			axes[6] = -1.0f;
			axes[7] = 0.0f;
			break;
		case 8:
			hatchange = 5;
			axes[6] = -1.0f;
			axes[7] = -1.0f;
			break;
		default:
			hatchange = 0;
			axes[6] = 0.0f;
			axes[7] = 0.0f;
			break;
		}
		// Unpacks the mask, e.g. value 2 gives hatchange 9, so buttons 10 (up) and 13 (right) are
		// 1.
		buttons[10] = (hatchange & 1) != 0 ? 1 : 0;
		buttons[11] = (hatchange & 2) != 0 ? 1 : 0;
		buttons[12] = (hatchange & 4) != 0 ? 1 : 0;
		buttons[13] = (hatchange & 8) != 0 ? 1 : 0;

		// Output is 16 buttons then 8 axes, each followed by a comma, so 24 fields with a trailing
		// comma.
		for (int i = 0; i < buttons.length; i++) {
			dataBuilder.append(buttons[i]);
			dataBuilder.append(",");
		}
		for (int i = 0; i < axes.length; i++) {
			dataBuilder.append(axes[i]);
			dataBuilder.append(",");
		}
		lastData = dataBuilder.toString();
		// Clears the shared builder so the next packet starts empty.
		dataBuilder.delete(0, dataBuilder.length());
		GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(1000), lastData);
	}

	@SuppressWarnings("unchecked")
	void changeToEncode(List gattServices, boolean encode) {
		if (gattServices == null) {
			return;
		}
		try {
			for (BluetoothGattService gattService : (List<BluetoothGattService>) gattServices) {
				String uuid = gattService.getUuid().toString();
				if (SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR.equals(uuid)) {
					for (BluetoothGattCharacteristic characteristic : gattService
							.getCharacteristics()) {
						if (characteristic
								.getUuid()
								.toString()
								.equals(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR)) {
							controlCharacteristic = characteristic;
							byte command[] = new byte[2];
							command[0] = 7;
							command[1] = (byte) (encode ? 1 : 0);
							Log.e("test", "write ChangeToEncodeCharacteristic");
							writeCharactertisticData(controlCharacteristic,
									command);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the caller for at least 400 ms and leaves isRunning false; reading resumes only after
	 * startRead or readCharacteristic.
	 */
	void sendVibration() {
		try {
			Thread.sleep(300);
			stopRead();
			Thread.sleep(100);
			writeCharactertisticData(controlCharacteristic,
					Constants.VIBRATION_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	StringBuilder dataBuilder = new StringBuilder();
	String lastData = "";

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Set even when the method then returns false.
		isRunning = true;
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w("BleLogTag", "BluetoothAdapter not initialized");
			return false;
		}
		return bluetoothGatt.readCharacteristic(characteristic);
	}

	public void startRead() {
		isRunning = true;
		Log.i("BleLogTag", "startRead() isRunning = " + isRunning);
	}

	public void stopRead() {
		isRunning = false;
		Log.i("BleLogTag", "stopRead() isRunning = " + isRunning);
	}

	/**
	 * Writes with response (WRITE_TYPE_DEFAULT). After a failed first write it retries every 5 ms,
	 * at most 11 more times, and then stops without reporting the failure.
	 */
	public void writeCharactertisticData(
			BluetoothGattCharacteristic sensorMonitorEnableCharacteristic,
			byte[] valueArray) {
		if (sensorMonitorEnableCharacteristic == null) {
			logError("link loss charateristic not found!");
			return;
		}
		sensorMonitorEnableCharacteristic.setValue(valueArray);
		sensorMonitorEnableCharacteristic
				.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		boolean status = bluetoothGatt
				.writeCharacteristic(sensorMonitorEnableCharacteristic);
		logError("writeCharacteristic uuid = "
				+ SampleGattAttributes.lookup(
						sensorMonitorEnableCharacteristic.getUuid().toString(),
						" unknow uuid ") + "  return status = " + status);
		/*
		 * A write may fail, so if status is failed, wait and retry the write
		 * before giving up.
		 */
		int retryWriteTimes = 0;
		while (!status && retryWriteTimes <= 10) {
			try {
				Thread.sleep(5);
				status = bluetoothGatt
						.writeCharacteristic(sensorMonitorEnableCharacteristic);
				retryWriteTimes++;
				logError("----xxxxx writeCharacteristic retry status = "
						+ status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Android creates services through a public no-argument constructor.
	 */
	public BluetoothBLeService() {
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * The manager is cached while the adapter is fetched again on every call. The worker thread is
	 * started once and is not replaced on later calls.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		if (workerThread == null) {
			workerThread = new Thread(new ReadLoopTask(this));
			workerThread.start();
		}
		return true;
	}

	/**
	 * getRemoteDevice throws IllegalArgumentException for a malformed address. true means only
	 * that a connection was requested; the result arrives later through gattCallback.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}

		// autoConnect is false, so this makes a direct connection attempt. A client left from an
		// earlier connect is closed first.
		close();
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		this.deviceAddress = address;
		return true;
	}

	/**
	 * Completion is reported asynchronously to gattCallback.
	 */
	public void disconnect() {
		if (bluetoothAdapter != null && bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			// close는 onUnbind()에서 자동으로 호출된다.
		} else {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

	}

	/**
	 * Null before connect; the list holds services only once discovery has finished.
	 */
	public List getSupportedGattServices() {
		if (bluetoothGatt == null)
			return null;

		return bluetoothGatt.getServices();
	}

	/**
	 * Nulling the field puts later calls on their not-initialized branches and makes a second
	 * close() do nothing.
	 */
	public void close() {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.close();
		bluetoothGatt = null;
	}
}
