package com.tortatix.wulin.sdk;

import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.ISDK;

/**
 * Holds login, logout and init callbacks, all null at construction.
 */
public class NonSDKImpl extends BaseSDK {

	private ISDK.ISDKInitCallback initCallback = null;
	private ISDK.ISDKLoginCallback loginCallback = null;
	private ISDK.ISDKLogoutCallback logoutCallback = null;
}
