/*
 * Exercises the screen recorder through PlatformHelper.jniCall, as the game calls it, checking the
 * messages it sends back (captured by UnityMessages) and the activities it starts on the game
 * activity. Robolectric's gaps are filled in: a shadow gates one compat change by target SDK,
 * FakeMediaStore stands in for the media store, and consent() builds the projection token the
 * system dialog would return. Recording tests call allowRecording first, then pair askToRecord
 * with answer to play the consent round trip. projectionCalls collects what the recorder does with
 * each token.
 */
package com.tortatix.wulin.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.brimemex.wlwzint.UnityMessages;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenRecorderTest.TargetGatedCompatChanges.class)
public class ScreenRecorderTest {

    /**
     * Robolectric enables every compat change whatever the app targets; Android enables the
     * MediaProjection callback requirement (269849258) only for apps targeting 34 or later.
     */
    @Implements(className = "android.app.compat.CompatChanges", isInAndroidSdk = false)
    public static class TargetGatedCompatChanges {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            if (changeId == 269849258L) {
                // targetSdkVersion is read on every call, so a test can change it between two
                // starts and get a different answer.
                return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34;
            }
            // Every other change keeps Robolectric's usual answer.
            return android.compat.Compatibility.isChangeEnabled(changeId);
        }
    }

    /**
     * Robolectric has no media store: this one creates a file for each inserted entry. It hands out
     * no descriptors (closing one needs java.io opened to Robolectric), so the recorder logs that
     * and records without an output file.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Maps each id returned by insert to its file; query and delete find the file by the id at
         * the end of the uri.
         */
        private final Map<Long, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The recorder's RELATIVE_PATH is resolved under the external storage root; the
            // recording test expects DCIM/Camera.
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                // insert cannot throw IOException, so a failed create is rethrown unchecked.
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The id is the entry count after insertion, so the first entry gets 1 and that id is
            // appended to the caller's uri.
            files.put(files.size() + 1L, file);
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered; an unknown id gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            File file = files.get(ContentUris.parseId(uri));
            if (file != null) {
                cursor.addRow(new Object[] {file.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            File file = files.remove(ContentUris.parseId(uri));
            // Answers 1 only when the id was known and its file was actually deleted, else 0.
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are served.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UnityPlayerActivity activity;
    private ShadowActivity game;
    /** Names of the calls the recorder made on the projection tokens that consent() handed out. */
    private final List<String> projectionCalls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game = shadowOf(activity);
    }

    private static String call(String funcName, String str) {
        String answer = PlatformHelper.jniCall(funcName, str);
        // Idling the main looper runs whatever the call posted, so its messages and started
        // activities are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void stopOrCancelBeforeStartFailAndMissingOverlayOpensSettings() {
        // Support is reported as "1" under Robolectric.
        assertEquals("1", call("IsSystemSupportScreenRecord", ""));
        try (UnityMessages messages = new UnityMessages()) {
            // Nothing is recording yet, so stop and cancel both report failure with code 1.
            call("StopRecordScreen", "1");
            call("CancelRecordScreen", "");
            assertEquals(Arrays.asList("Platform OnScreenRecordStopFail 1", "Platform OnScreenRecordCancelFail 1"), messages.all());
        }
        // Without the overlay setup from allowRecording, a start opens the overlay permission
        // settings instead of asking for consent.
        call("StartRecordScreen", "");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, game.getNextStartedActivity().getAction());
    }

    /** Consent as the system dialog returns it: a projection token the recorder hands back. */
    private Intent consent() {
        // The binder is both what the token's asBinder returns and what the consent extras carry.
        Binder binder = new Binder();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // The proxy answers every method: asBinder gives the binder, boolean methods
                    // true, int methods 0, and all others null.
                    return method.getName().equals("asBinder") ? binder : type == boolean.class ? true : type == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on the binder hand back the proxy directly,
        // with no parceling.
        binder.attachInterface(token, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The extra under which MediaProjectionManager looks for the token in a consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    private IntentForResult askToRecord() {
        call("StartRecordScreen", "");
        IntentForResult request = game.getNextStartedActivityForResult();
        // The consent request is expected under request code 400.
        assertEquals(400, request.requestCode);
        return request;
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        // The result is routed to the request matched by its intent, and idling runs what the
        // recorder posts in response.
        game.receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A media store, overlays allowed and a consent screen: what recording needs. */
    private void allowRecording() {
        // Registers FakeMediaStore under the media store authority, so the recorder's inserts
        // reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // A package named like the system UI holding a granted SYSTEM_ALERT_WINDOW; with it
        // installed, a start asks for consent instead of opening overlay settings.
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.requestedPermissions = new String[] {Manifest.permission.SYSTEM_ALERT_WINDOW};
        systemUi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(activity.getPackageManager()).installPackage(systemUi);
        Intent capture = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // Registers the capture intent's component so starting it for a result resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(capture.getComponent());
    }

    @Test
    public void consentedRecordingIsSavedOrCancelled() {
        allowRecording();
        try (UnityMessages messages = new UnityMessages()) {
            // A cancelled consent reports a start failure with code 1.
            answer(askToRecord(), Activity.RESULT_CANCELED, null);
            assertEquals("Platform OnScreenRecordStartFail 1", messages.all().get(0));

            answer(askToRecord(), Activity.RESULT_OK, consent());
            String started = messages.all().get(1);
            // The start message carries the output path, ending in DCIM/Camera/Wulin_ and digits.
            assertTrue(started, started.matches("Platform OnScreenRecordStartSuccess .*/DCIM/Camera/Wulin_\\d+\\.mp4"));
            File video = new File(started.substring("Platform OnScreenRecordStartSuccess ".length()));
            assertEquals("1", call("IsScreenRecording", ""));
            // Stopping with "0" keeps the video: the stop message repeats its path, the file
            // remains, and a media scan broadcast goes out.
            call("StopRecordScreen", "0");
            assertEquals("Platform OnScreenRecordStopSuccess " + video, messages.all().get(2));
            assertEquals("0", call("IsScreenRecording", ""));
            assertTrue(video.exists());
            assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())));

            answer(askToRecord(), Activity.RESULT_OK, consent());
            File second = new File(messages.all().get(3).substring("Platform OnScreenRecordStartSuccess ".length()));
            // Cancelling removes the second file through the media store delete and reports code
            // 0.
            call("CancelRecordScreen", "");
            assertEquals("Platform OnScreenRecordCancelSuccess 0", messages.all().get(4));
            assertFalse(second.exists());
        }
    }

    @Test
    public void failedStartStopsItsProjectionAndTheNextStartRecords() {
        allowRecording();
        try (UnityMessages messages = new UnityMessages()) {
            // Targeting 34, the virtual display wants a projection callback, which is not registered.
            RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
            answer(askToRecord(), Activity.RESULT_OK, consent());
            // The refused virtual display surfaces as start failure code 5, and the recorder calls
            // stop on the projection it was given.
            assertEquals("Platform OnScreenRecordStartFail 5", messages.all().get(0));
            assertTrue(projectionCalls.contains("stop"));

            // With the gated change off again, a fresh consent records, so the failed start left
            // nothing blocking the next one.
            RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
            answer(askToRecord(), Activity.RESULT_OK, consent());
            assertTrue(messages.all().get(1).startsWith("Platform OnScreenRecordStartSuccess "));
        }
    }
}
