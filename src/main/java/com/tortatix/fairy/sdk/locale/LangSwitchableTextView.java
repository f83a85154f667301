/*
 * A TextView that stores a string resource id, so LocaleManager can replace its displayed text
 * with that string in the current locale.
 */
package com.tortatix.fairy.sdk.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LangSwitchableTextView extends TextView implements LanguageSwitchable {
    /**
     * Stays 0 until setResId is called.
     */
    private int mResId;

    public LangSwitchableTextView(Context context) {
        this(context, null);
    }

    public LangSwitchableTextView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public LangSwitchableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    @Override
    public void languageSwitch(String text) {
        LocaleManager.getInstance().setViewText(this, text);
    }
}
