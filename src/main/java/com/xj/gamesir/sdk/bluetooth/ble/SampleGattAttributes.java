package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;

/**
 * The pad's GATT service and characteristics (UUIDs in lower case, as UUID.toString() gives
 * them) and their names for the log. The pad's own UUIDs are not known here: these stand in
 * for them until they are.
 */
public class SampleGattAttributes {

	public static final String GAMESIR_BLE_SERVICE_UUID_STR = "0000fff0-0000-1000-8000-00805f9b34fb";
	/** Plain input reports. */
	public static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000fff1-0000-1000-8000-00805f9b34fb";
	/** Encoded input reports, sent once encoding is switched on. */
	public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR = "0000fff2-0000-1000-8000-00805f9b34fb";
	/** Commands to the pad: the encode switch and vibration. */
	public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR = "0000fff3-0000-1000-8000-00805f9b34fb";

	private static final HashMap<String, String> attributes = new HashMap<String, String>();

	static {
		attributes.put(GAMESIR_BLE_SERVICE_UUID_STR, "Gamesir Service");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "Gamesir Report");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, "Gamesir Encoded Report");
		attributes.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR, "Gamesir Encoded Control");
	}

	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
