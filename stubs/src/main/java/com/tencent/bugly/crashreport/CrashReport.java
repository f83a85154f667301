/*
 * Stand-in for the Bugly crash-report SDK. The real SDK reports to its vendor's servers, which no
 * machine here may contact. This one keeps the app id, channel, version, package and user id it is
 * given and installs an uncaught-exception handler that logs a crash with them (tag "CrashReport")
 * and then hands on to the handler that was there before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static String appId;
    private static String userId;
    private static UserStrategy userStrategy;

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        @Override
        public String toString() {
            return "channel=" + appChannel + " version=" + appVersion + " package=" + appPackageName;
        }
    }

    public static void initCrashReport(Context context, String id, boolean debug) {
        initCrashReport(context, id, debug, new UserStrategy(context));
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy strategy) {
        appId = id;
        userStrategy = strategy;
        Log.i(TAG, "init " + describe());
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e(TAG, "crash in " + thread.getName() + " " + describe(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void setAppVersion(Context context, String version) {
        if (userStrategy != null) {
            userStrategy.setAppVersion(version);
        }
        Log.i(TAG, "setAppVersion " + version);
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    private static String describe() {
        return "appId=" + appId + " " + userStrategy + " userId=" + userId;
    }
}
