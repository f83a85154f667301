package com.tortatix.easdk_base;

/** Callbacks the EA SDK hands its results to. */
public interface IEASdkAPICallback {

    /** The end of one payment: exactly one of these is called. */
    interface ISdkPayCallback {

        void onPaySuccess();

        void onPayCancel();

        void onPayFail();
    }
}
