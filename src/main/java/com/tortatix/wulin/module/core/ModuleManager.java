/*
 * Enum singleton that owns one instance of each feature module and relays the host activity's
 * callbacks to them. The constructor creates the modules and registers them in a fixed list. Each
 * lifecycle, result, permission, memory and window callback walks that list in order, so sdkModule
 * hears every such event first and commonModule last. Input events need a single boolean answer,
 * so each goes to one module: the back key to sdkModule, and other keys, touch and generic motion
 * to unityModule. initApi must run before onCreate because it stores the activity and hands it to
 * each module.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tortatix.wulin.module.AudioRecordModule;
import com.tortatix.wulin.module.CommonModule;
import com.tortatix.wulin.module.PermissionModule;
import com.tortatix.wulin.module.PickImageModule;
import com.tortatix.wulin.module.SDKModule;
import com.tortatix.wulin.module.ScreenAdaptModule;
import com.tortatix.wulin.module.UnityModule;

import java.util.ArrayList;
import java.util.List;

public enum ModuleManager implements IActivityModule {
    INSTANCE;

    private final String TAG = "WULIN_" + ModuleManager.class.getSimpleName();
    /**
     * The request codes step by 100 from REQUEST_CODE_DELTA, so no two are equal. Because
     * onActivityResult reaches every module, distinct codes are what let a module tell its own
     * result apart.
     */
    public static final int REQUEST_CODE_DELTA = 12078;
    public static final int START_ALBUM_REQUESTCODE = 12178;
    public static final int START_ORG_ALBUM_REQUESTCODE = 12878;
    public static final int CAMERA_WITH_DATA = 12278;
    public static final int CROP_RESULT_CODE = 12378;
    public static final int RECORD_SCREEN_CODE = 12478;
    public static final int APPLICATION_DETAILS_SETTING_CODE = 12778;
    //申请修改设置的权限
    public static final int WRITE_SETTING_REQUEST_CODE = 12678;
    //申请copy Draw Over 权限
    public static final int DRAW_OVERLAY_REQUEST_CODE = 12578;

    /**
     * Set by initApi; null until then.
     */
    public Activity activity = null;
    public SDKModule sdkModule = null;
    public UnityModule unityModule = null;
    public PermissionModule permissionModule = null;
    public PickImageModule pickImageModule = null;
    public ScreenAdaptModule screenAdaptModule = null;
    public AudioRecordModule audioRecordModule = null;
    public CommonModule commonModule = null;

    /**
     * Dispatch order for the looping callbacks; it differs from construction order, with
     * pickImageModule ahead of permissionModule.
     */
    List<ModuleBase> modules = new ArrayList<ModuleBase>();

    /**
     * Runs once, when INSTANCE is first used, so the modules exist before they receive any
     * activity; they get it only later through initApi.
     */
    ModuleManager()
    {
        sdkModule = new SDKModule();
        unityModule = new UnityModule();
        permissionModule = new PermissionModule();
        pickImageModule = new PickImageModule();
        screenAdaptModule = new ScreenAdaptModule();
        audioRecordModule = new AudioRecordModule();
        commonModule = new CommonModule();

        modules.add(sdkModule);
        modules.add(unityModule);
        modules.add(pickImageModule);
        modules.add(permissionModule);
        modules.add(screenAdaptModule);
        modules.add(audioRecordModule);
        modules.add(commonModule);
    }

    @Override
    public void initApi(final Activity activity) {
        Log.e(TAG, "initApi");
        this.activity = activity;
        for (ModuleBase module : modules)
        {
            module.initApi(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        for (ModuleBase module : modules)
        {
            module.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (ModuleBase module : modules)
        {
            module.onStart();
        }
    }

    @Override
    public void onRestart() {
        for (ModuleBase module : modules)
        {
            module.onRestart();
        }
    }

    @Override
    public void onResume() {
        for (ModuleBase module : modules)
        {
            module.onResume();
        }
    }

    @Override
    public void onPause() {
        for (ModuleBase module : modules)
        {
            module.onPause();
        }
    }

    @Override
    public void onStop() {
        for (ModuleBase module : modules)
        {
            module.onStop();
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        for (ModuleBase module : modules)
        {
            module.onDestroy();
        }
    }

    /**
     * Every module sees every result, whatever its requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ModuleBase module : modules)
        {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ModuleBase module : modules)
        {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (ModuleBase module : modules)
        {
            module.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ModuleBase module : modules)
        {
            module.onNewIntent(intent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        for (ModuleBase module : modules)
        {
            module.onAttachedToWindow();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only unityModule sees key dispatch; no other module is consulted.
        return unityModule.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityModule.onKeyUp(keyCode, event);
    }

    /**
     * The back key goes to sdkModule and every other key to unityModule; the caller gets the
     * chosen module's own return value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "onKeyDown : " + "keyCode = " + keyCode + ", keyEvent = " + event);
            return sdkModule.onKeyDown(keyCode, event);
        }
        else {
            return unityModule.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return unityModule.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return unityModule.onGenericMotionEvent(motionEvent);
    }

    /**
     * UnityModule, one of the listed modules, forwards the level to Unity.
     */
    @Override
    public void onTrimMemory(int level) {
        for (ModuleBase module : modules)
        {
            module.onTrimMemory(level);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        for (ModuleBase module : modules)
        {
            module.onDetachedFromWindow();
        }
    }

    /**
     * All modules write into the same outState bundle, so keys chosen by different modules collide
     * if they match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (ModuleBase module : modules)
        {
            module.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        for (ModuleBase module : modules)
        {
            module.onRestoreInstanceState(saveInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Broadcast like onActivityResult: each module receives every permission result, and the
        // request code is what separates them.
        for (ModuleBase module : modules)
        {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onUnityInit() {
        // Same list order as the other callbacks, so sdkModule is notified first.
        for (ModuleBase module : modules)
        {
            module.onUnityInit();
        }
    }
}
