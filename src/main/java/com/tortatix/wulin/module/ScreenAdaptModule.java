/*
 * Adapts the game window to notched screens and reports a horizontal safe-area offset. onCreate
 * switches the window to full screen: on Android P and later it first lets content extend into the
 * display cutout, then it sets system UI flags that hide the status and navigation bars.
 * GetSafeAreaX picks one detection path per device. On P and later it reads the platform
 * DisplayCutout; below P it uses device-specific probes built on reflection, settings keys,
 * framework resources, a getprop shell call and a package-manager feature. The reflective probes
 * and the resource lookups in IsLenovoScreen and GetLenovoNotchHeight catch their exceptions and
 * return false, 0, null or {0, 0} instead. Instance methods use the activity field inherited from
 * ModuleBase, which initApi must set before onCreate runs.
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tortatix.wulin.module.core.ModuleBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ScreenAdaptModule extends ModuleBase {
    private static final String TAG = "WULIN_" + ScreenAdaptModule.class.getSimpleName();
    /**
     * Passed as the feature argument to the reflective isFeatureSupport call in IsVivoScreen.
     */
    public static final int PUBLIC_VIVO = 0x20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OpenFullScreenModel dereferences the activity at once, so initApi must already have
        // stored it.
        OpenFullScreenModel();
    }

    /**
     * Reports a notch only on API 28+ and only once the decor view is attached, because
     * getRootWindowInsets returns null before attachment; calling this too early therefore gives
     * false. A cutout with no bounding rectangles also counts as no notch.
     */
    public boolean IsNotchScreen() {
        //獲取刘海屏信息
        if(IsLessThanAndroidP()) {
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return false;
        }
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return false;
        }

        List<Rect> rects = displayCutout.getBoundingRects();
        if (rects == null || rects.size() == 0) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Re-runs the IsNotchScreen checks first, so the chained getters below run only after every
     * link was found non-null; returns null when there is no notch.
     */
    public DisplayCutout GetDisplayCutout()
    {
        if (false==IsNotchScreen())
        {
            return null;
        }
        return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
    }

    public boolean IsLessThanAndroidP()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * layoutInDisplayCutoutMode exists only from API 28, hence the early return.
     */
    public void OpenNotchFullScreenModel() {
        if(IsLessThanAndroidP()) {
            return;
        }
        WindowManager.LayoutParams wManagerparas = activity.getWindow().getAttributes();  //设置的在这里
        //控制是否要填充刘海部分，这里表示填充
        wManagerparas.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Changing the fetched LayoutParams object does not take effect by itself; setAttributes
        // pushes it back to the window.
        activity.getWindow().setAttributes(wManagerparas);
    }

    public void OpenFullScreenModel()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        OpenNotchFullScreenModel();
        // Reads the current flags and ORs the new bits in, so any visibility flags already set
        // stay set.
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // LAYOUT_FULLSCREEN lays content out behind the status bar, so the layout does not shift
        // when the bar is shown or hidden.
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Returns the left offset in pixels, as a decimal string, that UI should keep clear of the
     * notch; the branches are tried in order and the first match wins. Example: below P, with
     * IsHuaweiScreen true, the notch not hidden and a notch size of {0, 0}, the result is "80".
     */
    public String GetSafeAreaX()
    {
        // 85 survives only below P when IsVivoScreen or IsOppoScreen matches, since those branches
        // log but never assign x; every other branch overwrites it.
        int x = 85;
        if (false==IsLessThanAndroidP())
        {
            // The hidden-notch settings are checked before IsNotchScreen, so a device whose notch
            // is hidden reports 0 even if the platform still returns a cutout.
            if (IsHuaweiScreen(activity) && IsHuaweiScreenHideNotch(activity))
            {
                x = 0;
                Log.e(TAG, "Find Huawei Android >=P(>=28) notch screen device but hide notch:");
            }
            else if (IsXioamiScrenn() && IsXiaomiScreenHideNotch(activity))
            {
                x = 0;
                Log.e(TAG, "Find Xiaomi Android >=P(>=28) notch screen device but hide notch:");
            }
            else if (IsNotchScreen())
            {
                Log.e(TAG, "Find Android >=P(>=28) notch screen device:");
                
                // TODO :旋转90度时同时考虑左右
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                {
                    x = GetDisplayCutout().getSafeInsetRight();
                }
				else
                {
                    x = GetDisplayCutout().getSafeInsetLeft();
                }
            }
            else
            {
                x = 0;
                Log.e(TAG, "The Android >=P(>=8) device is not notch screen");
            }
        }
		else
        {
            // TODO :华为，OPPO，VIVO挖穿孔屏的x值
            if(IsVivoScreen())
            {
                Log.e(TAG, "Find vivo :");
            }
            else if(IsOppoScreen(activity))
            {
                Log.e(TAG, "Find Oppo :");
            }
			else if(IsHuaweiScreen(activity) && !IsHuaweiScreenHideNotch(activity))
			{
                Log.e(TAG, "Find HuaWei :");
                int height = GetHuaweiNotchSizeHeight(activity);
                if(height > 0)
                {
                    x = height;
                }
                else
                {
                    x = 80;
                }
			}
            else if(IsXioamiScrenn() && !IsXiaomiScreenHideNotch(activity))
            {
                Log.e(TAG, "Find XiaoMi :");
                // Uses the status bar height in pixels as the offset; 0 if the status_bar_height
                // resource is missing.
                x = getStatusBarHeight(activity);
            }
			else if(IsLenovoScreen(activity))
			{
                Log.e(TAG, "Find lenove :");
                // 0 when the notch_h resource cannot be found.
                x = GetLenovoNotchHeight(activity);
            }
            else
            {
                x = 0;
                Log.e(TAG, "Find nothing");
            }
		}
        Log.e(TAG, "GetSafeAreaX = " + x);
        return Integer.toString(x);
    }

    /**
     * Always "0": no vertical offset is computed.
     */
    public String GetSafeAreaY()
    {
        return "0";
    }

    /**
     * Scans only the fields the named class declares itself, not inherited ones, and returns the
     * value of the first one named fieldName; setAccessible allows private fields to be read.
     * Returns null if the class is missing, no field matches or access fails, logging any
     * exception.
     */
    public static Object GetStaticFieldValueByReflect(String clazzName, String fieldName) {

        try {
            Class clazz = Class.forName(clazzName);
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                if (field.getName().equals(fieldName)) {
                    // For a static field the receiver argument is ignored, so passing the Class
                    // object works.
                    Object result = field.get(clazz);
                    return result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * getIdentifier returns 0 for an unknown resource, and getBoolean(0) then throws; the empty
     * catch turns that into false.
     */
    public static Boolean IsLenovoScreen(Context context)
    {
        Boolean drop = false;
        try
        {
            int resourceId = context.getResources().getIdentifier("config_screen_has_notch","bool", "android");
            drop = context.getResources().getBoolean(resourceId);
        }
        catch (Exception e)
        {

        }
        return drop;
    }

    /**
     * Same pattern as IsLenovoScreen: reads the integer resource notch_h from the android package,
     * or 0 when it does not exist.
     */
    public static int GetLenovoNotchHeight(Context context)
    {
        int height = 0;
        try
        {
            int resourceId = context.getResources().getIdentifier("notch_h","integer", "android");
			height = context.getResources().getInteger(resourceId);
        }
        catch (Exception e)
        {

        }
        return height;
    }

    /**
     * Settings.Global exists only from API 17, hence the version check; a missing force_black key
     * reads as the default 0, meaning not hidden.
     */
    public static Boolean IsXiaomiScreenHideNotch(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return (Settings.Global.getInt(context.getContentResolver(),
                    "force_black", 0) == 1);
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares the first line of getprop output for ro.miui.notch with "1"; a failed getprop call
     * returns "", which does not match.
     */
    public static Boolean IsXioamiScrenn()
    {
        return getSystemProperty("ro.miui.notch").equals("1");
    }

    /**
     * The framework dimen is converted to whole pixels; when the identifier lookup returns 0 the
     * result stays 0.
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs the getprop shell command in a child process and returns only the first line of its
     * output; on IOException it logs and returns "".
     */
    public static String getSystemProperty(String propName)
    {
        String line;
        BufferedReader input = null;
        try
        {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            p.destroy();
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return "";
        }
        finally
        {
            // Also closes the reader when readLine throws before the explicit close above; closing
            // an already closed BufferedReader does nothing.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * Invokes the static isFeatureSupport(int) of android.util.FtFeature through reflection with
     * PUBLIC_VIVO; if the class is absent, or on any other reflection failure, the empty catch
     * leaves false.
     */
    public static Boolean IsVivoScreen()
    {
        Boolean drop = false;
        try
        {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getDeclaredMethod("isFeatureSupport", int.class);
            method.setAccessible(true);
            drop = (Boolean)method.invoke(method, ScreenAdaptModule.PUBLIC_VIVO);
        }
        catch (Exception e)
        {

        }
        return drop;
    }

    /**
     * Reads display_notch_status from Settings.Secure: 1 means the notch is hidden, and any other
     * value, including the default 0 for a missing key, means it is shown.
     */
    public static Boolean IsHuaweiScreenHideNotch(Context context)
    {
        int mode = Settings.Secure.getInt(
                context.getContentResolver(),
                "display_notch_status", 0);
        return mode == 1;
    }

    /**
     * Loads HwNotchSizeUtil through the app's class loader and invokes its static
     * hasNotchInScreen; a missing class or method yields false.
     */
    public static Boolean IsHuaweiScreen(Context context)
    {
        boolean drop = false;
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            drop= (Boolean) get.invoke(HwNotchSizeUtil);
        }
        catch (Exception e)
        {

        }
        return drop;
    }

    /**
     * Element 1 of the size array, which GetSafeAreaX treats as the notch height; 0 when the
     * reflective call failed.
     */
    public static int GetHuaweiNotchSizeHeight(Context context)
    {
        int[] notchSize = GetHuaweiNotchSize(context);
        return notchSize[1];
    }

    /**
     * Starts as {0, 0}, so a failed getNotchSize call still returns a two-element array that
     * GetHuaweiNotchSizeHeight can index.
     */
    public static int[] GetHuaweiNotchSize(Context context)
    {
        int[] ret = new int[]{0, 0};
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
        }
        catch (Exception e)
        {

        }
        return ret;
    }

    public static boolean IsOppoScreen(Context context)
    {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
