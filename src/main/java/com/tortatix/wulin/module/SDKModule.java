/*
 * Connects the Android activity and the Unity game to the SDK object from
 * CommonSDKManager.INSTANCE.getSDK(), which each method looks up again instead of keeping a
 * reference. Activity lifecycle events are passed to the SDK after the ModuleBase handling.
 * initSDK registers the init, login and logout listeners, and pay registers the payment listener.
 * Their results go back to Unity, either directly through UnityPlayer.UnitySendMessage to the
 * "Platform" object or through PlatformHelper. The remaining public methods unpack JSON parameters
 * from the game into SDK tracking calls, channel queries and a generic channel API call. The exit
 * dialog reads the activity field inherited from the base class.
 */
package com.tortatix.wulin.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.wlwzint.R;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.sdk.core.ISDK;
import com.wm.shh.wl.PlatformHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKModule extends ModuleBase {
    /**
     * Built from the simple class name when the class loads, so every log line here is tagged
     * WULIN_SDKModule.
     */
    private static final String TAG = "WULIN_" + SDKModule.class.getSimpleName();

    @Override
    public void initApi(Activity activity) {
        // The base class handles the activity before the SDK receives the same instance.
        super.initApi(activity);
        CommonSDKManager.INSTANCE.getSDK().initSDKAPI(activity);
    }

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        // Base handling runs before the SDK's, as in the other lifecycle forwards below.
        super.onCreate(inSavedInstanceState);
        Log.d(TAG, "channel id = " + CommonSDKManager.INSTANCE.getSDK().getChannelID());
        Log.d(TAG, "channel name = " + CommonSDKManager.INSTANCE.getSDK().getChannelName());
        // The completion callback is empty, so nothing waits for the SDK's onCreate to finish;
        // most forwards below follow this pattern.
        CommonSDKManager.INSTANCE.getSDK().onCreate(inSavedInstanceState, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle method passes a new empty callback, so a slow or missing completion from
        // the SDK has no effect here.
        CommonSDKManager.INSTANCE.getSDK().onStart(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CommonSDKManager.INSTANCE.getSDK().onRestart(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonSDKManager.INSTANCE.getSDK().onResume(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonSDKManager.INSTANCE.getSDK().onPause(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonSDKManager.INSTANCE.getSDK().onStop(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the other forwards, this one acts on completion.
        CommonSDKManager.INSTANCE.getSDK().onDestroy(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
                // System.exit ends the whole process, including the Unity player, and only once
                // the SDK reports its teardown done; if onComplete never fires, the process keeps
                // running.
                System.exit(0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes go to the SDK unchanged, so codes the SDK did not start are its
        // own to ignore.
        CommonSDKManager.INSTANCE.getSDK().onActivityResult(requestCode, resultCode, data, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonSDKManager.INSTANCE.getSDK().onConfigurationChanged(newConfig, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonSDKManager.INSTANCE.getSDK().onNewIntent(intent, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CommonSDKManager.INSTANCE.getSDK().onAttachedToWindow(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The boolean the SDK returns is passed straight back as the key-handled result, and no
        // base-class handling runs here. The exit callback decides who shows the exit
        // confirmation.
        return CommonSDKManager.INSTANCE.getSDK().onKeyDown(keyCode, event, new ISDK.ISDKExitCallback() {
            @Override
            public void onGameHasExitView() {
                // When the SDK reports that the game must show its own exit view, the dialog texts
                // come from the app's string resources.
                String exitTitle = activity.getResources().getString(R.string.exit_title);
                String exitInfo = activity.getResources().getString(R.string.exit_info);
                String okTitle = activity.getResources().getString(R.string.exit_ok);
                String cancelTitle = activity.getResources().getString(R.string.exit_cancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(exitTitle);
                builder.setMessage(exitInfo);
                builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the SDK is released first, and the activity finishes only
                        // when that release completes.
                        dialog.dismiss();
                        CommonSDKManager.INSTANCE.getSDK().onRelease(new ISDK.ISDKCompleteCallback() {
                            @Override
                            public void onComplete() {
                                activity.finish();
                            }
                        });
                    }
                });
                builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and the game keeps running.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onChannelHasExitView() {
                // The channel has already shown its own exit view, so the activity finishes
                // immediately without releasing the SDK here.
                activity.finish();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommonSDKManager.INSTANCE.getSDK().onDetachedFromWindow(new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonSDKManager.INSTANCE.getSDK().onSaveInstanceState(outState, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CommonSDKManager.INSTANCE.getSDK().onRestoreInstanceState(savedInstanceState, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission arrays are passed as received, so the SDK sees the same order of
        // permissions and grant results.
        CommonSDKManager.INSTANCE.getSDK().onRequestPermissionsResult(requestCode, permissions, grantResults, new ISDK.ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    /*
     功能：初始化
     成功接口：OnSdkInitSucceed
     失败接口：OnSdkInitFail("fail"+msg);
     */
    public void initSDK() {
        // One call registers three listener groups, and their callbacks may fire later, so the
        // "call end" log can appear before any result.
        Log.d(TAG, "init SDK call");

        CommonSDKManager.INSTANCE.getSDK().init(new ISDK.ISDKInitCallback() {
            @Override
            public void onInitSucceed() {
                Log.d(TAG, "initSucceed -- " );
                // The start event is logged with null parameters before Unity is told init
                // succeeded.
                CommonSDKManager.INSTANCE.getSDK().logEvent("gameStartBegin", null);
                Log.d(TAG, "initSucceed -- 1");
                // UnitySendMessage takes the target GameObject name, the method to invoke on it,
                // and one string argument.
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkInitSucceed", "succeed");
                Log.d(TAG, "initSucceed -- 2");
            }

            @Override
            public void onInitFailed(String msg) {
                Log.d(TAG, "initFailed -- " + msg);
                // The reason is appended right after "fail" with no separator; for example, msg
                // "timeout" reaches Unity as "failtimeout".
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkInitFail", "fail"+msg);
            }
        }, new ISDK.ISDKLoginCallback() {
            @Override
            public void onLoginSucceed(String userId, String token) {
                Log.e(TAG, "login success");
                // User id and token travel as one tab-separated string, for example "u1\tabc",
                // which the Unity side must split on the tab.
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkLoginSucceed", userId + "\t" + token);
            }

            @Override
            public void onLoginFailed(String msg) {
                Log.d(TAG, "login failed, msg: " + msg);
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkLoginFail", msg);
            }

            @Override
            public void onLoginCancelled() {
                Log.d(TAG, "login cancelled");
                // Cancellation goes through PlatformHelper with only the callback name and no
                // payload.
                PlatformHelper.getInstance().OnCallbackFromPlatform("OnSdkLoginCancelled");
            }
        }, new ISDK.ISDKLogoutCallback() {

            @Override
            public void onLogoutSucceed() {
                Log.d(TAG, "logout succeed -- " );
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkLogoutSucceed", "succeed");
            }

            @Override
            public void onLogoutFailed(String msg) {
                Log.d(TAG, "logout failed,msg: " + msg);
                // Unlike the login failure path, the logout failure reason travels as a JSON
                // object {"msg": ...}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    // A failed put is only logged, and the object is still sent, possibly without
                    // the msg key.
                    Log.e(TAG, e.toString(), e);
                }
                PlatformHelper.getInstance().OnCallbackFromPlatform("OnSdkLogoutFailed", jsonObject);
            }
        });

        Log.d(TAG, "init SDK call end");
    }


    /*
     功能：支付
     成功接口：OnSdkDumSuccess
     失败接口：OnSdkDumFail
     取消接口：OnSdkDumCancel
     未知接口：OnSdkDumUnkown
     */
    public void pay(String paramJson) {
        // The JSON text is passed through unparsed. Exactly one of the four result paths is
        // expected to report the order outcome to Unity.
        CommonSDKManager.INSTANCE.getSDK().pay(paramJson, new ISDK.ISDKPayCallback() {
            @Override
            public void onPayUnkown(String commonOrderId, String msg) {
                Log.d(TAG, "pay onPayUnkown:" + commonOrderId + "\nmsg: " + msg);
                // The unknown outcome is the only pay result sent as JSON through PlatformHelper,
                // with the keys orderID and msg.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderID", commonOrderId);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                PlatformHelper.getInstance().OnCallbackFromPlatform("OnSdkDumUnkown", jsonObject);
            }

            @Override
            public void onPaySucceed(String commonOrderId) {
                Log.d(TAG, "pay succeed orderId:" + commonOrderId + "\nmsg: ");
                // Success and cancel send the order id with a trailing tab, so Unity sees an empty
                // second field; for example, "1001\t".
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkDumSuccess", commonOrderId + "\t");
            }

            @Override
            public void onPayFailed(String commonOrderId, String msg) {
                Log.d(TAG, "pay failed orderId:" + commonOrderId + "\nmsg: " + msg);
                // Failure fills both fields, for example "1001\tnetwork error".
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkDumFail", commonOrderId + "\t" + msg);
            }

            @Override
            public void onPayCancelled(String commonOrderId) {
                Log.d(TAG, "pay cancelled orderId:" + commonOrderId + "\nmsg: ");
                UnityPlayer.UnitySendMessage( "Platform", "OnSdkDumCancel", commonOrderId + "\t");
            }
        });
    }

    public boolean isLaohuChannel() {
        // Each check asks the SDK for the channel ID again and compares it against one fixed
        // constant, so at most one of these four checks can be true at a time.
        return CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9;
    }

    public boolean isOppoChannel() {
        return CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8;
    }

    public boolean isVivoChannel() {
        return CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38;
    }

    public boolean isUcChannel() {
        return CommonSDKManager.INSTANCE.getSDK().getChannelID() == 2;
    }

    public void TrackEventRoleLogin(JSONObject paramJsonObj) {
        // optString returns an empty string when a key is missing, so ip and port are never null.
        // The full JSON is still forwarded as text alongside them.
        String ip = paramJsonObj.optString("ip");
        String port = paramJsonObj.optString("port");
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLogin(paramJsonObj.toString(), ip, port);
    }

    public void TrackEventRoleLoginError(JSONObject paramJsonObj) {
        String ip = paramJsonObj.optString("ip");
        String port = paramJsonObj.optString("port");
        // The error code and message are read as strings even if the game sent numbers, because
        // optString converts the value.
        String errCode = paramJsonObj.optString("errCode");
        String errMsg = paramJsonObj.optString("errMsg");
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLoginError(paramJsonObj.toString(), ip, port, errCode, errMsg);
    }

    public void TrackEventRoleLogout(JSONObject paramJsonObj) {
        // Role logout and role update forward only the JSON text, with no extracted fields.
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLogout(paramJsonObj.toString());
    }

    public void TrackEventRoleCreate(JSONObject paramJsonObj) {
        String ip = paramJsonObj.optString("ip");
        String port = paramJsonObj.optString("port");
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleCreate(paramJsonObj.toString(), ip, port);
    }

    public void TrackEventRoleUpdate(JSONObject paramJsonObj) {
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleUpdate(paramJsonObj.toString());
    }

    public void GameResReqEvent(JSONObject paramJsonObj) {
        // optInt gives -1 when "type" is missing or cannot be converted, so the SDK receives -1
        // rather than an exception. The string fields fall back to empty strings.
        int type = paramJsonObj.optInt("type", -1);
        String url = paramJsonObj.optString("url");
        String errCode = paramJsonObj.optString("errCode");
        String errMsg = paramJsonObj.optString("errMsg");
        CommonSDKManager.INSTANCE.getSDK().gameResReqEvent(type, url, errCode, errMsg);
    }

    public void GameUpdateAssetEvent(JSONObject paramJsonObj) {
        // Field extraction is the same as in GameResReqEvent; only the SDK method that receives
        // the values differs.
        int type = paramJsonObj.optInt("type", -1);
        String url = paramJsonObj.optString("url");
        String errCode = paramJsonObj.optString("errCode");
        String errMsg = paramJsonObj.optString("errMsg");
        CommonSDKManager.INSTANCE.getSDK().gameUpdateAssetEvent(type, url, errCode, errMsg);
    }

    public void GameResDecEvent(JSONObject paramJsonObj) {
        int type = paramJsonObj.optInt("type", -1);
        String errMsg = paramJsonObj.optString("errMsg");
        // Logged at error level with the type and message before being forwarded.
        Log.e(TAG, "GameResDecEvent " + type + ", " + errMsg);
        CommonSDKManager.INSTANCE.getSDK().gameResDecEvent(type, errMsg);
    }

    public void GameGetServerListEvent(JSONObject paramJsonObj) {
        // Reads the same four fields as the resource request event before forwarding them to the
        // server list call.
        int type = paramJsonObj.optInt("type", -1);
        String url = paramJsonObj.optString("url");
        String errCode = paramJsonObj.optString("errCode");
        String errMsg = paramJsonObj.optString("errMsg");
        Log.e(TAG, "GameResDecEvent " + type + ", " + errMsg);
        CommonSDKManager.INSTANCE.getSDK().gameGetServerListEvent(type, url, errCode, errMsg);
    }

    public String GetCommonIdentification(JSONObject paramJsonObj) {
        // Returns the SDK's value as is; nothing from the JSON argument is read.
        return CommonSDKManager.INSTANCE.getSDK().getCommonIdentification();
    }

    public int GetMainChannelID(JSONObject paramJsonObj) {
        // The main and sub channel IDs come straight from the SDK on each call.
        return CommonSDKManager.INSTANCE.getSDK().getMainChannelID();
    }

    public int GetSubChannelID(JSONObject paramJsonObj) {
        return CommonSDKManager.INSTANCE.getSDK().getSubChannelID();
    }

    public boolean CallChannelApi(JSONObject paramJsonObj, final PlatformHelper.PlatformCallBack callBack) {
        // The SDK's immediate string reply counts as success only if it equals exactly "1"; any
        // other value, including null, gives false. The result JSON reaches the game separately
        // through callBack.
        boolean ret = "1".equals(CommonSDKManager.INSTANCE.getSDK().callChannelApi(paramJsonObj.toString(),
            new ISDK.ISDKCompleteWithResultCallback() {
            @Override
            public void onComplete(String resultJsonStr) {
                callBack.onComplete(resultJsonStr);
            }
        }));
        return ret;
    }
}
