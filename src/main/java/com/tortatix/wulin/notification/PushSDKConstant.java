/*
 * Holds the application identifiers and keys for two push SDKs, along with a shared flag,
 * sOneInit, which starts false.
 */
package com.tortatix.wulin.notification;

public final class PushSDKConstant {
    public static final String PUSH_SDK_APP_ID = "YOUR_PUSH_SDK_APP_ID";
    public static final String PUSH_SDK_APP_KEY = "YOUR_PUSH_SDK_APP_KEY";

    public static final String ONE_SDK_APP_ID = "YOUR_ONE_SDK_APP_ID";
    public static final String ONE_SDK_APP_KEY = "YOUR_ONE_SDK_APP_KEY";

    public static boolean sOneInit = false;
}
