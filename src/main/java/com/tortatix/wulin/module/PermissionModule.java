/*
 * Asks Android for runtime and special permissions and reports one combined result per request
 * through a PermissionCallBack. requestPermissions keeps only the permissions not yet held and
 * stores them under a generated request code before calling ActivityCompat.
 * onRequestPermissionsResult then checks each stored permission again. A missing permission either
 * counts as denied right away, or shows a dialog that can open a system settings screen. The
 * settings screen's result comes back through onActivityResult, which is matched to its request
 * through resultCallbackMap. Every outcome feeds
 * executePermissonCallbackByPermissionCallbackInfoID, which fires the callback once all
 * permissions of the request have reported.
 */
package com.tortatix.wulin.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.brimemex.wlwzint.R;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionModule extends ModuleBase {
    public interface PermissionCallBack {
        public void onComplete(boolean granted);
    }
    private final String TAG = "WULIN_" + PermissionModule.class.getSimpleName();
    private static final int MY_PERMISSION_REQUEST_CODE = 0;
    /**
     * The three codes below are bases; generateResultRequestCode adds a rolling offset below
     * REQUEST_CODE_DELTA so that concurrent settings screens get distinct codes.
     */
    public static final int WRITE_SETTING_REQUEST_CODE = 12678;
    public static final int DRAW_OVERLAY_REQUEST_CODE = 12578;
    public static final int APPLICATION_DETAILS_SETTING_CODE = 12778;
    public static final int REQUEST_CODE_DELTA = 12078;

    /**
     * Counters for the next permission request code and the next settings-screen offset; both only
     * ever increase until they wrap.
     */
    private int permissionCallbackID = 0;
    private int resultCallbackID = 0;
    /**
     * Pending permission requests keyed by request code, which equals PermissionCallbackInfo.id;
     * entries are removed once their callback has fired.
     */
    private Map<Integer, PermissionCallbackInfo> permissionCallbackMap =new HashMap<>();
    /**
     * Open settings screens keyed by their activity request code, each pointing back at the
     * permission request it reports into.
     */
    private Map<Integer, ResultCallbackInfo> resultCallbackMap=new HashMap<>();

    /**
     * Counts one outcome for one permission and ANDs it into the running result. For example, with
     * two permissions, true and then false, the first call returns early at count 1, and the
     * second fires onComplete(false) and drops the entry. Unknown or already finished ids are
     * ignored, so late reports are harmless.
     */
    public void executePermissonCallbackByPermissionCallbackInfoID(int permissionCallbackInfoID, boolean granted) {
        PermissionCallbackInfo permissionCallbackInfo=permissionCallbackMap.get(permissionCallbackInfoID);
        if(permissionCallbackInfo==null){
            return;
        }
        permissionCallbackInfo.alreadCallbackCount++;
        permissionCallbackInfo.granted &= granted;
        if (permissionCallbackInfo.alreadCallbackCount < permissionCallbackInfo.permissions.size()) {
            return;
        }
        permissionCallbackInfo.callback.onComplete(permissionCallbackInfo.granted);
        permissionCallbackMap.remove(permissionCallbackInfoID);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + permissions.length + " grantResults:" + grantResults.length);
        if (isLessThanAndroid23()) {
            return;
        }
        if(permissions.length==0||grantResults.length!=permissions.length){
            return;
        }
        // The map holds only the permissions that were missing when requested, so its list, not
        // the permissions array, drives the loop.
        final PermissionCallbackInfo permissionCallbackInfo=permissionCallbackMap.get(requestCode);
        if(permissionCallbackInfo==null){
            Log.e(TAG, "onRequestPermissionsResult wrong requestCode");
            return;
        }
        for (int i = 0; i < permissionCallbackInfo.permissions.size(); i++) {
            final String permission = permissionCallbackInfo.permissions.get(i);
            final boolean granted=checkPermission(permission);
            Log.d(TAG, "onRequestPermissionsResult permission:" + permission + " granted:" + granted);
            if (granted) {

                executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
            }
            else {
                Log.d(TAG, permission + " shouldShowRequestPermissionRationale: " + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                // Denied permissions that qualify get a dialog instead of an immediate report. Its
                // positive button opens a settings screen whose result is counted later in
                // onActivityResult. Its negative button counts the denial.
                if (canShowRequestPermissionDialog(granted, permission)) {
                    // tips is filled in step with permissions by filterPermssions, so index i
                    // gives this permission's tip.
                    showRequestPermissionDialog(permissionCallbackInfo.tips.get(i), permission, new Util.CommonCallBack() {
                        @Override
                        public void onComplete() {
                            startRequestPermissionActivity(permission, permissionCallbackInfo);
                        }
                    }, new Util.CommonCallBack() {
                        @Override
                        public void onComplete() {
                            executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
                        }
                    });
                }
                else {
                    executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallbackInfo resultCallbackInfo = resultCallbackMap.get(requestCode);
        if(resultCallbackInfo==null){
            return;
        }
        final boolean granted=checkPermission(resultCallbackInfo.permission);
        Log.d(TAG, "onActivityResult permission:" + resultCallbackInfo.permission + " granted:" + granted);
        executePermissonCallbackByPermissionCallbackInfoID(resultCallbackInfo.permissionCallbackInfo.id, granted);
        // The entry is removed after reporting, so a repeated result with the same code is
        // ignored.
        resultCallbackMap.remove(requestCode);
    }

    public boolean isLessThanAndroid23() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Returns a PackageManager constant. Below API 23 permissions are granted at install, so this
     * is always GRANTED there. Apps targeting 23 or higher use the plain pid/uid check, and older
     * targets go through PermissionChecker.
     */
    protected int checkSelfPermission(String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        if (isLessThanAndroid23()) {
            return PackageManager.PERMISSION_GRANTED;
        }
        else if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            return activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        else {
            return PermissionChecker.checkSelfPermission(activity, permission);
        }
    }

    public boolean checkPermission(String permission) {
        // These two special permissions are not granted through the runtime dialog; their state is
        // read from Settings instead of the permission check.
        if (permission.equals(Manifest.permission.WRITE_SETTINGS) && !isLessThanAndroid23()) {
            return Settings.System.canWrite(activity);
        }
        else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW) && !isLessThanAndroid23()) {
            return Settings.canDrawOverlays(activity);
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty array yields true.
     */
    public boolean checkPermissions(String[] permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("permissions is null");
        }
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps codes within 16 bits. At 65535 the mask test passes and 65536 is returned; the next
     * call sees bit 16 set, resets to 0, and returns 1.
     */
    private int generatePermiesionRequestCode() {
        int mask = 0xffffFFFF - 0xffff;//低16位清零
        if ((permissionCallbackID & mask) != 0) {
            permissionCallbackID = 0;
        }
        return MY_PERMISSION_REQUEST_CODE + ++permissionCallbackID;
    }

    /**
     * Example: with WRITE_SETTING_REQUEST_CODE and a counter at 0, this returns 12678 + 1 = 12679.
     * When the counter reaches 12078 the offset is 0, so the base itself is returned.
     */
    private int generateResultRequestCode(int resultRequestCode){
        int requestCode = resultRequestCode;
        if (resultCallbackID == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        requestCode = requestCode + (++resultCallbackID%REQUEST_CODE_DELTA);
        return  requestCode;
    }

    /**
     * Wraps a single permission and its tip as one-element arrays.
     */
    public void requestPermission(String permission, String tip, PermissionCallBack callback) {
        requestPermissions(new String[]{permission}, new String[]{tip}, callback);
    }

    /**
     * Returns without calling the callback when the platform is below API 23, the array is null or
     * empty, or everything is already granted. The callback therefore fires only when a system
     * request was actually made.
     */
    public void requestPermissions(String[] permissions, String[] tips, PermissionCallBack callback) {
        Log.d(TAG, "checkPermission permission:" + permissions);
        if (isLessThanAndroid23()) {
            Log.d(TAG, "requestPermissions Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            return;
        }

        if (permissions == null || permissions.length <= 0) {
            Log.d(TAG, "permissions are null or empty");
            return;
        }

        if (checkPermissions(permissions)) {
            Log.d(TAG, "all permissions are granted");
            return;
        }

        int requestCode = generatePermiesionRequestCode();

        // A no-op callback lets the reporting code call onComplete without null checks.
        if (callback == null) {
            callback = new PermissionCallBack() {
                @Override
                public void onComplete(boolean granted) {

                }
            };
        }

        // A null tips array becomes an array of nulls. A supplied tips array must be at least as
        // long as permissions, or filterPermssions throws.
        if (tips == null) {
            tips = new String[permissions.length];
        }

        List<String> permissionList = new ArrayList<String>();
        List<String> tipList = new ArrayList<String>();
        filterPermssions(permissions, tips, permissionList, tipList);

        permissionCallbackMap.put(requestCode,new PermissionCallbackInfo(requestCode, permissionList, callback, tipList));
        ActivityCompat.requestPermissions(activity,
                permissionList.toArray(new String[permissionList.size()]),
                requestCode);
    }

    /**
     * Appends each missing permission and its tip to the two lists at matching positions, turning
     * null tips into "" so the dialog falls back to its default text.
     */
    private void filterPermssions(String[] permissions, String[] tips, List<String> permissionList, List<String> tipList) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (!checkPermission(permission)) {
                permissionList.add(permission);
                String tip = tips[i];
                if (tip == null) {
                    tip = "";
                }
                tipList.add(tip);
            }
        }
    }

    /**
     * Besides the two special permissions, a denial qualifies only when the system would show no
     * rationale.
     */
    public boolean canShowRequestPermissionDialog(boolean granted, String permission) {
        if (granted) {
            return false;
        }
        return Manifest.permission.WRITE_SETTINGS.equals(permission)
                || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                || isUserSelectDontAskAgainOption(permission);
    }

    /**
     * After a denial, a false rationale flag means the system dialog will not be shown again, so
     * only the settings screen can grant the permission.
     */
    public boolean isUserSelectDontAskAgainOption(String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * A runtime permission that still has a rationale opens nothing here.
     */
    private void startRequestPermissionActivity(String permission, PermissionCallbackInfo permissionCallbackInfo) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            startWriteSettingPermissionActivity(permission, permissionCallbackInfo);
            return;
        }
        else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            startDrawOverlayPermissionActivity(permission, permissionCallbackInfo);
            return;
        }
        else if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)){
            startApplicationDetailsSettingActivity(permission, permissionCallbackInfo);
        }
    }

    /**
     * The mapping is stored before the launch so that onActivityResult can find it when the result
     * arrives.
     */
    private void startPermissionActivityForResult(Intent intent, int resultRequstCode, String permission, PermissionCallbackInfo permissionCallbackInfo){
        resultCallbackMap.put(resultRequstCode, new ResultCallbackInfo(resultRequstCode, permission, permissionCallbackInfo));
        activity.startActivityForResult(intent,resultRequstCode);
    }

    private void startWriteSettingPermissionActivity(String permission, PermissionCallbackInfo permissionCallbackInfo) {
        if (isLessThanAndroid23()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        startPermissionActivityForResult(intent, generateResultRequestCode(WRITE_SETTING_REQUEST_CODE), permission, permissionCallbackInfo);
    }

    private void startDrawOverlayPermissionActivity(String permission, PermissionCallbackInfo permissionCallbackInfo)
    {
        if (isLessThanAndroid23()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        startPermissionActivityForResult(intent, generateResultRequestCode(DRAW_OVERLAY_REQUEST_CODE), permission, permissionCallbackInfo);
    }

    private void startApplicationDetailsSettingActivity(String permission, PermissionCallbackInfo permissionCallbackInfo) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // NO_HISTORY keeps the app details screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startPermissionActivityForResult(intent, generateResultRequestCode(APPLICATION_DETAILS_SETTING_CODE), permission, permissionCallbackInfo);
    }

    /**
     * The dialog cannot be cancelled with Back or an outside touch, so the user must press one of
     * the two buttons. Each button runs exactly one of the callbacks.
     */
    public void showRequestPermissionDialog(String tip, String permission, final Util.CommonCallBack posCallback, final Util.CommonCallBack negCallback) {
        if (tip == null || tip.equals("")) {
            tip = activity.getResources().getString(R.string.wl_request_permission_common);
        }
        Log.d(TAG, "UnityPlayerActivity.onRequestPermissionsResult tip:" + tip);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.wl_request_permission_title);
        builder.setMessage(tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.wl_permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                posCallback.onComplete();
            }
        });
        builder.setNegativeButton(R.string.wl_permission_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                negCallback.onComplete();
            }
        });
        builder.show();
    }

    /**
     * Links a settings-screen request code to the permission it was opened for and to the request
     * that awaits its outcome.
     */
    class ResultCallbackInfo {
        int id = 0;
        public String permission;
        public PermissionCallbackInfo permissionCallbackInfo;

        public ResultCallbackInfo(int id, String permission, PermissionCallbackInfo permissionCallbackInfo) {
            this.id = id;
            this.permission = permission;
            this.permissionCallbackInfo = permissionCallbackInfo;
        }
    }

    /**
     * granted starts true because outcomes are ANDed in, and alreadCallbackCount counts the
     * reports received against permissions.size().
     */
    class PermissionCallbackInfo {
        int id = 0;
        public boolean granted = true;
        public int alreadCallbackCount = 0;
        public List<String> permissions;
        public PermissionCallBack callback;
        public List<String> tips;

        public PermissionCallbackInfo(int id, List<String> permissions, PermissionCallBack callback, List<String> tips) {
            this.id = id;
            this.permissions = permissions;
            this.callback = callback;
            this.tips = tips;
        }
    }
}
