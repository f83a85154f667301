/*
 * Tests the SDK module's bridge between the channel SDK and Unity in the build without a channel
 * SDK. It covers the init, login and logout messages, TrackEventRoleLogin routed from a Unity JSON
 * request, and silence before init. The role-login test swaps CommonSDKManager's baseSDK field by
 * reflection for a recording BaseSDK. It restores the field in finally because later tests use the
 * same singleton.
 */
package com.tortatix.wulin.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimemex.wlwzint.UnityMessages;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.sdk.NonSDKImpl;
import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.wm.shh.wl.PlatformHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKModuleTest {

    @Test
    public void initLoginAndLogoutReachUnity() {
        try (UnityMessages messages = new UnityMessages()) {
            ModuleManager.INSTANCE.sdkModule.initSDK();
            CommonSDKManager.INSTANCE.getSDK().login();
            // The login message joins user id and token with a tab; both are empty, which leaves a
            // lone "\t".
            CommonSDKManager.INSTANCE.getSDK().logout();
            // The build without a channel SDK has an empty user id and token.
            assertEquals(Arrays.asList(
                    "Platform OnSdkInitSucceed succeed",
                    "Platform OnSdkLoginSucceed \t",
                    "Platform OnSdkLogoutSucceed succeed"), messages.all());
        }
    }

    @Test
    public void trackEventFromUnityPassesJsonIpAndPort() throws Exception {
        final List<String> seen = new ArrayList<>();
        Field field = CommonSDKManager.class.getDeclaredField("baseSDK");
        field.setAccessible(true);
        Object sdk = field.get(CommonSDKManager.INSTANCE);
        field.set(CommonSDKManager.INSTANCE, new BaseSDK() {
            @Override
            public void trackEventRoleLogin(String userInfoJsonStr, String ip, String port) {
                seen.addAll(Arrays.asList(userInfoJsonStr, ip, port));
            }
        });
        try {
            // The request names module.method in _FUNC_NAME_ and the arguments in _PARAMS_. The
            // SDK receives the params object as JSON text, plus ip and port read from it, and
            // jniCall returns "{}".
            String result = PlatformHelper.jniCall("CallPlatformInterface",
                    "{\"_FUNC_NAME_\":\"sdkModule.TrackEventRoleLogin\",\"_PARAMS_\":{\"roleId\":\"r7\",\"ip\":\"localhost\"}}");
            assertEquals("{}", result);
            // A missing port arrives as "".
            assertEquals(Arrays.asList("{\"roleId\":\"r7\",\"ip\":\"localhost\"}", "localhost", ""), seen);
        } finally {
            field.set(CommonSDKManager.INSTANCE, sdk);
        }
    }

    @Test
    public void loginAndLogoutBeforeInitReportNothing() {
        try (UnityMessages messages = new UnityMessages()) {
            // A new NonSDKImpl that was never initialised sends neither login nor logout message.
            NonSDKImpl sdk = new NonSDKImpl();
            sdk.login();
            sdk.logout();
            assertTrue(messages.all().isEmpty());
        }
    }
}
