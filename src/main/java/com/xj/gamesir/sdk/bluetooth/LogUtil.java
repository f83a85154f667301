package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

/** The library's log calls, written to Android's log. */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
