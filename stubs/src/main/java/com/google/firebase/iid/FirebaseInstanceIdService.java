/*
 * Stand-in for the push service's token service (com.google.firebase.iid.FirebaseInstanceIdService),
 * which is not served on Maven Central. Android starts it from its manifest entry; on each start it
 * binds FirebaseInstanceId to the app and, when that had to make the installation's token, calls
 * onTokenRefresh() as the push service does when a token appears.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (FirebaseInstanceId.bind(this).makeTokenIfMissing()) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when the installation's token is new; subclasses read it with getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
