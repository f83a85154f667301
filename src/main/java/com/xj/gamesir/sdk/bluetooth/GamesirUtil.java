/*
 * Accepts only non-empty names containing "Gamesir" (case-sensitive) whose lowercase form contains
 * neither "ble" nor "gcm".
 */
package com.xj.gamesir.sdk.bluetooth;

import android.text.TextUtils;

public class GamesirUtil {

    /**
     * 检测控制器的 Name
     */
    public static boolean checkHidDeviceName(String deviceName) {

        return !TextUtils.isEmpty(deviceName)
                && deviceName.contains("Gamesir")
                && (!deviceName.toLowerCase().contains("ble") && (!deviceName.toLowerCase().contains("gcm")));

    }

}
