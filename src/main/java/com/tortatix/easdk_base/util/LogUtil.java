package com.tortatix.easdk_base.util;

import android.util.Log;

/** The EA SDK's log lines, all under one Android log tag. */
public class LogUtil {

    private static final String TAG = "EASdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
