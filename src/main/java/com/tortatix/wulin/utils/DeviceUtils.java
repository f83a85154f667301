/*
 * Reads free and total space with StatFs, taking internal storage from the data directory and
 * external storage from the primary external directory. External sizes count as 0 unless that
 * storage is mounted.
 */
package com.tortatix.wulin.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes of the internal (data) and external storage, in bytes.
 */
public class DeviceUtils {

    public static long getAvailableInternalMemorySize() {
        // getAvailableBytes and getTotalBytes need API level 18 or above.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableExternalMemorySize() {
        File dir = Environment.getExternalStorageDirectory();
        // Only the MEDIA_MOUNTED state counts; read-only and every other state give 0 without
        // calling StatFs.
        return externalMounted() ? new StatFs(dir.getPath()).getAvailableBytes() : 0;
    }

    public static long getTotalExternalMemorySize() {
        File dir = Environment.getExternalStorageDirectory();
        return externalMounted() ? new StatFs(dir.getPath()).getTotalBytes() : 0;
    }

    private static boolean externalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
