/*
 * Answers free and total disk-space queries, choosing internal or external storage from the JSON
 * "internal" flag and delegating to DeviceUtils.
 */
package com.tortatix.wulin.module;

import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.utils.DeviceUtils;

import org.json.JSONObject;

public class CommonModule extends ModuleBase {

    private String TAG = "WULIN_" + CommonModule.class.getSimpleName();

    ////////////interface////////////

    public long GetAvailableDiskMemorySize(JSONObject params) {

        // A missing "internal" key counts as false, so external storage is the default; params
        // itself must not be null.
        boolean isInternal = params.optBoolean("internal", false);

        if (isInternal) {
            return DeviceUtils.getAvailableInternalMemorySize();
        } else {
            return DeviceUtils.getAvailableExternalMemorySize();
        }
    }

    public long GetTotalDiskMemorySize(JSONObject params) {

        // Same default as above.
        boolean isInternal = params.optBoolean("internal", false);

        if (isInternal) {
            return DeviceUtils.getTotalInternalMemorySize();
        } else {
            return DeviceUtils.getTotalExternalMemorySize();
        }
    }
}
