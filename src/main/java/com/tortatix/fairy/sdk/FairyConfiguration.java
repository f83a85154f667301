/*
 * Holds the settings and callbacks that FairyDialogManager and WebDialogFragment read when the
 * window is set up and when the page calls back. Builder collects values, and build() fills
 * defaults for anything left at zero, empty or null, checks the orientation, then copies every
 * value into a new configuration. After build, the public setters change only the five listeners;
 * the other fields are package-private and read directly by the manager and the fragment.
 */
package com.tortatix.fairy.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Configuration for {@link FairySdk}.
 */
public class FairyConfiguration {
    /**
     * Package-private so the manager and fragment read them without getters; the JavaScript bridge
     * hands gameId, channelId, url and collect to the page as they are.
     */
    Context context;
    int gameId;
    int channelId;
    String url;
    int width;
    int height;
    int screenOrientation;
    /**
     * 1 when collection was switched on through the builder, otherwise 0; returned to the page by
     * Controller.getCollect.
     */
    int collect;
    Locale locale;
    FairySdk.OnFairyWindowLoadedListener windowLoadedListener;
    FairySdk.OnFairyWindowInvisibleListener dismissListener;
    FairySdk.ActionListener actionListener;
    FairySdk.QuestionMatchedListener matchedListener;
    FairySdk.OnFairyEntryCollectListener collectListener;

    private FairyConfiguration(Builder builder) {
        context = builder.mContext;
        gameId = builder.mGameId;
        channelId = builder.mChannelId;
        url = builder.mUrl;
        width = builder.mWidth;
        height = builder.mHeight;
        screenOrientation = builder.mScreenOrientation;
        locale = builder.mLocale;
        collect = builder.mCollect;
        windowLoadedListener = builder.mWindowLoadedListener;
        dismissListener = builder.mDismissListener;
        actionListener = builder.mActionListener;
        matchedListener = builder.mMatchedListener;
        collectListener = builder.mCollectListener;
    }

    /**
     * Replaces a listener on a built configuration; because the manager keeps this same object,
     * the next callback goes to the new listener.
     */
    public void setActionListener(FairySdk.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnFairyEntryCollectListener(FairySdk.OnFairyEntryCollectListener listener) {
        this.collectListener = listener;
    }

    public void setOnFairyWindowInvisibleListener(FairySdk.OnFairyWindowInvisibleListener listener) {
        this.dismissListener = listener;
    }

    public void setOnFairyWindowLoadedListener(FairySdk.OnFairyWindowLoadedListener listener) {
        this.windowLoadedListener = listener;
    }

    public void setQuestionMatchedListener(FairySdk.QuestionMatchedListener listener) {
        this.matchedListener = listener;
    }

    public static class Builder {
        /**
         * Used by build() whenever no server was set or setServer was given an empty string.
         */
        private final String DEFAULT_SERVER_URL = "http://assistant-server.example";

        private Context mContext;
        private int mGameId;
        private int mChannelId;
        private String mUrl;
        private int mWidth;
        private int mHeight;
        private Locale mLocale;
        private int mScreenOrientation;
        private int mCollect = 0;

        private FairySdk.OnFairyWindowLoadedListener mWindowLoadedListener;
        private FairySdk.OnFairyWindowInvisibleListener mDismissListener;
        private FairySdk.ActionListener mActionListener;
        private FairySdk.QuestionMatchedListener mMatchedListener;
        private FairySdk.OnFairyEntryCollectListener mCollectListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Defaults are written into the builder's own fields, so a builder reused after build()
         * keeps them; for example setSize(0, 500) builds a 1400 by 500 window, and an unset gameId
         * and channelId become 12 and 1.
         */
        public FairyConfiguration build() {
            if (mGameId == 0) {
                mGameId = 12;
            }

            if (mChannelId == 0) {
                mChannelId = 1;
            }

            if (mWidth == 0) {
                mWidth = 1400;
            }

            if (mHeight == 0) {
                mHeight = 700;
            }

            // TextUtils.isEmpty treats null and the empty string alike, so both fall back to the
            // default server.
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = DEFAULT_SERVER_URL;
            }

            // Resolved at build time, so a later change of the device locale does not reach this
            // configuration.
            if (mLocale == null) {
                mLocale = Locale.getDefault();
            }

            // An orientation never set stays 0, which equals
            // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so only an explicit other value, such as
            // portrait, makes build() throw.
            if (mScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                throw new IllegalArgumentException("Fairy Sdk screen orientation only support ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
            }

            return new FairyConfiguration(this);
        }

        /**
         * Only switches collection on; passing false leaves what an earlier call set, so
         * enableCollect(true) followed by enableCollect(false) still builds with collect 1.
         */
        public Builder enableCollect(boolean enable) {
            if (enable) {
                mCollect = 1;
            }
            return this;
        }

        public Builder setActionListener(FairySdk.ActionListener actionListener) {
            mActionListener = actionListener;
            return this;
        }

        public Builder setChannelId(int channelId) {
            mChannelId = channelId;
            return this;
        }

        public Builder setGameId(int gameId) {
            mGameId = gameId;
            return this;
        }

        public Builder setLocale(Locale locale) {
            mLocale = locale;
            return this;
        }

        public Builder setOnFairyEntryCollectListener(FairySdk.OnFairyEntryCollectListener listener) {
            mCollectListener = listener;
            return this;
        }

        public Builder setOnFairyWindowInvisibleListener(FairySdk.OnFairyWindowInvisibleListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setOnFairyWindowLoadedListener(FairySdk.OnFairyWindowLoadedListener listener) {
            mWindowLoadedListener = listener;
            return this;
        }

        public Builder setQuestionMatchedListener(FairySdk.QuestionMatchedListener listener) {
            mMatchedListener = listener;
            return this;
        }

        /**
         * @param screenOrientation Only support ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
         *
         * @return builder
         */
        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * No check here; build() replaces a null or empty value with the default server address.
         */
        public Builder setServer(String url) {
            mUrl = url;
            return this;
        }

        /**
         * A zero on either side is replaced by that side's default at build time, while negative
         * values pass through unchanged.
         */
        public Builder setSize(int widthPx, int heightPx) {
            mWidth = widthPx;
            mHeight = heightPx;
            return this;
        }
    }
}
