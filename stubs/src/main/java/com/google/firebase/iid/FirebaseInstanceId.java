/*
 * Stand-in for the push service's instance id (com.google.firebase.iid.FirebaseInstanceId), which is
 * not served on Maven Central. It makes one token per installation, keeps it in the app's shared
 * preferences and hands it out; FirebaseInstanceIdService binds it to the app when it starts.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String STORE = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences store;

    private FirebaseInstanceId(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    static synchronized FirebaseInstanceId bind(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
        return instance;
    }

    /** Null until the push service has started in this process. */
    public static synchronized FirebaseInstanceId getInstance() {
        return instance;
    }

    /** This installation's token, or null while none has been made. */
    public String getToken() {
        return store.getString(KEY_TOKEN, null);
    }

    /** Drops this installation's token; the push service makes a new one when it next starts. */
    public void deleteInstanceId() {
        store.edit().remove(KEY_TOKEN).commit();
    }

    /** Makes this installation's token if it has none; true when it made one. */
    boolean makeTokenIfMissing() {
        if (getToken() != null) {
            return false;
        }
        store.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).commit();
        return true;
    }
}
