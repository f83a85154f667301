package com.tortatix.wulin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.gson.Gson;

import org.json.JSONArray;

public class Util {

    /**
     * A callback with no result, e.g. one button of a dialog.
     */
    public interface CommonCallBack {
        void onComplete();
    }

    /**
     * Converts a JSON array into a typed array, e.g. ["a","b"] with String[].class.
     */
    public static <T> T[] jsonArrayToObjectArray(JSONArray array, Class<T[]> clazz) {
        return new Gson().fromJson(array.toString(), clazz);
    }

    /**
     * True when this process is the application's main process (its process name is the one the
     * manifest gives the application). A process whose name can't be found counts as main.
     */
    public static boolean isMainProcess(Context context) throws PackageManager.NameNotFoundException {
        String mainProcess = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), 0).processName;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return mainProcess.equals(info.processName);
            }
        }
        return true;
    }
}
