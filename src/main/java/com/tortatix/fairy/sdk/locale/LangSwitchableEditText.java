/*
 * An EditText that stores a string resource id, so LocaleManager can re-apply that string in the
 * current locale when it walks a fragment's views.
 */
package com.tortatix.fairy.sdk.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LangSwitchableEditText extends EditText implements LanguageSwitchable {
    private int mResId;

    public LangSwitchableEditText(Context context) {
        super(context, null);
    }

    public LangSwitchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LangSwitchableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // As an EditText, the localized string goes into the hint, not the typed content.
        LocaleManager.getInstance().setViewText(this, text);
    }
}
