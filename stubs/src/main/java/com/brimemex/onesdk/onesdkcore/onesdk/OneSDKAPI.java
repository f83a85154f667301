/*
 * Stand-in for the channel SDK's API object (a sign-in/payment channel SDK, not available here).
 * It has no work of its own, so it completes every callback it is handed at once. On a key press
 * it has no exit view of its own and tells the game to show its own. The channel id and name come
 * from the system properties onesdk.channel.id (default 0) and onesdk.channel.name (default
 * "default"), so a run can choose the channel.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

public class OneSDKAPI {
    private static final String TAG = "OneSDK";

    public void onesdkSetDebug(boolean debug) {
        Log.d(TAG, "onesdkSetDebug " + debug);
    }

    public int onesdkGetChannelId() {
        return Integer.parseInt(System.getProperty("onesdk.channel.id", "0"));
    }

    public String onesdkGetChannelName() {
        return System.getProperty("onesdk.channel.name", "default");
    }

    public void onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback callback) {
        callback.onGameHasExitView();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onConfigurationChanged(Configuration config, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onResume(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }
}
