/*
 * Holds process-wide settings for the float window: a mutable icon position chosen from eight
 * numbered positions, server address constants, string name constants, a default JSON device list,
 * and two flags changed through static setters. Every value lives in a static field, so all
 * callers share one copy.
 */
package com.xj.gamesir.floatwindow;

public class Config {
	/**
	 * Starts at center-right, value 5. Referring to a constant declared further down is allowed
	 * because a static final int with a constant initializer is inlined at compile time, so the
	 * default 0 is never seen.
	 */
	public static int ICON_LOCATION = Config.ICON_LOCATION_CENTER_RIGHT;
	/**
	 * Positions 1 to 3 run across the top, 4 and 5 are center left and right, and 6 to 8 run
	 * across the bottom, each row left to right.
	 */
	public static final int ICON_LOCATION_CENTER_LEFT = 4;
	public static final int ICON_LOCATION_CENTER_RIGHT = 5;
	public static final int ICON_LOCATION_TOP_LEFT = 1;
	public static final int ICON_LOCATION_BOTTOM_LEFT = 6;
	public static final int ICON_LOCATION_TOP_CENTER = 2;
	public static final int ICON_LOCATION_BOTTOM_CENTER = 7;
	public static final int ICON_LOCATION_TOP_RIGHT = 3;
	public static final int ICON_LOCATION_BOTTOM_RIGHT = 8;
	public static final String SERVER_URL = "https://client.gamepad.example/clientapi/";
	public static final String SERVER_HELP_URL = "http://www.gamepad.example/help/sdk/";
	public static final String SDK_VERSION = "2";
	public static final String GAMESIR_FORBIDDEN = "gamesir_forbidden";
	public static final String GAMESIR_LASTTIME = "gamesir_lastTime";
	public static final String GAMESIR_ISFIRST = "gamesir_isFirst";
	public static final String GAMESIR_CONFIG = "gamesir_config";
	public static final String GAMESIR_GAMESIRLIST = "gamesir_gamesirlist";
	public static final String GAMESIR_SUPPORTHID = "gamesir_supportHID";
	/**
	 * Public, and also settable through setDisplayConnectIcon; defaults to true.
	 */
	public static boolean displayConnectIcon = true;
	/**
	 * A JSON array of objects, each with driveName, keyName, vid and pid string fields. Entries
	 * can repeat a driveName with different vid and pid pairs, as both Gamesir-G2s entries do.
	 */
	public static final String GAMESIR_GAMESIRLIST_DEFAULT = "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},"
			+ "{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},"
			+ "{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},"
			+ "{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},"
			+ "{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},"
			+ "{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},"
			+ "{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},"
			+ "{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},"
			+ "{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},"
			+ "{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},"
			+ "{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},"
			+ "{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]";

	/**
	 * Defaults to false and, unlike displayConnectIcon, is reachable only through getSupportHID
	 * and setSupportHID.
	 */
	private static boolean supportHID = false;
	public static boolean getSupportHID() {
		return supportHID;
	}

	public static void setDisplayConnectIcon(boolean display) {
		displayConnectIcon = display;
	}

	public static void setSupportHID(boolean supportHID) {
		Config.supportHID = supportHID;
	}
}
