/*
 * Declares the contract between the game and a channel SDK. It covers initialisation with login
 * and logout listeners, account and channel queries, payment, event and role tracking, forwarding
 * of Activity lifecycle and input callbacks, and channel-specific calls. Nested callback
 * interfaces carry asynchronous results back to the game. BaseSDK implements all of it with
 * defaults, and CommonSDKManager hands out the instance in use.
 */
package com.tortatix.wulin.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

public interface ISDK {
    /**
     * login() takes no callback, so the ISDKLoginCallback and ISDKLogoutCallback registered
     * through either init overload are the listeners the interface offers for those outcomes.
     */
    public void init( ISDKInitCallback callback, final ISDKLoginCallback loginCallback, final ISDKLogoutCallback logoutCallback);
    public void init(int appID, String appKey, final ISDKInitCallback callback, final ISDKLoginCallback loginCallback, final ISDKLogoutCallback logoutCallback);

    boolean isHasInit();

    public void login();

    boolean isHasLogin();

    boolean isHasIdentification();



    public void logout();

    String getCommonIdentification();

    public void openForum();

    public String getToken();

    public String getUserId();

    String getAdID();

    String getAdSource();

    void gameResReqEvent(int mode, String url, String errCode, String errMsg);

    void gameResDecEvent(int mode, String errMsg);

    void gameUpdateAssetEvent(int mode, String url, String errCode, String errMsg);

    void gameGetServerListEvent(int mode, String url, String errCode, String errMsg);

    /**
     * The methods from here through submitLevelUpUserinfo are deprecated;
     * submitFinishGuideUserinfo is not.
     */
    @Deprecated
    void uploadGameLoginError(String ip_port, String code, String message);

    @Deprecated
   void uploadGameLoginCorrect(String ip_port);

    @Deprecated
    void submitEnterServerUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback);

    @Deprecated
    void submitExitServerUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback);

    @Deprecated
    void submitCreateRoleUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback);

    @Deprecated
    void submitLevelUpUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback);

    void submitFinishGuideUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback);

    /**
     * Order parameters arrive as one JSON string. The outcome comes back through ISDKPayCallback,
     * whose methods all carry the order info, and the failed and unknown cases also carry a
     * message.
     */
    void pay(String orderParamsJsonStr, ISDKPayCallback payCallback);

    void openWebViewActivity(int screenOrientation, boolean isShowRefreshBtn, boolean isShowNextPreviousBtn, String url);

    /**
     * These are named after Activity callbacks, each with an added completion callback; onRelease
     * has no Activity counterpart.
     */
    void onCreate(Bundle savedInstanceState, ISDKCompleteCallback callback);

    void onStart(ISDKCompleteCallback callback);

    void onRestart(ISDKCompleteCallback callback);

    void onPause(ISDKCompleteCallback callback);

    void onResume(ISDKCompleteCallback callback);

    void onStop(ISDKCompleteCallback callback);

    void onDestroy(ISDKCompleteCallback callback);

    void onRelease(ISDKCompleteCallback callback);

    boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback callback);

    /**
     * onKeyDown alone takes an ISDKExitCallback, whose two methods separate a channel-provided
     * exit view from the game's own.
     */
    boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback callback);

    boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback callback);

    boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback callback);

    boolean dispatchKeyEvent(KeyEvent event, ISDKCompleteCallback callback);

    void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback callback);

    void onAttachedToWindow(ISDKCompleteCallback callback);

    void onDetachedFromWindow(ISDKCompleteCallback callback);

    void onSaveInstanceState(Bundle outState, ISDKCompleteCallback callback);

    void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback callback);

    void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback callback);

    void onNewIntent(Intent intent, ISDKCompleteCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback callback);

    void onTrimMemory(int level, ISDKCompleteCallback callback);

    void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback callback);
    /**
     * In BaseSDK this stores the Activity that subclasses read through the activity field.
     */
    public void initSDKAPI(Activity activity);


    /**
     * Two routes to channel-specific features: one addressed by channel id, function name and url,
     * returning a string; the other taking a JSON parameter string and also reporting through
     * ISDKCompleteWithResultCallback.
     */
    public String callChannelApi(int channelID, String function, String url);
    String callChannelApi(String paramJsonStr, ISDKCompleteWithResultCallback callback);

    /**
     * Role tracking passes the role as a JSON string. Login and create also take the server ip and
     * port as separate strings, and login error adds a code and message.
     */
    void trackEventRoleLogin(String userInfoJsonStr, String ip, String port);

    void trackEventRoleLoginError(String userInfoJsonStr, String ip, String port, String code, String msg);

    void trackEventRoleLogout(String userInfoJsonStr);

    void trackEventRoleCreate(String userInfoJsonStr, String ip, String port);

    void trackEventRoleUpdate(String userInfoJsonStr);

    void identify(boolean isForce, ISDKCompleteCallback callback);

    /**
     * Takes a raw HashMap, so the key and value types of event attributes are not checked at
     * compile time.
     */
    void logEvent(String key, HashMap value);

    /**
     * The media id is a string while the main, sub and overall channel ids are ints.
     */
    public String getMediaID();

    public String getChannelName();

    public int getSubChannelID();

    public int getMainChannelID();

    void setDebug(boolean isDebug);

    boolean isDebug();

    int getChannelID();

    void startBindOrChangeBindPhone();

    String getPhone();

    void verifyPhoneState();

    String getBIName();

    String getAppUUID();

    int getVipLevel();

    void startScanCode();

    boolean isFromGameCenter();

    void launchGameCenter();

    /**
     * Failures in the init, login and logout callbacks carry their result code as a String, not an
     * int.
     */
    interface ISDKInitCallback {
        void onInitSucceed();
        void onInitFailed(String resultCode);
    }

    /**
     * Success delivers both user id and token, while cancel carries nothing, so a cancelled login
     * is distinguishable from a failure with a code.
     */
    interface ISDKLoginCallback {
        void onLoginSucceed(String userId, String token);
        void onLoginCancelled();
        void onLoginFailed(String resultCode);
    }

    interface ISDKLogoutCallback {
        void onLogoutSucceed();
        void onLogoutFailed(String resultCode);
    }

    interface ISDKPayCallback {
        void onPaySucceed(String orderInfo);
        void onPayCancelled(String orderInfo);
        void onPayFailed(String msg,String orderInfo);
        /**
         * The method name is spelled onPayUnkown, and implementers must match that spelling
         * exactly for the override to compile.
         */
        void onPayUnkown(String msg,String orderInfo);
    }

    /**
     * Signals completion only; ISDKCompleteWithResultCallback is the variant that carries a string
     * result.
     */
    interface ISDKCompleteCallback {
        void onComplete();
    }

    interface ISDKCompleteWithResultCallback {
        void onComplete(String result);
    }

    /**
     * Only onKeyDown receives this callback, so exit-view handling flows solely through key-down
     * forwarding.
     */
    interface ISDKExitCallback {
        void onChannelHasExitView();
        void onGameHasExitView();
    }
}
