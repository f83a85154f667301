package com.tortatix.easdk_base.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts on the application context, so they outlive the screen that shows them. */
public class ToastUtil {

    private static ToastUtil instance;

    private Context context;

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
