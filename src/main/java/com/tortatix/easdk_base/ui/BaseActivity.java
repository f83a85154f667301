package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/** The SDK's screens: onCreate reads the intent, then builds the view. */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        initView();
    }

    protected abstract void handleIntent(Intent intent);

    protected abstract void initView();

    /** Colours the whole window, e.g. a see-through dark overlay. */
    protected void setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    protected void close() {
        finish();
    }
}
