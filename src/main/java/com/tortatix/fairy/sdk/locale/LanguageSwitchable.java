package com.tortatix.fairy.sdk.locale;

/**
 * Lets LocaleManager read a view's string resource id and hand back the text resolved for the
 * chosen locale.
 */
interface LanguageSwitchable {

    int getResId();

    void languageSwitch(String text);
}
