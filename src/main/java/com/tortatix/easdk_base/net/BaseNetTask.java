package com.tortatix.easdk_base.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.util.LogUtil;

/**
 * One request to the SDK server: doInBackground runs off the main thread and returns the server's
 * StandardBaseResult, or null when no answer could be read. Back on the main thread that ends in
 * onSuccess (code 0), onFailure (any other code) or onError (no answer).
 */
public abstract class BaseNetTask extends AsyncTask<Object, Void, Object> {

    protected final Context context;

    public BaseNetTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (!(result instanceof StandardBaseResult)) {
            onError();
        } else if (((StandardBaseResult) result).getCode() == StandardBaseResult.CODE_SUCCESS) {
            onSuccess((StandardBaseResult) result);
        } else {
            onFailure((StandardBaseResult) result);
        }
    }

    protected void onSuccess(StandardBaseResult result) {
        LogUtil.debug("BaseNetTask---onSuccess: " + result);
    }

    protected void onFailure(StandardBaseResult result) {
        LogUtil.error("BaseNetTask---onFailure: " + result);
    }

    protected void onError() {
        LogUtil.error("BaseNetTask---onError: no answer from the server");
    }
}
