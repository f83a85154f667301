/*
 * Gives the game one class to extend for the ISDK contract. initSDKAPI stores the host Activity in
 * the public activity field. Every other method either does nothing or returns a fixed value, so a
 * subclass overrides only what its channel supports. Out of the box, the session reports itself as
 * initialised but never logged in or identified. No callback passed into any method here is ever
 * invoked, so a caller waiting on one from a method that has not been overridden never hears back.
 */
package com.tortatix.wulin.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

// Default no-op implementation; concrete channel SDKs override what they support.
public class BaseSDK implements ISDK {
    /**
     * Host Activity set by initSDKAPI; it stays null until that call, so a subclass reading it
     * earlier gets null.
     */
    public Activity activity = null;

    /**
     * This is the only method that keeps state; a later call replaces the stored Activity
     * reference.
     */
    @Override
    public void initSDKAPI(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both init overloads ignore their arguments and never report through the init, login or
     * logout callbacks, yet isHasInit still answers true.
     */
    @Override
    public void init(int appID, String appKey, final ISDKInitCallback callback,final ISDKLoginCallback loginCallback,final ISDKLogoutCallback logoutCallback) {}

    @Override
    public void init(final ISDKInitCallback callback,final ISDKLoginCallback loginCallback,final ISDKLogoutCallback logoutCallback) {}


    @Override
    public void logout() {

    }

    @Override
    public void login() {

    }

    /**
     * Reports true even though init did nothing, so callers that gate on initialisation go ahead
     * without a subclass override.
     */
    @Override
    public boolean isHasInit() {
        return true;
    }

    /**
     * Stays false because login does nothing here; a subclass that really logs in needs to
     * override this too, or callers keep seeing a logged-out state.
     */
    @Override
    public boolean isHasLogin() {
        return false;
    }

    @Override
    public boolean isHasIdentification() {
        return false;
    }

    /**
     * Returns null, unlike the neighbouring string getters that return an empty string, so callers
     * need a null check here.
     */
    @Override
    public String getCommonIdentification() {
        return null;
    }

    @Override
    public void openForum() {

    }

    /**
     * Token and user id default to an empty string rather than null, so an empty result cannot be
     * told apart from "not logged in".
     */
    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getAdID() {
        return "";
    }

    @Override
    public String getAdSource() {
        return "";
    }

    @Override
    public void gameResReqEvent(int mode, String url, String errCode, String errMsg) {

    }

    @Override
    public void gameResDecEvent(int mode, String errMsg) {

    }

    @Override
    public void gameUpdateAssetEvent(int mode, String url, String errCode, String errMsg) {

    }

    @Override
    public void gameGetServerListEvent(int mode, String url, String errCode, String errMsg) {

    }

    /**
     * ISDK marks this method and the submit*Userinfo methods down to submitLevelUpUserinfo as
     * deprecated. They remain here as empty bodies so the interface is still satisfied.
     */
    @Override
    public void uploadGameLoginError(String ip_port, String code, String message) {

    }

    @Override
    public void uploadGameLoginCorrect(String ip_port) {

    }

    @Override
    public void submitEnterServerUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback) {

    }

    @Override
    public void submitExitServerUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback) {

    }

    @Override
    public void submitCreateRoleUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback) {

    }

    @Override
    public void submitLevelUpUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback) {

    }

    @Override
    public void submitFinishGuideUserinfo(String userInfoJsonStr, ISDKCompleteCallback callback) {

    }

    @Override
    public void verifyPhoneState() {

    }

    @Override
    public String getBIName() {
        return "";
    }

    @Override
    public String getAppUUID() {
        return "";
    }

    @Override
    public int getVipLevel() {
        return 0;
    }

    @Override
    public void startScanCode() {

    }

    @Override
    public boolean isFromGameCenter() {
        return false;
    }

    @Override
    public void launchGameCenter() {

    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public void startBindOrChangeBindPhone() {

    }

    /**
     * The two callChannelApi overloads have different defaults: this one returns an empty string,
     * while the callback form returns null and never calls its callback.
     */
    @Override
    public String callChannelApi(int channelID, String function, String url) {
        return "";
    }

    @Override
    public String callChannelApi(String paramJsonStr, ISDKCompleteWithResultCallback callback) {
        return null;
    }

    /**
     * All boolean input hooks in this class return false, leaving the event to the host's own
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    /**
     * Channel defaults differ by getter: -1 here, 0 for the main and sub channel ids, and the
     * string "-1" for the media id. A check for "no channel" must compare each value against its
     * own default.
     */
    @Override
    public int getChannelID() {
        return -1;
    }

    @Override
    public String getChannelName() {
        return "";
    }

    @Override
    public int getMainChannelID() {
        return 0;
    }

    @Override
    public String getMediaID() {
        return "-1";
    }

    @Override
    public int getSubChannelID() {
        return 0;
    }

    @Override
    public void identify(boolean isForce, ISDKCompleteCallback callback) {

    }

    /**
     * setDebug stores nothing, so this keeps returning false whatever was set.
     */
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public void logEvent(String key, HashMap value) {

    }

    /**
     * The lifecycle and input forwarders from here on receive an ISDKCompleteCallback but never
     * call it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback callback) {

    }

    @Override
    public void onAttachedToWindow(ISDKCompleteCallback callback) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback callback) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, ISDKCompleteCallback callback) {

    }

    @Override
    public void onDestroy(ISDKCompleteCallback callback) {

    }

    @Override
    public void onDetachedFromWindow(ISDKCompleteCallback callback) {

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    /**
     * Returns false without calling either ISDKExitCallback method, so neither exit-view branch is
     * signalled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback callback) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent, ISDKCompleteCallback callback) {

    }

    @Override
    public void onPause(ISDKCompleteCallback callback) {

    }

    @Override
    public void onRelease(ISDKCompleteCallback callback) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback callback) {

    }

    @Override
    public void onRestart(ISDKCompleteCallback callback) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback callback) {

    }

    @Override
    public void onResume(ISDKCompleteCallback callback) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, ISDKCompleteCallback callback) {

    }

    @Override
    public void onStart(ISDKCompleteCallback callback) {

    }

    @Override
    public void onStop(ISDKCompleteCallback callback) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    @Override
    public void onTrimMemory(int level, ISDKCompleteCallback callback) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback callback) {

    }

    @Override
    public void openWebViewActivity(int screenOrientation, boolean isShowRefreshBtn, boolean isShowNextPreviousBtn, String url) {

    }

    /**
     * Never calls payCallback, so a purchase started on the base class gets no succeed, cancel,
     * fail or unknown result.
     */
    @Override
    public void pay(String orderParamsJsonStr, ISDKPayCallback payCallback) {

    }

    /**
     * Role tracking hooks drop their JSON, address and error arguments unread.
     */
    @Override
    public void trackEventRoleCreate(String userInfoJsonStr, String ip, String port) {

    }

    @Override
    public void trackEventRoleLogin(String userInfoJsonStr, String ip, String port) {

    }

    @Override
    public void trackEventRoleLoginError(String userInfoJsonStr, String ip, String port, String errCode, String errMsg) {

    }

    @Override
    public void trackEventRoleLogout(String userInfoJsonStr) {

    }

    @Override
    public void trackEventRoleUpdate(String userInfoJsonStr) {

    }
}
