package com.tortatix.easdk_base.res;

import android.content.Context;

/** Looks the SDK's resources up by name, in the app's own package. */
public class ResourceUtil {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
