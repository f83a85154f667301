/*
 * Implements the SDK contract with no external channel. init reports success at once and stores
 * the login and logout callbacks, and login and logout fire those stored success callbacks, login
 * passing the user id and token from the inherited getUserId and getToken.
 */
package com.tortatix.wulin.sdk;

import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.ISDK;

public class NonSDKImpl extends BaseSDK {

	private ISDK.ISDKInitCallback initCallback = null;
	private ISDK.ISDKLoginCallback loginCallback = null;
	private ISDK.ISDKLogoutCallback logoutCallback = null;

	/**
	 * appID and appKey are ignored; this delegates to the three-callback init.
	 */
	@Override
	public void init(int appID, String appKey, final ISDK.ISDKInitCallback callback, final ISDK.ISDKLoginCallback loginCallback, final ISDK.ISDKLogoutCallback logoutCallback) {
		init(callback, loginCallback, logoutCallback);
	}

	/**
	 * There is no channel to set up, so init succeeds at once.
	 */
	@Override
	public void init(final ISDK.ISDKInitCallback callback, final ISDK.ISDKLoginCallback loginCallback, final ISDK.ISDKLogoutCallback logoutCallback) {
		this.initCallback = callback;
		this.loginCallback = loginCallback;
		this.logoutCallback = logoutCallback;
		initCallback.onInitSucceed();
	}

	/**
	 * Before init no callback is kept, so nothing is reported.
	 */
	@Override
	public void login() {
		if (loginCallback != null) {
			loginCallback.onLoginSucceed(getUserId(), getToken());
		}
	}

	/**
	 * Reports success only when init has stored a logout callback.
	 */
	@Override
	public void logout() {
		if (logoutCallback != null) {
			logoutCallback.onLogoutSucceed();
		}
	}
}
