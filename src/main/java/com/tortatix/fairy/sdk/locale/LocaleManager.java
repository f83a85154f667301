/*
 * Keeps one shared locale choice and applies it to views. updateFragmentViews walks a fragment's
 * view tree, and each leaf that implements LanguageSwitchable gets its resource string resolved
 * against resources built for that locale, then written back through setViewText. setLocale must
 * be called first, because the locale field is what those resources are built with. Processed
 * views are also kept in a weakly referenced set.
 */
package com.tortatix.fairy.sdk.locale;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public class LocaleManager {

    private static LocaleManager instance;

    private Locale[] supportedLocales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

    private Locale locale;

    private Set<LanguageSwitchable> registeredViews;

    /**
     * Copies the configuration before changing it, so the base context's shared Resources keep
     * their own locale.
     */
    private Resources createLocalizedResources(Context base, Locale locale) {
        Resources resources = base.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration = new Configuration(configuration);
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration).getResources();
    }

    public LocaleManager() {
        // Weak keys let views be garbage-collected without being removed from the set.
        registeredViews = Collections.newSetFromMap(new WeakHashMap<LanguageSwitchable, Boolean>());
    }

    public static LocaleManager getInstance() {
        if (null == instance) {
            synchronized (LocaleManager.class) {
                if (null == instance) {
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    private void applyLanguage(Resources resources, LanguageSwitchable view) {
        String text = resources.getString(view.getResId());
        view.languageSwitch(text);
    }

    /**
     * Only non-ViewGroup children are checked against LanguageSwitchable; a ViewGroup is always
     * descended into instead.
     */
    private void updateViewTree(ViewGroup rootView) {
        int childCount = rootView.getChildCount();
        View childAt;
        for (int i = 0; i < childCount; i++) {
            childAt = rootView.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                updateViewTree((ViewGroup) childAt);
            } else if (childAt instanceof LanguageSwitchable) {
                registeredViews.add((LanguageSwitchable) childAt);

                Resources resources = createLocalizedResources(rootView.getContext(), locale);
                applyLanguage(resources, (LanguageSwitchable) childAt);
            }
        }
    }

    public void updateFragmentViews(Fragment fragment) {
        View view = fragment.getView();
        // The fragment's view must already exist and be a ViewGroup.
        updateViewTree((ViewGroup) view);
    }

    void setViewText(View view, String text) {
        // EditText is tested first because it is itself a TextView.
        if (view instanceof EditText) {
            ((EditText) view).setHint(text);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isSupportedLocale(Locale locale) {
        for (Locale supportedLocale : supportedLocales) {
            // Matching uses Locale.equals, so Locale.CHINA matches SIMPLIFIED_CHINESE while a bare
            // Locale("zh") does not.
            if (supportedLocale.equals(locale)) {
                return true;
            }
        }
        return false;
    }
}
