/*
 * Calls PlatformHelper.jniCall by function name, as the game does, and checks its string answers
 * and side effects. Covered: device and network queries, clipboard, brightness, config strings
 * that depend on the channel, login and crash report calls, the CallPlatformInterface JSON
 * dispatcher, the channel SDK callback envelope and microphone level detection. setUp builds the
 * game activity and saves CommonSDKManager's SDK, and tests swap it by reflection through useSdk
 * and useChannel. tearDown restores the SDK and clears the channel system properties, so no test
 * leaks state into the next.
 */
package com.wm.shh.wl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.brimemex.wlwzint.UnityMessages;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.sdk.core.ISDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    private UnityPlayerActivity activity;
    private BaseSDK originalSdk;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        originalSdk = CommonSDKManager.INSTANCE.getSDK();
    }

    @After
    public void tearDown() throws Exception {
        // Putting back the saved SDK undoes any channel swap made by useChannel.
        useSdk(originalSdk);
        System.clearProperty("onesdk.channel.id");
        System.clearProperty("onesdk.channel.name");
    }

    private static String call(String func, String arg) {
        String result = PlatformHelper.jniCall(func, arg);
        // Idling the main looper finishes work the call posted before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String callInterface(String func, String params, String callBack) throws Exception {
        // The dispatcher's request: the name under _FUNC_NAME_, the parameters as an object under
        // _PARAMS_, and _CALL_BACK_ only when given.
        JSONObject request = new JSONObject().put("_FUNC_NAME_", func).put("_PARAMS_", new JSONObject(params));
        if (callBack != null) {
            request.put("_CALL_BACK_", callBack);
        }
        return call("CallPlatformInterface", request.toString());
    }

    /** A channel SDK as a channel build would give it: its id, and an immediate channel-call answer. */
    private static void useChannel(final int channelId) throws Exception {
        // Only the channel id and the channel call are overridden; everything else keeps BaseSDK's
        // behaviour.
        useSdk(new BaseSDK() {
            @Override
            public int getChannelID() {
                return channelId;
            }

            @Override
            public String callChannelApi(String paramJsonStr, ISDKCompleteWithResultCallback callback) {
                // The callback fires at once, with the parameters wrapped under "echo", so the
                // receiver can check they came through.
                callback.onComplete("{\"echo\":" + paramJsonStr + "}");
                return "1";
            }
        });
    }

    private static void useSdk(BaseSDK sdk) throws Exception {
        // baseSDK is private, so it is replaced by reflection on the shared INSTANCE.
        Field field = CommonSDKManager.class.getDeclaredField("baseSDK");
        field.setAccessible(true);
        field.set(CommonSDKManager.INSTANCE, sdk);
    }

    @Test
    public void deviceAndStatusAnswers() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Expected answers: "4" on Wi-Fi, "3" on LTE mobile and "0" with no active network.
        assertEquals("4", call("getNetworkState", ""));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
        assertEquals("3", call("getNetworkState", ""));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", call("getNetworkState", ""));

        assertEquals("1.2.3", call("getAndroidVersion", ""));
        assertEquals(android.os.Build.MODEL, call("getModle", ""));
        // The raw offset is in milliseconds: 8 h × 3,600,000 = 28,800,000.
        assertEquals("28800000", call("GetTimeZoneRawOffset", "Asia/Shanghai"));
        assertEquals("1", call("IsDaylightTime", "Europe/Berlin"));
        assertEquals("0", call("IsDaylightTime", "Asia/Shanghai"));
        assertTrue(Long.parseLong(call("GetavailMem", "")) >= 0);
        // Any unknown function name answers "Miss Match".
        assertEquals("Miss Match", call("noSuchFunc", ""));
    }

    @Test
    public void copyToPasteboardPutsTheTextOnTheClipboard() {
        call("copyToPasteboard", "invite-code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void brightnessIsParsedAppliedAndStored() throws Exception {
        // The argument is "level,flag": 128 goes to the window as 128/255 and, with flag 1, into
        // the system setting; the call answers null.
        assertNull(call("setBrightness", "128,1"));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("128", call("getBrightness", ""));

        // A fractional level with flag 0 leaves the window at 1/255 and the stored setting at 128.
        call("setBrightness", "0.5,0");
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // An unparsable level, then a level with no flag; neither changes the window's 1/255.
        call("setBrightness", "bright,1");
        call("setBrightness", "200");
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        assertEquals("0", call("isAutoBrightness", ""));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // With automatic mode and the adjustment key both set, the answer turns to "1".
        Settings.System.putFloat(activity.getContentResolver(), "screen_auto_brightness_adj", 1f);
        assertEquals("1", call("isAutoBrightness", ""));
        // "1" puts the stored 128 back on the window, and "0" sets the window to 1f.
        call("updateBrightness", "1");
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        call("updateBrightness", "0");
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void configStringsFollowTheChannelGroups() throws Exception {
        // The default SDK gives unsuffixed paths and recharge group "2".
        assertEquals("http://list.game.example/serverlist.txt", call("getServerListPath", ""));
        assertEquals("http://notice.game.example/notice.txt", call("getNoticePath", ""));
        assertEquals("http://update.game.example/update/app_.txt", call("getAppUpdatePath", ""));
        assertEquals("2", call("getRechargeGroup", ""));
        assertEquals("cdn.game.example", call("getCDNIP", ""));

        // Channel ids pick groups: 40 gives suffix _1 and group 3, 44 gives _1 and group 4, 66
        // gives _2, and 6 gives notice_3.
        useChannel(40);
        assertEquals("http://list.game.example/serverlist_1.txt", call("getServerListPath", ""));
        assertEquals("3", call("getRechargeGroup", ""));
        useChannel(44);
        assertEquals("http://notice.game.example/notice_1.txt", call("getNoticePath", ""));
        assertEquals("4", call("getRechargeGroup", ""));
        useChannel(66);
        assertEquals("http://list.game.example/serverlist_2.txt", call("getServerListPath", ""));
        useChannel(6);
        assertEquals("http://notice.game.example/notice_3.txt", call("getNoticePath", ""));
    }

    @Test
    public void channelLoginAndCrashReportCallsReachTheirSdks() {
        // Channel id and name come from these system properties, which tearDown clears.
        System.setProperty("onesdk.channel.id", "7");
        System.setProperty("onesdk.channel.name", "seven");
        assertEquals("7", call("getChannelId", ""));
        assertEquals("seven", call("getChannelName", ""));
        assertEquals("0", call("isHasLogin", ""));

        // Both answer "" and log their value under the CrashReport tag, which the loop below
        // collects.
        assertEquals("", call("resetVersionCode", "1.2.4"));
        assertEquals("", call("setBuglyUid", "u42"));
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString().contains("setAppVersion 1.2.4"));
        assertTrue(logged.toString().contains("setUserId u42"));
    }

    @Test
    public void callPlatformInterfaceDispatchesToHelperOrModule() throws Exception {
        String camera = "{\"permission\":\"" + Manifest.permission.CAMERA + "\"}";
        // Dispatcher answers are wrapped as {"_RESULT_": ...}; CAMERA is not yet granted, so "0".
        assertEquals("{\"_RESULT_\":\"0\"}", callInterface("checkPermission", camera, null));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("{\"_RESULT_\":\"1\"}", callInterface("checkPermission", camera, null));
        String both = "{\"permissions\":[\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.RECORD_AUDIO + "\"]}";
        // "0" because RECORD_AUDIO is still missing, even though CAMERA is granted.
        assertEquals("{\"_RESULT_\":\"0\"}", callInterface("checkPermissions", both, null));
        assertEquals("{\"_RESULT_\":\"\"}", callInterface("GetAppUDID", "{}", null));

        // Names take the form module.function, and only a known module answers true.
        assertEquals("{\"_RESULT_\":true}", callInterface("HasPlatformInterface",
                "{\"funcName\":\"commonModule.GetTotalDiskMemorySize\"}", null));
        assertEquals("{\"_RESULT_\":false}", callInterface("HasPlatformInterface",
                "{\"funcName\":\"noModule.GetTotalDiskMemorySize\"}", null));

        // registerStats takes total, free and available blocks; 40 available blocks times the
        // block size is the expected answer.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        long blockSize = new android.os.StatFs(Environment.getDataDirectory().getPath()).getBlockSizeLong();
        assertEquals("{\"_RESULT_\":" + 40 * blockSize + "}",
                callInterface("commonModule.GetAvailableDiskMemorySize", "{\"internal\":true}", null));

        // A request without _PARAMS_, or text that is not JSON, makes the dispatcher answer null.
        assertNull(call("CallPlatformInterface", "{\"_FUNC_NAME_\":\"checkPermission\"}"));
        assertNull(call("CallPlatformInterface", "not json"));
    }

    @Test
    public void channelCallAnswersThroughTheCallbackEnvelope() throws Exception {
        try (UnityMessages messages = new UnityMessages()) {
            // The default SDK refuses the channel call and sends no message.
            assertEquals("{\"_RESULT_\":false}", callInterface("sdkModule.CallChannelApi", "{\"api\":\"x\"}", "cb1"));
            assertTrue(messages.all().isEmpty());

            useChannel(0);
            assertEquals("{\"_RESULT_\":true}", callInterface("sdkModule.CallChannelApi", "{\"api\":\"x\"}", "cb2"));
            // The channel SDK answers through exactly one OnCallbackFromPlatform message carrying
            // the caller's callback name.
            assertEquals(1, messages.all().size());
            String message = messages.all().get(0);
            assertTrue(message.startsWith("Platform OnCallbackFromPlatform "));
            JSONObject envelope = new JSONObject(message.substring("Platform OnCallbackFromPlatform ".length()));
            assertEquals("cb2", envelope.getString("_CALL_BACK_"));
            assertFalse(envelope.getBoolean("_CALL_BACK_UN_DONE_"));
            assertEquals("OnInvokeCallBack", envelope.getString("_FUNC_NAME_"));
            assertEquals("x", new JSONObject(envelope.getString("_PARAMS_")).getJSONObject("echo").getString("api"));
        }
    }

    @Test
    public void decibelDetectionSendsTheMicrophoneLevel() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Each read fills the requested span with 1000, so every sample has the same
                // level.
                java.util.Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                return sizeInShorts;
            }
        });
        try (UnityMessages messages = new UnityMessages()) {
            assertEquals("{}", callInterface("audioRecordModule.StartDecibelDetect", "{}", null));
            // One ten second deadline bounds both waits below.
            long deadline = System.currentTimeMillis() + 10000;
            while (messages.all().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            callInterface("audioRecordModule.StopDecibelDetect", "{}", null);
            // the stop runs on the module's worker thread; wait for it so no capture outlives the test
            while (callInterface("audioRecordModule.IsInDecibelDetecting", "{}", null).contains("true")
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals("{\"_RESULT_\":false}", callInterface("audioRecordModule.IsInDecibelDetecting", "{}", null));
            String message = messages.all().get(0);
            JSONObject envelope = new JSONObject(message.substring("Platform OnCallbackFromPlatform ".length()));
            assertEquals("audiorecorder.OnReceiveMicDecibel", envelope.getString("_FUNC_NAME_"));
            // every sample at 1000: 10 * log10(1000^2) = 60 dB
            assertEquals(60.0, new JSONObject(envelope.getString("_PARAMS_")).getDouble("db"), 0.001);
        } finally {
            // Clearing the source keeps this fake microphone out of other tests.
            ShadowAudioRecord.clearSource();
        }
    }
}
