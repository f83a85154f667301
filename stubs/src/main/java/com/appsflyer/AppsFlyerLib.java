/*
 * Stand-in for the AppsFlyer ad-attribution SDK (com.appsflyer.AppsFlyerLib), an outside service.
 * It keeps the last uninstall-tracking token it was given and logs it under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.d("AppsFlyer", "updateServerUninstallToken " + token);
    }

    /** The last token given to updateServerUninstallToken. */
    public String getUninstallToken() {
        return uninstallToken;
    }
}
