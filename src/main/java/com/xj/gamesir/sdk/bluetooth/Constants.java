package com.xj.gamesir.sdk.bluetooth;

public class Constants {

	/**
	 * Written to the pad's control characteristic for one vibration pulse. The pad's own bytes
	 * are not known here: these follow the encode switch's form (a command byte, then its value).
	 */
	public static final byte[] VIBRATION_DATA = { 8, 1 };
}
