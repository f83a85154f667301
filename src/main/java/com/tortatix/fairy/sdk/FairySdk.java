package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Entry point of the assistant window. {@link #getInstance()} hands out the one
 * {@link FairySdkImpl} of the process; init must run before the other calls.
 */
public abstract class FairySdk {

    private static FairySdk instance;

    public static synchronized FairySdk getInstance() {
        if (instance == null) {
            instance = new FairySdkImpl();
        }
        return instance;
    }

    public abstract void destroy();

    public abstract void dismiss();

    public abstract void hide();

    public abstract void init(FairyConfiguration configuration);

    public abstract boolean isShowing();

    /**
     * The configuration the window uses, whose listener setters apply to later events.
     */
    public abstract FairyConfiguration listenerConfig();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void sendQuestionWithoutQuestionShow(String answerId);

    public abstract void setAvatarUrl(String url);

    public abstract void show(Activity activity, int widthPxInLandspace, int heightPxInLandspace, String startWord);

    public abstract void show(Activity activity, String startWord);

    public interface OnFairyWindowLoadedListener {
        void onFairyLoadCompleted();
    }

    /**
     * isAutoHidden is true when the window was hidden (hide, back key) and false when it was
     * dismissed.
     */
    public interface OnFairyWindowInvisibleListener {
        void onWindowInvisible(boolean isAutoHidden);
    }

    public interface ActionListener {
        void onActionInvoke(String action);
    }

    public interface QuestionMatchedListener {
        void onQuestionMatched(String rightQuestion);
    }

    public interface OnFairyEntryCollectListener {
        void onEntryCollected(String keyword);
    }
}
