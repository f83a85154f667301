package com.tortatix.easdk_pay.google_play;

import com.tortatix.easdk_base.IEASdkAPICallback;

/** Keeps the pay callback the SDK's pay entry was given, for the purchase screen it starts. */
public class PayCallbackManager {

    private static final PayCallbackManager instance = new PayCallbackManager();

    private IEASdkAPICallback.ISdkPayCallback payCallback;

    public static PayCallbackManager getInstance() {
        return instance;
    }

    public IEASdkAPICallback.ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(IEASdkAPICallback.ISdkPayCallback payCallback) {
        this.payCallback = payCallback;
    }
}
