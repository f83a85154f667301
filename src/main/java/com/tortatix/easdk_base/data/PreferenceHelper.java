/*
 * Writes the Firebase token into the SDK's own private shared-preferences file under one fixed
 * key.
 */
package com.tortatix.easdk_base.data;

import android.content.Context;

/** The EA SDK's values kept in the app's shared preferences. */
public class PreferenceHelper {

    private static final String PREFERENCES_NAME = "easdk_preferences";

    private static final String KEY_FIREBASE_TOKEN = "firebase_token";

    public static void saveFirebaseToken(Context context, String token) {
        // The apply call writes to disk in the background and returns at once; each save replaces
        // the token stored before.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_FIREBASE_TOKEN, token)
                .apply();
    }
}
