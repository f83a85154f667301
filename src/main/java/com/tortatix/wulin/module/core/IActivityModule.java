/*
 * Declares the Activity lifecycle, window, permission, result and input callbacks a module can
 * receive, plus the initApi and onUnityInit hooks. ModuleManager implements it and fans most calls
 * out to every module. The boolean input methods return one result, so ModuleManager routes those
 * to a single module instead. initApi must come first because modules read the activity it hands
 * them.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IActivityModule {
    /**
     * Receives the host activity; callers must invoke this before onCreate.
     */
    void initApi(final Activity activity);

    void onCreate(final Bundle savedInstanceState);//只执行一次

    void onStart();//这时活动还不可见，还是后台程序

    void onRestart();

    void onResume();//如果Activity能获得焦点，则执行，活动在前台。

    void onPause();//比如弹出一个对话框，活动明显还能被看到但不能获得焦点了

    void onStop();//如果活动被完全遮挡或隐藏时（长期），正常的障碍是：新建活动覆盖，返回键回退覆盖，长期按home键不断新建程序覆盖

    void onDestroy();//主动调用finish函数才执行；被系统Kill则不执行

    void onNewIntent(final Intent intent);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onSaveInstanceState(final Bundle outState);//onStop之后触发比较好，onStop之前无法保证执行

    void onRestoreInstanceState(Bundle saveInstanceState);    //onStart之后才会执行

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    void onUnityInit();

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(final Configuration newConfig);

    boolean dispatchKeyEvent(final KeyEvent event);

    boolean onKeyUp(final int keyCode, final KeyEvent keyEvent);

    boolean onKeyDown(final int keyCode, final KeyEvent keyEvent);

    boolean onTouchEvent(final MotionEvent motionEvent);

    boolean onGenericMotionEvent(final MotionEvent motionEvent);

    void onTrimMemory(int level);
}
