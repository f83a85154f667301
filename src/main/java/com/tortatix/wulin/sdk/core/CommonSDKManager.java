/*
 * Enum singleton that builds one NonSDKImpl when INSTANCE initialises and hands that same BaseSDK
 * to every getSDK caller.
 */
package com.tortatix.wulin.sdk.core;

import com.tortatix.wulin.sdk.NonSDKImpl;

public enum  CommonSDKManager {
    INSTANCE;
    public static final String OLD_ONESDKTYPE= "oldonesdk";
    public static final String ONESDKTYPE= "onesdk";
    public static final String CUR_SDK_TYPE= OLD_ONESDKTYPE;
    BaseSDK baseSDK = null;
    private CommonSDKManager() {
        baseSDK = new NonSDKImpl();
    }
    public BaseSDK getSDK() {
        return baseSDK;
    }
}
