/*
 * Checks the service that handles Firebase instance-id events. It must store the current token in
 * shared preferences under firebase_token and give it to AppsFlyer as the uninstall token. The
 * service runs twice with the instance id deleted in between, so the second run must see, save and
 * forward a different token.
 */
package com.tortatix.easdk_lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EASdkFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshSavesTokenAndHandsItToAppsFlyer() {
        String first = startAndCheckToken();
        // Deleting the instance id makes the next token differ, which shows the stored and
        // forwarded values are refreshed and not left over from the first run.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        assertNotEquals(first, startAndCheckToken());
    }

    /** Starts the service as Android does for the push service's event; both keep the new token. */
    private String startAndCheckToken() {
        // startCommand(0, 1) calls onStartCommand after create, with no flags and start id 1.
        Robolectric.buildService(EASdkFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(token, context.getSharedPreferences("easdk_preferences", Context.MODE_PRIVATE)
                .getString("firebase_token", null));
        assertEquals(token, AppsFlyerLib.getInstance().getUninstallToken());
        return token;
    }
}
