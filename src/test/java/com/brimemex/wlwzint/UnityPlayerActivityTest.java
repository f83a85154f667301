/*
 * Robolectric tests that start the game's main activity and check two things: what it answers to
 * native calls through PlatformHelper.jniCall, and what it sends to Unity, read back from standard
 * output by UnityMessages. Each test builds the activity through start() before it queries
 * PlatformHelper or expects a message. Tests that send a broadcast or a settings change idle the
 * main looper so the queued callbacks run before the assertions.
 */
package com.brimemex.wlwzint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private UnityPlayerActivity start() {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // activity is fully started.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void startBringsUpThePlayerFullScreenAndForwardsTrimMemory() {
        UnityPlayerActivity activity = start();
        // The content frame of the window must hold the Unity player view as its first child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Both window flags are bits of the same flags word, so each is tested with a mask.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Startup also starts the notification service, and getNextStartedService returns the
        // first intent passed to startService.
        assertEquals("com.tortatix.wulin.notification.NotificationService",
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Capture has to begin before onTrimMemory so the printed line lands in the buffer. The
        // level arrives unchanged, so 15 becomes "... OnReceiveLowMemory 15".
        try (UnityMessages messages = new UnityMessages()) {
            activity.onTrimMemory(15);
            assertTrue(messages.has("Platform OnReceiveLowMemory 15"));
        }
    }

    @Test
    public void versionPartsAndPropertyPrecedence() {
        start();
        // The three version getters return separate parts of the package version, here 1, 2 and 3.
        assertEquals("1", PlatformHelper.jniCall("getGameVersion", ""));
        assertEquals("2", PlatformHelper.jniCall("getProgramVersion", ""));
        assertEquals("3", PlatformHelper.jniCall("getBuildVersion", ""));
        // serverRegion stands in both files: gamecommon.properties wins.
        assertEquals("cn", PlatformHelper.jniCall("getValue", "serverRegion"));
        // The method name is matched without regard to case. An unknown key gives null, while an
        // empty key gives "" rather than null.
        assertEquals("info", PlatformHelper.jniCall("GETVALUE", "logLevel"));
        assertNull(PlatformHelper.jniCall("getValue", "noSuchKey"));
        assertEquals("", PlatformHelper.jniCall("getValue", ""));
    }

    @Test
    public void versionNameWithoutDotsStillInitialisesTheHelper() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The package info is changed before start so the activity reads "7" when it sets up the
        // helper.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7";
        start();
        assertEquals("7", PlatformHelper.jniCall("getGameVersion", ""));
        // The part missing from a version name without dots reads as "0", and the properties still
        // load.
        assertEquals("0", PlatformHelper.jniCall("getProgramVersion", ""));
        assertEquals("cn", PlatformHelper.jniCall("getValue", "serverRegion"));
    }

    @Test
    public void batteryLevelIsLevelOverScale() {
        UnityPlayerActivity activity = start();
        // A level of 45 over a scale of 100 gives 0.45, which comes back as the string "0.45".
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100);
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.45", PlatformHelper.jniCall("getBattaryLevel", ""));
    }

    @Test
    public void brightnessSettingChangesReachUnityAsWords() {
        start();
        try (UnityMessages messages = new UnityMessages()) {
            // Each settings URI maps to a word: the brightness mode gives "mode", brightness gives
            // "manul" and the auto-adjust setting gives "auto".
            notifySetting(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE));
            notifySetting(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS));
            notifySetting(Settings.System.getUriFor("screen_auto_brightness_adj"));
            assertEquals(java.util.Arrays.asList(
                    "Platform OnScreenBrightnessChange mode",
                    "Platform OnScreenBrightnessChange manul",
                    "Platform OnScreenBrightnessChange auto"), messages.all());
        }
    }

    private static void notifySetting(android.net.Uri uri) {
        // Idling after each change runs the observer before the next one, so the messages keep the
        // order of the calls.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
