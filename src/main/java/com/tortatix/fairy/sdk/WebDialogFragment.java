/*
 * Hosts the page in a frameless, non-dimming dialog whose outside touches fall through to the
 * activity. The web view is sized from the arguments set by newInstance, loads an asset page
 * chosen by locale, and exposes FairyDialogManager.Controller to it. A shown flag tracks
 * visibility: showAt adds the fragment the first time and afterwards re-shows a hidden one by
 * transaction, hideFragment hides it without removing it, and dismiss tears it down. Scripts reach
 * the page through evaluateScript, and the back key asks the page whether to close an image or
 * hide the window.
 */
package com.tortatix.fairy.sdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tortatix.fairy.sdk.locale.LocaleManager;
import com.tortatix.fairy.sdk.resource.ResourceIds;

import java.util.Locale;

public class WebDialogFragment extends DialogFragment {
    private WebView webView;
    private FairyDialogManager dialogManager;
    private DialogInterface.OnDismissListener dismissListener;

    private int posX;
    private int posY;
    private boolean shown = false;
    private int width;
    private int height;

    public static WebDialogFragment newInstance(int width, int height) {
        WebDialogFragment fragment = new WebDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only the release of the back key while shown is consumed; the page's answer decides whether
     * an image is closed or the window hidden. For other keys, or when not shown, false leaves the
     * event to the dialog.
     */
    private boolean handleBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (isShown()) {
                dialogManager.checkImageShown(new FairyDialogManager.BackPressListener() {
                    @Override
                    public void onBackResult(boolean close) {
                        if (close) {
                            dialogManager.closeImage();
                        } else {
                            //按返回键退出对话框
                            dialogManager.hideDialog();
                        }
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * zh-HK and zh-TW get the traditional page; every other tag, en-US included, gets the default
     * one.
     */
    private static String resolveUrl(String langTag) {
        switch (langTag) {
            case "zh-HK":
            case "zh-TW":
                return "file:///android_asset/index_traditional.html";
            case "zh-CN":
            default:
                return "file:///android_asset/index.html";
        }
    }

    /**
     * Needs setDialogManager to have run, as the bridge is built from the manager; without
     * arguments nothing loads and no bridge is added.
     */
    private void loadContent() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        width = bundle.getInt("width");
        height = bundle.getInt("height");

        webView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        webView.requestFocusFromTouch();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // A registered interface appears in the page only from the next load on, so it is added
        // before loadUrl.
        webView.addJavascriptInterface(dialogManager.new Controller(), "controller");

        String url = resolveUrl(resolveLangTag());
        webView.loadUrl(url);
    }

    /**
     * x and y are window offsets applied in onStart; -1 keeps the dialog centered. A fragment that
     * is already added is shown by a transaction instead of being added a second time, and as
     * onStart does not run again for it, its window takes the new position here.
     */
    private void showAt(FragmentManager manager, int x, int y) {
        // Calls while already shown do nothing, so a new position is ignored until the dialog is
        // hidden.
        if (isShown()) {
            return;
        }
        shown = true;
        posX = x;
        posY = y;

        if (isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(this);
            transaction.commit();
            if (getDialog() != null) {
                getDialog().show();
                Window window = getDialog().getWindow();
                if (window != null) {
                    // Same rule as onStart: a negative x or y centers the window.
                    boolean centered = posX < 0 || posY < 0;
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = centered ? Gravity.CENTER : Gravity.START | Gravity.TOP;
                    params.x = centered ? 0 : posX;
                    params.y = centered ? 0 : posY;
                    window.setAttributes(params);
                }
            }
        } else {
            // The first showing adds the fragment; onStart then applies the stored position.
            super.show(manager, "webDialog");
        }
    }

    /**
     * Notifies the configuration's window-loaded listener after a page finishes loading.
     */
    private void setupWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                FairySdk.OnFairyWindowLoadedListener listener = dialogManager.getConfiguration().windowLoadedListener;
                if (listener != null) {
                    listener.onFairyLoadCompleted();
                }
            }
        });
    }
    
    /**
     * Example: a supported Locale("zh", "TW") gives zh-TW; an unsupported locale falls back to
     * zh-CN.
     */
    private String resolveLangTag() {
        Locale locale = dialogManager.getConfiguration().locale;
        if (LocaleManager.getInstance().isSupportedLocale(locale)) {
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return "zh-CN";
    }

    public void display(FragmentManager manager) {
        showAt(manager, -1, -1);
    }

    public void displayAt(FragmentManager manager, int x, int y) {
        showAt(manager, x, y);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setDialogManager(FairyDialogManager manager) {
        dialogManager = manager;
    }

    void runScript(final String script) {
        evaluateScript(script, null);
    }

    /**
     * Runs JavaScript in the web view; results are only delivered on Android 4.4+.
     *
     * @param script JavaScript source code.
     * @param callback A {@link ValueCallback} invoked with the result on API 19 and above.
     */
    void evaluateScript(final String script, final ValueCallback<String> callback) {
        // On API 19 and above the script runs now and, through a new client, again after each
        // later page load, with the same callback each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        webView.evaluateJavascript(script, callback);
                    }
                });
                webView.evaluateJavascript(script, callback);
            }
        } else {
            // Older versions run it as a javascript: URL, which returns no result, so the callback
            // is never called.
            if (webView != null) {
                webView.loadUrl("javascript:" + script);
                Log.e("test", "this android version do not support js callback");
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * The fragment stays added so the next showAt re-shows it by transaction.
     */
    public void hideFragment(FragmentManager manager) {
        if (!isShown()) {
            return;
        }
        shown = false;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(this);
        transaction.commit();
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    @Override
    public void dismiss() {
        // A hidden dialog has shown set to false, so dismissing it does nothing.
        if (isShown()) {
            super.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, which builds the dialog with the chosen
        // style.
        setStyle(STYLE_NO_FRAME, 0);//设置Dialog显示样式
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Touches outside the window reach the activity behind, and the background is not
            // dimmed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Must run before the dialog content is set, which DialogFragment does after this
            // method returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return handleBackKey(dialogInterface, keyCode, keyEvent);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getActivity(),
                "fairy_lib_dialog_content"), container, false);
        webView = (WebView) rootView.findViewById(ResourceIds.getViewId(getActivity(), "fairy_lib_webview"));
        loadContent();
        // The load started by loadContent finishes later, by which time this client is in place.
        setupWebClient();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The flag is cleared before the manager's listener runs, so that listener sees the window
        // as closed.
        shown = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * Runs when showAt re-shows a hidden fragment, not on the first add; it passes the current
     * start word and avatar to the page and runs clearMsg() once if the manager asked for it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            runScript("showInteract('" + FairyDialogManager.escapeJs(dialogManager.getStartWord()) + "');");
            runScript("changeAvatar('" + FairyDialogManager.escapeJs(dialogManager.getAvatarUrl()) + "');");
            if (dialogManager.isNeedsClearMsg()) {
                runScript("clearMsg();");
                dialogManager.setNeedsClearMsg(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // A negative x or y, as display passes, keeps the default centered gravity.
        if (posX < 0 || posY < 0) {//居中显示
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = posX;
        params.y = posY;
        window.setAttributes(params);
    }
}
