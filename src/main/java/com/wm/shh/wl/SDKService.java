package com.wm.shh.wl;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.wulin.notification.NotificationService;

/**
 * Started from UnityPlayerActivity.onCreate: hands the activity to PlatformHelper (which must
 * happen before any call that reads the activity or the version) and starts the local
 * notification service.
 */
public class SDKService {

    public void init(Activity activity) {
        PlatformHelper.getInstance().init(activity);
        activity.startService(new Intent(activity, NotificationService.class));
    }
}
