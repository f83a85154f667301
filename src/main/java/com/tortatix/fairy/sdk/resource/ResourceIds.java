package com.tortatix.fairy.sdk.resource;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the library needs no R class of its own.
 * A missing name gives 0.
 */
public class ResourceIds {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }
}
