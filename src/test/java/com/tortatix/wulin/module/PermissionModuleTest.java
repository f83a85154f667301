/*
 * Tests the permission module's request for camera and microphone from the game activity. setUp
 * makes the request and each test plays out the user's answers. answer grants the chosen
 * permissions on Robolectric's application shadow and reads the check result for each requested
 * permission. It then feeds those results to onRequestPermissionsResult as Android would. A denied
 * permission brings up an explanation AlertDialog: its negative button ends the request with
 * false, and its positive button opens the app's settings screen. Coming back from settings
 * reports the permission state read again.
 */
package com.tortatix.wulin.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.brimemex.wlwzint.R;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.tortatix.wulin.module.core.ModuleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {
    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final List<Boolean> results = new ArrayList<>();
    private UnityPlayerActivity activity;

    @Before
    public void requestCameraAndMicrophone() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Tips follow the order of the permissions. The microphone's empty tip makes its dialog
        // fall back on the common text.
        ModuleManager.INSTANCE.permissionModule.requestPermissions(BOTH, new String[]{"camera tip", ""}, results::add);
    }

    /** The user grants these in Android's dialog; the others stay denied with "don't ask again". */
    private void answer(String... granted) {
        shadowOf(activity.getApplication()).grantPermissions(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grantResults = new int[request.requestedPermissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            // Each result is PERMISSION_GRANTED or PERMISSION_DENIED according to what was granted
            // above.
            grantResults[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // The recorded request code is passed back so the module can match the answer to its
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets the module's handling run before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantingBothReportsTrueOnce() {
        // Both permissions are asked in one system request, in the given order.
        assertArrayEquals(BOTH, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(BOTH);
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void closingTheDialogForADeniedPermissionReportsFalse() {
        answer(Manifest.permission.CAMERA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The microphone's tip is empty, so the dialog shows the common text.
        assertEquals(activity.getString(R.string.wl_request_permission_common), shadowOf(dialog).getMessage().toString());
        // Nothing is reported while the dialog is open.
        assertTrue(results.isEmpty());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(false), results);
    }

    @Test
    public void settingsScreenReturnReportsTheStateReadAgain() {
        answer(Manifest.permission.CAMERA);
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts this package's application-details settings screen for a
        // result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(results.isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone is granted while the user is in settings, and settings returns
        // RESULT_CANCELED. The module reads the permissions again instead of using the code, so
        // with both now granted it reports true.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(true), results);
    }
}
