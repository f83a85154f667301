/*
 * Bridges a Unity game and the Android host. Unity calls the static jniCall with a function name
 * and a string, and jniCall picks a branch by name. Branches cover device queries, brightness,
 * screen recording, time zones, property lookups and channel-dependent resource paths, and each
 * returns a string. The name "CallPlatformInterface" instead takes a JSON envelope and uses
 * reflection to call a method on this object or on a field of ModuleManager.INSTANCE. Results from
 * an optional PlatformCallBack return to Unity through UnitySendMessage. Shared state is the
 * static activity and a lazily created singleton, and init must run before any call that reads the
 * activity, the version array or the properties.
 */
package com.wm.shh.wl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.wlwzint.R;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.BrightnessUtils;
import com.tortatix.wulin.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {
	
	private static final String TAG = "SDK";
	/**
	 * Set only by init and read by almost every query here, so those queries fail while it is
	 * still null.
	 */
	private static Activity activity;
	/**
	 * Created on the first getInstance call and reused afterwards; jniCall reaches all instance
	 * methods through it.
	 */
	private static PlatformHelper instance;
    /**
     * Loaded from the asset gamecommon.properties; getValue checks it before prop.
     */
    Properties gamecommonProp = null;
    /**
     * Loaded from the asset config.properties; getValue falls back to it when gamecommonProp lacks
     * the key.
     */
    Properties prop = null;

	/**
	 * Private, so the only instance is the one getInstance hands out.
	 */
	private PlatformHelper(){};
    /**
     * Kept so that ResetVersionCode can update the version on the same strategy object that
     * InitUserStrategy returned.
     */
    private static CrashReport.UserStrategy strategy;

    /**
     * Builds a crash-report strategy with channel "unknow", the package's versionName and the
     * package name. If the package lookup throws, it returns null before assigning, so any earlier
     * strategy stays in the field.
     */
    public static CrashReport.UserStrategy InitUserStrategy(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel("unknow" );
            strategy.setAppVersion(packageInfo.versionName);
            strategy.setAppPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return strategy;
    }

    /**
     * Reached from jniCall "resetVersionCode". It sets the version on CrashReport through the
     * static activity, so init must have run, and it also updates the stored strategy when there
     * is one.
     */
    public static void ResetVersionCode(String versionCode) {
        CrashReport.setAppVersion(activity, versionCode);
        if (strategy != null) {
            strategy.setAppVersion(versionCode);
        }
    }

    /**
     * Reached from jniCall "setBuglyUid"; it tags crash reports with the given user id and needs
     * the static activity.
     */
    public static void setBuglyUid(String uid) {
        CrashReport.setUserId(activity,uid);
    }

    /**
     * Serializes the object to JSON text with Gson and then parses that text with org.json, so
     * nested values become JSONObject or JSONArray. A parse failure is logged and the method
     * returns null.
     */
    public static JSONObject ConvertObjToJSONObject(Object obj) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(new Gson().toJson(obj));
		} catch (JSONException e) {
			Log.d(TAG, e.toString(), e);
		}
		return jsonObj;
	}

	/**
	 * Copies the entries into a HashMap and sends the copy through the Gson path. A null map would
	 * throw in the copy constructor, which is why callers replace null with an empty map first.
	 */
	public static JSONObject ConvertMapToJSONObject(Map paramMap) {
		HashMap map = new HashMap(paramMap);
		return ConvertObjToJSONObject(map);
	}

	/**
	 * Each overload first turns its argument into a JSONObject, and all of them end in the private
	 * onComplete(boolean, JSONObject). That method adds the callback name and the undone flag and
	 * sends "OnInvokeCallBack" to Unity with usePlatformParams true. Example:
	 * onUnComplete("{\"x\":1}") sends _CALL_BACK_ = callBackName, _CALL_BACK_UN_DONE_ = true and
	 * _PARAMS_ = "{\"x\":1}".
	 */
	private PlatformCallBack CreatePlatformCallBack(final String callBackName) {
		return new PlatformCallBack() {
			// The boolean is the only difference between the two families: the onComplete
			// overloads pass false and the onUnComplete overloads pass true.
			private void onComplete(boolean undone, JSONObject paramJsonObj) {
				JSONObject callBackJsonObj = new JSONObject();
				try {
					callBackJsonObj.put("_CALL_BACK_", callBackName);
					callBackJsonObj.put("_CALL_BACK_UN_DONE_", undone);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				OnCallbackFromPlatform("OnInvokeCallBack", paramJsonObj,
						callBackJsonObj, true);
			}

			@Override
			public void onComplete(JSONObject paramJsonObj) {
				onComplete(false, paramJsonObj);
			}

			@Override
			public void onComplete(Map<String, Object> paramMap) {
				// Swapping null for an empty map avoids the copy in ConvertMapToJSONObject
				// throwing; Unity then receives "{}" as params.
				if (paramMap == null) {
					paramMap = new HashMap();
				}
				onComplete(ConvertMapToJSONObject(paramMap));
			}

			@Override
			public void onComplete(String paramJsonString) {
				JSONObject jsonObj = null;
				try {
					// A string that does not parse leaves jsonObj null, and OnCallbackFromPlatform
					// later replaces null params with an empty object.
					jsonObj = new JSONObject(paramJsonString);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				onComplete(jsonObj);
			}

			@Override
			public void onComplete() {
				onComplete(new JSONObject());
			}

			@Override
			public void onUnComplete(JSONObject paramJsonObj) {
				onComplete(true, paramJsonObj);
			}

			@Override
			public void onUnComplete(Map<String, Object> paramMap) {
				if (paramMap == null) {
					paramMap = new HashMap();
				}
				onUnComplete(ConvertMapToJSONObject(paramMap));
			}

			@Override
			public void onUnComplete(String paramJsonString) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(paramJsonString);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				onUnComplete(jsonObj);
			}

			@Override
			public void onUnComplete() {
				onUnComplete(new JSONObject());
			}
		};
	}

	/**
	 * Sends a named notification rather than a reply to one call. The name goes under
	 * _NOTIFICATION_NAME_ and the function name is "OnInvokeCallBackByNotification".
	 */
	public void OnInvokeCallBackByNotification(String notiName) {
		OnInvokeCallBackByNotification(notiName, new JSONObject());
	}

	public void OnInvokeCallBackByNotification(String notiName,
			String paramJsonString) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(paramJsonString);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
		OnInvokeCallBackByNotification(notiName, jsonObj);
	}

	public void OnInvokeCallBackByNotification(String notiName, Map<String, Object> paramMap) {
		if (paramMap == null) {
			paramMap = new HashMap();
		}
		// This overload builds the JSONObject straight from the map with org.json instead of going
		// through the Gson conversion the other map overloads use.
		OnInvokeCallBackByNotification(notiName, new JSONObject(paramMap));
	}

	public void OnInvokeCallBackByNotification(String notiName,
			JSONObject paramJsonObj) {
		JSONObject notiJsonObj = new JSONObject();
		try {
			notiJsonObj.put("_NOTIFICATION_NAME_", notiName);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
		OnCallbackFromPlatform("OnInvokeCallBackByNotification", paramJsonObj,
				notiJsonObj, true);
	}

	/**
	 * The public overloads all send with no callback fields and usePlatformParams false, which
	 * separates direct messages from callback replies.
	 */
	public void OnCallbackFromPlatform(String funcName) {
		OnCallbackFromPlatform(funcName, new JSONObject());
	}

	public void OnCallbackFromPlatform(String funcName, String paramJsonString) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(paramJsonString);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
		OnCallbackFromPlatform(funcName, jsonObj);
	}

	public void OnCallbackFromPlatform(String funcName, Map<String, Object> paramMap) {
		if (paramMap == null) {
			paramMap = new HashMap();
		}
		OnCallbackFromPlatform(funcName, ConvertMapToJSONObject(paramMap));
	}

	public void OnCallbackFromPlatform(String funcName, JSONObject paramJson) {
		OnCallbackFromPlatform(funcName, paramJson, null, false);
	}

	/**
	 * Every message to Unity passes through here. The extra object (callback or notification
	 * fields) becomes the envelope, and it is mutated by adding the keys _PARAMS_, _FUNC_NAME_ and
	 * _USE_PLATFORM_PARAMS_. Example: function "F" with params {"a":1} and no callback produces an
	 * envelope whose _PARAMS_ is the string "{\"a\":1}", whose _FUNC_NAME_ is "F" and whose
	 * _USE_PLATFORM_PARAMS_ is false.
	 */
	private void OnCallbackFromPlatform(String funcName, JSONObject paramJson,
			JSONObject callBackJson, boolean usePlatformParams) {
		if ((funcName == null) || (funcName == "")) {
			return;
		}
		if (callBackJson == null) {
			callBackJson = new JSONObject();
		}
		if (paramJson == null) {
			paramJson = new JSONObject();
		}
		try {
			String paramsString = paramJson.toString();
			// The params are stored as a JSON string, not as a nested object, so the receiver
			// decodes the envelope first and then the params inside it.
			callBackJson.put("_PARAMS_", paramsString == null ? "" : paramsString);
			callBackJson.put("_FUNC_NAME_", funcName);
			callBackJson.put("_USE_PLATFORM_PARAMS_", usePlatformParams);
		} catch (Throwable e) {

			Log.e(TAG, e.toString(), e);
		}
		String paramString = callBackJson.toString();
		
		Log.d(TAG, "Send message to Unity3D, " + paramString);
		// The target is the Unity GameObject "Platform" and its method "OnCallbackFromPlatform",
		// which receives the whole envelope as a single string argument.
		UnityPlayer.UnitySendMessage("Platform", "OnCallbackFromPlatform", paramString);
	}

	private boolean HasPlatformInterface(Object obj, JSONObject paramJson)
			throws Exception {
		// Reads "funcName" and an optional "hasCallBackFunc" from params. A missing method gives
		// false.
		boolean hasCallBackFunc = paramJson.optBoolean("hasCallBackFunc", false);
		// getString throws when "funcName" is missing; that exception reaches the catch in
		// CallPlatformInterface, which then returns null.
		String funcName = paramJson.getString("funcName");
		Method method;
		try {
			// The one-element array lets GetPlatformInterfaceMethod swap in a module target. Here
			// the swapped value is dropped because only the method's existence matters.
			method = GetPlatformInterfaceMethod(
					new Object[] { obj }, funcName, hasCallBackFunc);
		} catch (NoSuchMethodException e) {
			return false;
		}
		return method != null;
	}

	/**
	 * obj is an in/out array. For a name with exactly two dot-separated parts, such as
	 * "screenAdaptModule.Foo", obj[0] is replaced by that named field of ModuleManager.INSTANCE,
	 * and the caller reads it back. getDeclaredMethod finds private methods but only on the exact
	 * runtime class, not inherited ones. A single-part name such as "checkPermission" resolves to
	 * this class's private checkPermission(JSONObject) when obj[0] is this helper.
	 */
	private Method GetPlatformInterfaceMethod(Object[] obj, String funcName,
			boolean hasCallBackFunc) throws Exception {
		if (obj.length == 0) {
			return null;
		}
		// The split is on a literal dot. A name with three or more parts uses only its last part
		// and keeps the original target.
		String[] funcArr = funcName.split("\\.");
		String realFunc = funcArr[(funcArr.length - 1)];
		if (funcArr.length == 2) {
			String moduleName = funcArr[0];
			try {
				Field field = ModuleManager.INSTANCE.getClass()
						.getDeclaredField(moduleName);
				field.setAccessible(true);
				// A null module field is logged and gives null, which callers treat the same as
				// "no such method".
				if(field.get(ModuleManager.INSTANCE) == null) {
					Log.e(TAG, "Get Module(" + moduleName + ") Failed");
					return null;
				}
				obj[0] = field.get(ModuleManager.INSTANCE); 
			} catch (Exception e) {
				Log.e(TAG, "Get Module(" + moduleName + ") Failed", e);
				return null;
			}
		}
		// Without a callback the signature is (JSONObject); with one it is (JSONObject,
		// PlatformCallBack). If the method is absent, getDeclaredMethod throws
		// NoSuchMethodException, which propagates to the caller.
		if (!hasCallBackFunc) {
			return obj[0].getClass().getDeclaredMethod(realFunc,
					new Class[] { JSONObject.class });
		}
		return obj[0].getClass()
				.getDeclaredMethod(realFunc,
						new Class[] { JSONObject.class,
								PlatformCallBack.class });
	}

	/**
	 * Expects an envelope with _FUNC_NAME_, an optional _CALL_BACK_ and an object under _PARAMS_.
	 * It returns a JSON string holding _RESULT_ when the invoked method returned a value, "{}"
	 * when it returned nothing, and null on any exception. Example:
	 * {"_FUNC_NAME_":"isHasIdentification","_PARAMS_":{}} calls this.isHasIdentification and
	 * returns {"_RESULT_":"1"} or {"_RESULT_":"0"}.
	 */
	public String CallPlatformInterface(String paramJsonString, Object obj) {
		String resultString = null;

		try {
			JSONObject resultJsonObj = new JSONObject();

			Log.d(TAG, "----CallPlatformInterface: paramJsonStr = " + paramJsonString);
			JSONObject paramJsonObj = new JSONObject(paramJsonString);

			String funcName = paramJsonObj.getString("_FUNC_NAME_");
			String callBackName = paramJsonObj.optString("_CALL_BACK_");
			// The presence of a callback name decides both the method signature that is looked up
			// and whether a PlatformCallBack is built.
			boolean hasCallBackFunc = !callBackName.equals("");
			// getJSONObject throws when _PARAMS_ is missing or is not an object, so such a call
			// ends in the catch block and returns null.
			JSONObject paramJson = paramJsonObj
					.getJSONObject("_PARAMS_");
			
			// Refuses to dispatch to itself by name and answers with an empty string.
			if (funcName.equals("CallPlatformInterface")) {
				return "";
			}

			// Echoes the params back to Unity, reusing the incoming envelope so its _CALL_BACK_
			// and any other keys travel along; the return value is then "{}".
			if ("OnCallbackFromPlatform".equals(funcName)) {
				OnCallbackFromPlatform(funcName, paramJson, paramJsonObj, true);
			} else {
				if ("HasPlatformInterface".equals(funcName)) {
					boolean hasPf = HasPlatformInterface(obj,
							paramJson);
					resultJsonObj.put("_RESULT_", hasPf);
				} else {

					Object[] objectTemp = new Object[] { obj };
					Method method = GetPlatformInterfaceMethod(
							objectTemp, funcName, hasCallBackFunc);
					// Adopts a swapped-in module object so that invoke uses the right receiver and
					// the catch log names that object's class.
					obj = objectTemp[0];
					if (method != null) {
						// Needed because the reflection targets in this class, such as
						// checkPermission and GetAdChannel, are private.
						method.setAccessible(true);
						Object result;
						if (!hasCallBackFunc) {
							result = method.invoke(obj,
									new Object[] { paramJson });
						} else {
							// A fresh callback is built for each call and bound to this callback
							// name, so a later reply reaches the matching handler on the Unity
							// side.
							PlatformCallBack cb = CreatePlatformCallBack(callBackName);
							result = method.invoke(obj,
									new Object[] { paramJson, cb });
						}
						// Void methods return null through invoke, which leaves resultJsonObj
						// empty and the result "{}".
						if (result != null) {
							resultJsonObj.put("_RESULT_", result);
						}
					} else {
						Log.e(TAG, "has not func(" + funcName
								+ ") call from CallPlatformInterface");
					}
				}
			}

			resultString = resultJsonObj.toString();
			if (resultString.equals("")) {
				return null;
			}
		} catch (Exception e) {
			// resultString is still null here, because it is assigned only after every step that
			// can throw, so the method returns null.
			Log.e(TAG, "CallPlatformInterface exception = " + obj.getClass().getName());
			Log.e(TAG, e.toString(), e);
		}
		return resultString;
	}

	/**
	 * The main static entry point from Unity. What str means depends on the name: a JSON envelope
	 * for "CallPlatformInterface", a version or user id, "value,save" for setBrightness,
	 * "0"/"1"/"2" for updateBrightness, a property key for getValue, or a time zone id. Any
	 * unknown name returns "Miss Match".
	 */
	public static String jniCall(String funcName, String str) {
		Log.d(TAG, "----jniCall " + funcName + " " + str);
		if ("CallPlatformInterface".equals(funcName)) {
			// The singleton itself is the default reflection target, so single-part function names
			// resolve to this class's own methods.
			return PlatformHelper.getInstance().CallPlatformInterface(str, PlatformHelper.getInstance());
		}else if ("getBattaryLevel".equals(funcName)) {
			return PlatformHelper.getInstance().getBattaryLevel();
		}else if ("resetVersionCode".equals(funcName)) {
			ResetVersionCode(str);
			return "";
		}else if ("setBuglyUid".equals(funcName)) {
            setBuglyUid(str);
            return "";
        }else if ("getNetworkState".equals(funcName)) {
			return PlatformHelper.getInstance().getNetworkState();
		}else if ("getDeviceUDID".equals(funcName)) {
			return PlatformHelper.getInstance().getDeviceUDID();
		}else if ("getAndroidVersion".equals(funcName)) {
			// The app's versionName, set in init, not the integer version code.
			return PlatformHelper.getInstance().versionName;
		}else if ("getGameVersion".equals(funcName)) {
			return PlatformHelper.getInstance().getGameVersion();
		}else if ("getProgramVersion".equals(funcName)) {
			return PlatformHelper.getInstance().getProgramVersion();
		}else if ("getBuildVersion".equals(funcName)) {
			return PlatformHelper.getInstance().getBuildVersion();
		}else if ("GetavailMem".equals(funcName)) {
			return PlatformHelper.getInstance().GetavailMem();
		}else if ("GetPss".equals(funcName)) {
			return PlatformHelper.getInstance().GetPss();
		}else if("getBrightness".equals(funcName)){
			return PlatformHelper.getInstance().getBrightness();
		}else if("getManualScreenBrightness".equals(funcName)){
			return String.valueOf(BrightnessUtils.getManualScreenBrightness(activity));
		}else if("getAutoScreenBrightness".equals(funcName)){
			return String.valueOf(BrightnessUtils.getAutoScreenBrightness(activity));
		}else if("getAutoScreenBrightnessOrg".equals(funcName)){
			return String.valueOf(BrightnessUtils.getAutoScreenBrightnessOrg(activity));
		}else if ("setBrightness".equals(funcName)) {
			return PlatformHelper.getInstance().setBrightness(str);
		}else if ("isAutoBrightness".equals(funcName)) {
			return PlatformHelper.getInstance().isAutoBrightness();
		}else if ("updateBrightness".equals(funcName)) {
			return PlatformHelper.getInstance().updateBrightness(str);
		}else if ("getChannelId".equals(funcName)) {
			return PlatformHelper.getInstance().getChannel();
		}else if ("getChannelName".equals(funcName)) {
			return PlatformHelper.getInstance().getChannelName();
		}else if ("getPhoneTail".equals(funcName)) {
			return PlatformHelper.getInstance().getPhoneTail();
		}else if ("bindOrChangeBindPhone".equals(funcName)) {
			return PlatformHelper.getInstance().bindOrChangeBindPhone();
		}else if ("verifyPhoneState".equals(funcName)) {
			return PlatformHelper.getInstance().verifyPhoneState();
		}else if ("isEnableDebugMode".equals(funcName)) {
			return PlatformHelper.getInstance().isEnableDebugMode();
		}else if ("isEnableUpdate".equals(funcName)) {
			return PlatformHelper.getInstance().isEnableUpdate();
		}else if ("getAppUpdatePath".equals(funcName)) {
			return PlatformHelper.getInstance().getAppUpdatePath();
		}else if ("getServerListPath".equals(funcName)) {
			return PlatformHelper.getInstance().getServerListPath();
		}else if ("getResFolderPath".equals(funcName)) {
			return PlatformHelper.getInstance().getResFolderPath();
		}else if ("isLogToScreen".equals(funcName)) {
			return PlatformHelper.getInstance().isLogToScreen();
		}else if ("getCDNUrlList".equals(funcName)) {
			return PlatformHelper.getInstance().getCDNUrlList();
		}else if ("getCDNIP".equals(funcName)) {
			return PlatformHelper.getInstance().getCDNIP();
		}else if ("getNoticePath".equals(funcName)) {
			return PlatformHelper.getInstance().getNoticePath();
		}else if ("getRechargeGroup".equals(funcName)) {
			return PlatformHelper.getInstance().getRechargeGroup();
		}else if ("getServerStopTipPath".equals(funcName)) {
			return PlatformHelper.getInstance().getServerStopTipPath();
		}else if ("GetMediaID".equals(funcName)) {
			return PlatformHelper.getInstance().GetMediaID();
		}else if ("getResErrorTipPath".equals(funcName)) {
			return PlatformHelper.getInstance().getResErrorTipPath();
		}else if ("reqSource".equals(funcName)) {
			// reqSource(0) gives the processor text from the first cpuinfo line, and reqSource(1)
			// gives the third token of the second line.
			return PlatformHelper.getInstance().reqSource(0);
		}else if ("reqOption".equals(funcName)) {
			return PlatformHelper.getInstance().reqSource(1);
		}else if ("reqContent".equals(funcName)) {
			return android.os.Build.getRadioVersion();
		}else if ("reqSubType".equals(funcName)) {
			return android.os.Build.VERSION.RELEASE;
		}else if ("getModle".equals(funcName)) {
			return android.os.Build.MODEL;
		}else if ("getPhoneBrand".equals(funcName)) {
			return android.os.Build.BRAND;
		}else if ("getValue".equalsIgnoreCase(funcName)) {
			if (str == null || "".equals(str)) {
				return "";
			}
			return PlatformHelper.getInstance().getValue(str);
		}else if ("isHasLogin".equals(funcName)) {
			return PlatformHelper.getInstance().isHasLogin();
		}else if ("GetSafeAreaX".equals(funcName)) {
			return GetSafeAreaX();
		}else if ("GetSafeAreaY".equals(funcName)) {
			return GetSafeAreaY();
		}else if ("copyToPasteboard".equals(funcName)) {
			PlatformHelper.getInstance().copyToPasteboard(str);
			return "";
		}else if ("isFromGameCenter".equals(funcName)) {
			return PlatformHelper.getInstance().isFromGameCenter();
		}else if ("launchGameCenter".equals(funcName)) {
			return PlatformHelper.getInstance().launchGameCenter();
		}else if ("StartRecordScreen".equals(funcName)) {
			return PlatformHelper.getInstance().startRecordScreen();
		}else if ("StopRecordScreen".equals(funcName)) {
			return PlatformHelper.getInstance().stopRecordScreen(str);
		}else if ("CancelRecordScreen".equals(funcName)) {
			return PlatformHelper.getInstance().cancelRecordScreen();
		}else if ("IsSystemSupportScreenRecord".equals(funcName)) {
			return PlatformHelper.getInstance().isSystemSupportScreenRecord();
		}else if ("IsScreenRecording".equals(funcName)) {
			return PlatformHelper.getInstance().isScreenRecording();
		}else if ("GetDefaultTimeZone".equals(funcName)) {
			return TimeZone.getDefault().getID();
		}else if ("GetTimeZoneOffset".equals(funcName)) {
			// The offset is in milliseconds at the current instant and includes daylight saving;
			// the raw offset below excludes it. Example: "Asia/Shanghai" gives "28800000" for
			// both.
			TimeZone tz = TimeZone.getTimeZone(str);
			return String.valueOf(tz.getOffset(Calendar.getInstance().getTimeInMillis()));
		}else if ("GetTimeZoneRawOffset".equals(funcName)) {
			TimeZone tz = TimeZone.getTimeZone(str);
			return String.valueOf(tz.getRawOffset());
		}else if ("IsDaylightTime".equals(funcName)) {
			TimeZone tz = TimeZone.getTimeZone(str);
			// useDaylightTime reports whether the zone observes daylight saving at all, not
			// whether it is in effect now.
			return tz.useDaylightTime()?"1":"0";
		}else {
			return "Miss Match";
		}
	}

	/**
	 * Reached only through CallPlatformInterface reflection with params {"permission": name}; it
	 * answers "1" or "0".
	 */
	private String checkPermission(JSONObject object) throws JSONException {
		String permission = object.getString("permission");
		return ModuleManager.INSTANCE.permissionModule.checkPermission(permission) ? "1" : "0";
	}

	/**
	 * Converts the "permissions" JSON array to String[] and answers "1" or "0" for the whole set.
	 */
	private String checkPermissions(JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray("permissions");
		String[] permissionsArray = Util.jsonArrayToObjectArray(array, String[].class);
		return ModuleManager.INSTANCE.permissionModule.checkPermissions(permissionsArray) ? "1" : "0";
	}

	/**
	 * The unused JSONObject parameter is required so that the (JSONObject) signature lookup in
	 * GetPlatformInterfaceMethod finds this method and the ones below it.
	 */
	private String isHasIdentification(JSONObject object) {
		return CommonSDKManager.INSTANCE.getSDK().isHasIdentification() ? "1" : "0";
	}

	private String GetAdChannel(JSONObject object) {
		return CommonSDKManager.INSTANCE.getSDK().getAdSource();
	}

	private String GetAdChannelInfo(JSONObject object) {
		return CommonSDKManager.INSTANCE.getSDK().getAdID();
	}

	private String GetAppUDID(JSONObject object) {
		return CommonSDKManager.INSTANCE.getSDK().getAppUUID();
	}

	/**
	 * Static helper that jniCall calls directly, delegating to the screen-adapt module;
	 * GetSafeAreaY mirrors it for the other axis.
	 */
	public static String GetSafeAreaX() {
		return ModuleManager.INSTANCE.screenAdaptModule.GetSafeAreaX();
	}

	public static String GetSafeAreaY() {
		return ModuleManager.INSTANCE.screenAdaptModule.GetSafeAreaY();
	}

	/**
	 * 复制内容到剪贴板.
	 * 
	 * @param text
	 *            需要复制的文本
	 */
	private void copyToPasteboard(final String text) {
		// Any failure is logged and swallowed, including a null activity before init has run;
		// "data" is only the clip label.
		try {
			ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
			ClipData mClipData = ClipData.newPlainText("data", text);
            cmb.setPrimaryClip(mClipData);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * Reads the first two lines of /proc/cpuinfo. Tokens from index 2 of line one are joined, each
	 * followed by a space, and the third token of line two is kept. Example: "Processor : ARMv7
	 * rev 1" becomes "ARMv7 rev 1 ". If an IOException occurs, the affected entries stay "".
	 */
	private String reqSource(int type) {
		BufferedReader br = null;
		String[] result = { "",""};
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr, 8192);
			String[] arrays = br.readLine().split("\\s+");
			for (int i = 2; i < arrays.length; i++) {
				result[0] = result[0] + arrays[i] + " ";
			}
			String[] arrays2 = br.readLine().split("\\s+");
			result[1] = result[1] + arrays2[2];
			br.close();
		} catch (IOException e) {
		}	
		Log.e(TAG, "cpuinfo :" + result[0] + " " + result[1]);
		return result[type];
	}

	private String getResErrorTipPath() {
		return activity.getResources().getString(R.string.getResErrorTipPath);
	}

	private String getServerStopTipPath() {
		return activity.getResources().getString(R.string.getServerStopTipPath);
	}

	/**
	 * Returns "3" for channel 40, "4" for the other listed channel ids and "2" for everything
	 * else. Each comparison asks the SDK for the channel id again.
	 */
	private String getRechargeGroup(){
		int result = 2;
		if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40){
			result = 3;
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 20||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 53||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 97 ||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 120){
			result = 4;
		}
		return String.valueOf(result);
	}
	
	/**
	 * 是否开启调试模式
	 */
	public String isEnableDebugMode() {
		return activity.getResources().getString(R.string.isEnableDebugMode);
	}

	/**
	 * 是否允许更新
	 */
	public String isEnableUpdate() {
		return activity.getResources().getString(R.string.isEnableUpdate);
	}

	/**
	 * The path has the form resource + "_" + channel name + ".txt". Only channel 9 reads an
	 * integer from the manifest meta-data: a value of 1 keeps the plain form, and any other value
	 * is inserted. Example: a value of 5 and the name "abc" give resource + "_5_abc.txt", and a
	 * missing key reads as 0.
	 */
	public String getAppUpdatePath() {
		if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9) {
			try {
				ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				int cmcc_channelId = info.metaData.getInt("laohu_channelId");
				if(cmcc_channelId == 1){
					return activity.getResources().getString(R.string.getAppUpdatePath) + "_"+ CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
				}else{
					return activity.getResources().getString(R.string.getAppUpdatePath) + "_"+ cmcc_channelId + "_"+ CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.toString(), e);
				return activity.getResources().getString(R.string.getAppUpdatePath) + "_"+ CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
			}
		}else{
			return activity.getResources().getString(R.string.getAppUpdatePath) + "_"+ CommonSDKManager.INSTANCE.getSDK().getChannelName() + ".txt";
		}
	}

	/**
	 * Starts from the default resource and replaces it with variant 1, 2, 3 or 4 according to the
	 * channel group; getNoticePath uses the same grouping.
	 */
	public String getServerListPath() {
		String path=activity.getResources().getString(R.string.getServerListPath);
		if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40 ||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 43 ||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 68||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 7||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
			path=activity.getResources().getString(R.string.getServerListPath1);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 57||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 66){
			path=activity.getResources().getString(R.string.getServerListPath2);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 6){
			path=activity.getResources().getString(R.string.getServerListPath3);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9){
			path=activity.getResources().getString(R.string.getServerListPath4);
		}
		return path;
	}

	public String getResFolderPath() {
		return activity.getResources().getString(R.string.getResFolderPath);
	}

	public String isLogToScreen() {
		return activity.getResources().getString(R.string.isLogToScreen);
	}

	public String getCDNUrlList() {
		return activity.getResources().getString(R.string.getCDNUrlList);
	}
	
	public String getCDNIP() {
		return activity.getResources().getString(R.string.getCDNIP);
	}

	public String getNoticePath() {
		String path=activity.getResources().getString(R.string.getNoticePath);
		if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 40 ||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 43 ||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 44||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 68||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 7||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
			path=activity.getResources().getString(R.string.getNoticePath1);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 57||
				CommonSDKManager.INSTANCE.getSDK().getChannelID() == 66){
			path=activity.getResources().getString(R.string.getNoticePath2);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 6){
			path=activity.getResources().getString(R.string.getNoticePath3);
		}else if(CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9){
			path=activity.getResources().getString(R.string.getNoticePath4);
		}
		return path;
	}

	private String GetavailMem(){
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo(); 
		am.getMemoryInfo(info);
		// availMem is in bytes; shifting right by 10 divides by 1024. Example: 2147483648 bytes
		// gives "2097152".
		return String.valueOf(info.availMem >> 10);
	}
	
	private String GetPss(){
		return String.valueOf(Debug.getPss());
	}

	/**
	 * Filled by init from versionName split on dots; it stays null if the package lookup failed.
	 * The three getters below read indices 0, 1 and 2. Example: "1.2" gives game "1", program "2"
	 * and build "0".
	 */
	String[] version;
	/**
	 * Produced with String.valueOf, so a null versionName becomes the text "null" rather than
	 * null.
	 */
	String versionName;
	private String getGameVersion(){
		if(version.length > 0){
			return version[0];
		}else{
			return "0";
		}
	}
	private String getProgramVersion(){
		if(version.length > 1){
			return version[1];
		}else{
			return "0";
		}
	}
	private String getBuildVersion(){
		if(version.length > 2){
			return version[2];
		}else{
			return "0";
		}
	}
	
	/**
	 * Must run before jniCall's activity-, version- or property-based branches. It stores the
	 * activity statically, parses the version and then loads both property files.
	 */
	public void init(Activity activity) {
		PlatformHelper.activity = activity;
		PackageInfo pi;
		try {
			pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = String.valueOf(pi.versionName);
			version = versionName.split("\\.");
			Log.e(TAG, "version = " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString(), e);
		}
		initProperties();
	}

	/**
	 * Both files are loaded in one try block. If the first one fails, the second is never read and
	 * neither field is replaced. If only the second fails, gamecommonProp is kept.
	 */
	private void initProperties(){
		InputStream is1 = null;
		InputStream is2 = null;
		try {
			is1 = activity.getResources().getAssets().open("gamecommon.properties");
			Properties prop1 = new Properties();
			prop1.load(is1);
			this.gamecommonProp = prop1;
			Log.d(TAG, prop1.toString());

			is2 = activity.getResources().getAssets().open("config.properties");
			Properties prop2 = new Properties();
			prop2.load(is2);
			this.prop = prop2;
			Log.d(TAG, prop2.toString());
		}catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}finally{
			if (is1 != null) {
				try {
					is1.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
			if (is2 != null) {
				try {
					is2.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
	}
	public static PlatformHelper getInstance() {
		if (null == instance) {
			instance = new PlatformHelper();
		}
		return instance;
	}

	/**
	 * gamecommon.properties wins when both files define the key. A key found in neither file gives
	 * null from getProperty.
	 */
	public String getValue(String key){
		if(this.gamecommonProp.containsKey(key)) {
			return this.gamecommonProp.getProperty(key);
		}else {
			return this.prop.getProperty(key);
		}
	}
	
	public String getChannel(){
		return String.valueOf(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId());
	}
	public String getChannelName(){
		return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
	}

	public String isHasLogin() {
		return CommonSDKManager.INSTANCE.getSDK().isHasLogin() ? "1" : "0";
	}
	
	/**
	 * Divides the counters in UnityPlayerActivity as floats, so 45 and 100 give "0.45". A total of
	 * 0 yields "NaN" or "Infinity" instead of throwing.
	 */
	public String getBattaryLevel() {
		float f = (float) UnityPlayerActivity.current / (float)UnityPlayerActivity.total;
		return String.valueOf(f);
	}
	
	/**
	 * The codes returned are 0 for no active network, 4 for WiFi or WiMAX, and 1, 2 or 3 from
	 * getTelephonyType for the mobile types. Any other type gives 5. Example: a mobile LTE
	 * connection gives "3".
	 */
	public String getNetworkState() {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		int result = 0;

		if (activeInfo == null) {
			result = 0;
		} else {
			switch (activeInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:// wifi
			case ConnectivityManager.TYPE_WIMAX:
				result = 4;
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_DUN: {
				int type = activeInfo.getSubtype();
				result = getTelephonyType(type);
			}
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE: {
				int type = activeInfo.getSubtype();
				result = getTelephonyType(type);
			}
				break;
			default: {
				result = 5;
				break;
			}
			}
		}
		return "" + result;
	}
	
	public String getDeviceType() {
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}

	public String getDeviceVersion() {
		return "Android_" + android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Pattern.matches must match the whole file name, so only cpu0 through cpu9 are counted and
	 * names like "cpufreq" or "cpu10" are not. Any exception, including a null listing, gives 1.
	 */
	private int getNumCores() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());

			return files.length;
		} catch (Exception e) {
			return 1;
		}

	}

	/**
	 * Parses the first /proc/meminfo line. Example: "MemTotal: 3882812 kB" takes the text between
	 * ':' and the first 'k', giving 3882812, and divides it by 1024 to get 3791 MB.
	 */
	private int getTotalMem() {
		String memInfoPath = "/proc/meminfo";//系统内存信息文件  
		String firstLine = null;

		BufferedReader reader = null;
		try {  
			reader = new BufferedReader(new FileReader(memInfoPath), 8);  
			firstLine = reader.readLine();  
		} catch (FileNotFoundException e) {  
			Log.e(TAG, e.toString(), e);
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}   finally{
			if (reader != null) {
				try{
					reader.close();
				} catch (IOException e){
					Log.e(TAG, e.toString(), e);
				}
			}
		}
		//total Memory  
		return Integer.parseInt(firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim())/1024;
	} 

	/**
	 * Returns "1" for a single core or 512 MB or less, "2" for exactly two cores and "0"
	 * otherwise. Short-circuiting skips reading memory when there is at most one core. Example: 4
	 * cores and 3791 MB give "0".
	 */
	public String shouldShowWarnning() {
		int numCores = getNumCores();
		if (!(numCores <= 1 || getTotalMem() <= 512)) {
			if (numCores == 2) {// 双核
				return "2";
			}
			return "0";
		}
		return "1";
	}
	
	String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifi.getConnectionInfo();  
		return info.getMacAddress();
	}
	
	private int getScreenMode() {
		return BrightnessUtils.getScreenMode(activity);
	}

	private String getBrightness() {
		return String.valueOf(BrightnessUtils.getScreenBrightness(activity));
	}

	private void setScreenMode(int mode) {
		BrightnessUtils.setScreenMode(activity, mode);
	}

	private void saveScreenBrightness(int brightness) {
		BrightnessUtils.saveBrightness(activity, brightness);
	}

	/**
	 * str is "value,save". The value is truncated to an int and applied on the UI thread, and it
	 * is also saved when the second field is "1". Example: "128,1" applies 128 and saves it. The
	 * method returns null at once, before the change runs.
	 */
	private String setBrightness(final String str) {
		Runnable screenAction = new Runnable() {
			@Override
			public void run() {
				String[] array = str.split(",");
				if (array.length != 2) {
					Log.e(TAG, "setBrightness error param , " + str);
					return;
				}
				Float brightness = Float.valueOf(0.0F);
				try {
					brightness = Float.parseFloat(array[0]);
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
					return;
				}
				int value;
				// A truncated value of 0 becomes 1, so "0.7,0" applies 1; other values, negatives
				// included, pass through unchanged.
				if(brightness.intValue()==0){
					value = 1;
				}else{
					value = brightness.intValue();
				}
				BrightnessUtils.setBrightness(activity, value);
				if (array[1].equals("1")) {
					saveScreenBrightness(value);
				}
			}
		};
		activity.runOnUiThread(screenAction);
		return null;
	}

	/**
	 * Re-applies the current, manual or automatic brightness for "0", "1" or "2" on the UI thread;
	 * any other string does nothing.
	 */
	private String updateBrightness(final String str) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (str.equals("0")) {
					BrightnessUtils.setBrightness(activity, BrightnessUtils.getScreenBrightness(activity));
				} else if (str.equals("1")) {
					BrightnessUtils.setBrightness(activity, BrightnessUtils.getManualScreenBrightness(activity));
				} else if (str.equals("2")) {
					BrightnessUtils.setBrightness(activity, BrightnessUtils.getAutoScreenBrightness(activity));
				}
			}
		};
		activity.runOnUiThread(runnable);
		return "";
	}

	private String isAutoBrightness() {
		return BrightnessUtils.isAutoBrightness(activity) ? "1" : "0";
	}
	
	/**
	 * Starting is posted to the UI thread, while stop and cancel below run on the caller's thread.
	 */
	private String startRecordScreen() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ScreenRecorder instance = ScreenRecorder.getInstance();
				if(instance!=null){
					instance.startScreenRecord();
				}
			}
		};
		activity.runOnUiThread(runnable);
		return "";
	}
	
	private String stopRecordScreen(String paramStr) {
			ScreenRecorder instance = ScreenRecorder.getInstance();
			if(instance!=null){
				// Passes true only for the exact string "1".
				instance.stop(paramStr.equals("1"));
			}
		return "";
	}
	
	private String cancelRecordScreen() {
		ScreenRecorder instance = ScreenRecorder.getInstance();
		if(instance!=null){
			instance.cancel();
		}
		return "";
	}
	
	/**
	 * This and isScreenRecording answer "0" when no recorder instance exists.
	 */
	private String isSystemSupportScreenRecord() {
		ScreenRecorder instance = ScreenRecorder.getInstance();
		return instance!=null&&instance.isSystemSupportScreenRecord() ? "1" : "0";
	}
	
	private String isScreenRecording() {
		ScreenRecorder instance = ScreenRecorder.getInstance();
		return instance!=null&&instance.isRecording() ? "1" : "0";
	}
	
	/**
	 * jniCall relays this fixed value, as it does for the other constant-returning methods below.
	 */
	private String getDeviceUDID() {
		return "";
	}

	private String getMyUUID() {
		return "";
	}

	/**
	 * Maps CDMA, GPRS and EDGE to 1 and LTE to 3. Every other subtype, including unknown (0),
	 * gives 2.
	 */
	private int getTelephonyType(int subtype) {
		if ((subtype == TelephonyManager.NETWORK_TYPE_CDMA) || (subtype == TelephonyManager.NETWORK_TYPE_GPRS)
				|| (subtype == TelephonyManager.NETWORK_TYPE_GPRS) || (subtype == TelephonyManager.NETWORK_TYPE_EDGE)) {
			return 1;
		} else if(subtype == TelephonyManager.NETWORK_TYPE_LTE){
			return 3;
		}
		return 2;
	}

	private String isFromGameCenter() {
		return "0";
	}

	private String launchGameCenter() {
		return "";
	}

	public String GetMediaID() {
		return "-1";
	}

	public String bindOrChangeBindPhone() {
		return "";
	}

	public String getPhoneTail() {
		return "";
	}

	public String verifyPhoneState() {
		return "";
	}

	/**
	 * Reflection targets receive an implementation of this interface as their second argument. The
	 * eight overloads let them report success or failure with nothing, a JSONObject, a Map or a
	 * JSON string, and CreatePlatformCallBack funnels every overload into a single Unity message.
	 */
	public interface PlatformCallBack {
		void onComplete();

		void onComplete(JSONObject paramJSONObject);

		void onComplete(Map<String, Object> paramMap);

		void onComplete(String paramString);

		void onUnComplete();

		void onUnComplete(JSONObject paramJSONObject);

		void onUnComplete(Map<String, Object> paramMap);

		void onUnComplete(String paramString);
	}
}
