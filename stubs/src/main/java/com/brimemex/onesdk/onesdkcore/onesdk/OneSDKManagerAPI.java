/*
 * Stand-in for the channel SDK's entry point (a sign-in/payment channel SDK, not available here).
 * It has no channel work of its own: see OneSDKAPI.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;
import android.util.Log;

public enum OneSDKManagerAPI {
    INSTANCE;

    private final OneSDKAPI api = new OneSDKAPI();

    public void initOneSDKAPI(Activity activity) {
        Log.d("OneSDK", "initOneSDKAPI " + activity);
    }

    public OneSDKAPI getOneSDKAPI() {
        return api;
    }
}
