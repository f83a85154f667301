/*
 * On a token refresh, reads the current Firebase instance token, logs it, stores it through
 * PreferenceHelper and passes it to AppsFlyer's uninstall tracking.
 */
package com.tortatix.easdk_lib.push;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tortatix.easdk_base.data.PreferenceHelper;
import com.tortatix.easdk_base.util.LogUtil;

public class EASdkFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "EASdkFirebaseInstanceIDService---";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // When the singleton lookup returns null, nothing is logged, stored or forwarded.
        if (null != firebaseInstanceId) {
            String token = firebaseInstanceId.getToken();

            LogUtil.debug(TAG + "onTokenRefresh: " + token);

            // The same token value goes to preferences and to AppsFlyer, so both receive it
            // unchanged, even if it is null.
            PreferenceHelper.saveFirebaseToken(this, token);

            //set AppsFlyer firebase token
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        }
    }
}
