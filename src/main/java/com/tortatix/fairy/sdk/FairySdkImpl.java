/*
 * Forwards each public SDK call to the shared FairyDialogManager. init must run first, since most
 * methods use the manager without a null check; only dismiss, hide and
 * sendQuestionWithoutQuestionShow return quietly before init.
 */
package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tortatix.fairy.sdk.locale.LocaleManager;

class FairySdkImpl extends FairySdk {

    private FairyDialogManager dialogManager;

    /**
     * Only releases the activity; the dialog and its web view remain for the next show.
     */
    @Override
    public void destroy() {
        dialogManager.releaseActivity();
    }

    @Override
    public void dismiss() {
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }
    }

    @Override
    public void hide() {
        if (dialogManager != null) {
            dialogManager.hideDialog();
        }
    }

    @Override
    public void init(FairyConfiguration configuration) {
        dialogManager = FairyDialogManager.getInstance(configuration);
        dialogManager.createWebDialog();
        LocaleManager.getInstance().setLocale(configuration.locale);
    }

    @Override
    public boolean isShowing() {
        return dialogManager.isShowing();
    }

    /**
     * Returns the live configuration, so listener setters on it take effect on later callbacks.
     */
    @Override
    public FairyConfiguration listenerConfig() {
        return dialogManager.getConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialogManager.isShowing()) {
                dialogManager.onLandscape();
            }
        }
    }

    /**
     * Ignored when the window is not showing, so the answer is not kept for later.
     */
    @Override
    public void sendQuestionWithoutQuestionShow(String answerId) {
        if (dialogManager == null) {
            return;
        }
        if (dialogManager.isShowing()) {
            dialogManager.setAnswer(answerId);
        }
    }

    @Override
    public void setAvatarUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("avatar image url can't be empty!");
        }
        dialogManager.setAvatarUrl(url);
    }

    /**
     * The two values reach WebDialogFragment.showAt as the window's x and y offsets; the window
     * size comes from the configuration, and a negative value centers the window.
     */
    @Override
    public void show(Activity activity, int widthPxInLandspace, int heightPxInLandspace, String startWord) {
        dialogManager.showWithSize(activity, widthPxInLandspace, heightPxInLandspace, startWord);
    }

    @Override
    public void show(Activity activity, String startWord) {
        dialogManager.show(activity, startWord);
    }
}
