/*
 * Modules are driven through the IActivityModule calls. A subclass that reads activity in any
 * callback relies on initApi having run before it, because the field stays null until then.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base of every module. Keeps the Activity handed to initApi; every other callback does nothing
 * and the event methods report the event as not consumed, so a module overrides only what it uses.
 */
public abstract class ModuleBase implements IActivityModule {
    /**
     * This is null until initApi runs, and each later initApi call replaces it with the new
     * Activity.
     */
    protected Activity activity = null;

    @Override
    public void initApi(final Activity activity) {
        // A subclass that overrides initApi must call super.initApi, or this field stays null for
        // all its other callbacks.
        this.activity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(final Intent intent) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onUnityInit() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Returning false reports the key event as unhandled; an override should return true only
        // when it has consumed the event.
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent motionEvent) {
        return false;
    }

    /**
     * The level is the trim level the system passes, such as the ComponentCallbacks2 constants.
     */
    @Override
    public void onTrimMemory(int level) {
    }
}
