package com.tortatix.wulin.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0-255 scale: the system settings (mode, manual level and the
 * automatic mode's adjustment, -1 to 1) and the activity window's own brightness.
 */
public class BrightnessUtils {
    private static final String SCREEN_AUTO_BRIGHTNESS_ADJ = "screen_auto_brightness_adj";
    private static final int MAX_BRIGHTNESS = 255;

    public static int getScreenMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setScreenMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    public static boolean isAutoBrightness(Context context) {
        return getScreenMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * The brightness in force: the automatic one in automatic mode, else the manual one.
     */
    public static int getScreenBrightness(Context context) {
        return isAutoBrightness(context) ? getAutoScreenBrightness(context) : getManualScreenBrightness(context);
    }

    public static int getManualScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /**
     * The automatic mode's adjustment as stored, from -1 to 1.
     */
    public static float getAutoScreenBrightnessOrg(Context context) {
        return Settings.System.getFloat(context.getContentResolver(), SCREEN_AUTO_BRIGHTNESS_ADJ, 0f);
    }

    /**
     * The automatic mode's adjustment mapped onto 0-255: -1 gives 0, 0 gives 127, 1 gives 255.
     */
    public static int getAutoScreenBrightness(Context context) {
        return (int) ((getAutoScreenBrightnessOrg(context) + 1f) / 2f * MAX_BRIGHTNESS);
    }

    /**
     * Stores the manual brightness in the system settings.
     */
    public static void saveBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Sets the activity window's brightness; 255 is full brightness.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(lp);
    }
}
