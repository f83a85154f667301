/*
 * Hosts a full-window WebView that loads the URL passed in the launching intent, under a control
 * bar whose back, forward, stop, refresh and close buttons drive the page. onCreate runs three
 * steps in order: window setup (no title, hidden keyboard, requested orientation), then view
 * lookup and listener wiring, then loading the URL. WebViewClient callbacks swap the stop and
 * refresh buttons and show or hide the progress bar, and WebChromeClient feeds load progress into
 * that bar. When the activity is destroyed outside the main process, it ends that process.
 */
package com.tortatix.wulin.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brimemex.wlwzint.R;
import com.tortatix.wulin.utils.Util;

public class WebViewActivity extends Activity {

    private static final int REFLECT_LAYER = 2;

    private static final String TAG = "WULIN_" + WebViewActivity.class.getSimpleName();

    protected ProgressBar         mProgressBar;

    protected WebViewControlLayout mControlLayout;

    protected WebView             mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because requestWindowFeature is rejected by Android once
        // setContentView has added content.
        initConfiguration();
        initView();
        // Runs last because mWebView and its clients only exist after initView.
        openUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When running outside the main process, end that process together with this activity.
        try {
            if (!Util.isMainProcess(this)) {
                System.exit(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the process lookup fails, the error is only logged and the process keeps running.
            Log.e(TAG, e.toString(), e);
        }
    }

    private void initConfiguration() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initOrientation();
    }

    /**
     * The extra keys "orientation" and "url" must match the ones read in initOrientation and
     * openUrl. No FLAG_ACTIVITY_NEW_TASK is added, so cxt is expected to be an Activity.
     */
    public static void openWebViewActivity(Context cxt, int orientation, String url) {
        Intent intent = new Intent();
        intent.setClass(cxt, WebViewActivity.class);
        intent.putExtra("orientation", orientation);
        intent.putExtra("url", url);
        cxt.startActivity(intent);
    }

    protected void openUrl() {
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    protected void initOrientation() {
        // Falls back to landscape when the launching intent carries no orientation extra.
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }

    protected void initView() {
        setContentView(R.layout.fragment_webview);

        View contentView = getContentView(this);
        initViews(contentView);
        initViewDataAndAction();
    }

    private void initViews(View view) {
        mControlLayout = (WebViewControlLayout) view.findViewById(R.id.webview_control);
        mProgressBar = (ProgressBar) view.findViewById(R.id.webview_progressbar);

        mWebView = (WebView) view.findViewById(R.id.mywebview);
    }

    /**
     * get the content view in a activity.
     */
    public static View getContentView(Activity ac) {
        // Returns the first child of the android.R.id.content frame, which is the root inflated by
        // setContentView, so callers must run after setContentView.
        return ((FrameLayout) ((ViewGroup) ac.getWindow().getDecorView()).findViewById(android.R.id.content))
                .getChildAt(0);
    }

    private void initViewDataAndAction() {

        mWebView.requestFocus(View.FOCUS_DOWN);
        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mControlLayout.setGoBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mControlLayout.setGoForwardListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mControlLayout.setStopListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                mWebView.stopLoading();
            }
        });

        mControlLayout.setRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                mWebView.reload();
            }

        });

        // The close button is the only way out through the UI, since onBackPressed never finishes
        // the activity.
        mControlLayout.setDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }

        });

        // Sets the initial enabled state of the back and forward buttons before any page has
        // loaded.
        setWebViewControlLayout();
        // Overridable hook that installs the clients and enables JavaScript. It runs before
        // openUrl, so the first load already reports progress and page events.
        onInitViewDataAndAction();
    }

    @Override
    public void onBackPressed() {
        // Back only walks the WebView history. With no history nothing happens, because
        // super.onBackPressed is never called.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    protected void onInitViewDataAndAction() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    protected void setWebViewControlLayout() {
        mControlLayout.setGoBackEnableState(mWebView.canGoBack());
        mControlLayout.setGoForwardEnableState(mWebView.canGoForward());
    }

    protected class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mControlLayout != null) {
                mControlLayout.setRefreshImageViewState(false);
                mProgressBar.setVisibility(View.GONE);
            }

            // Navigation changes the history, so the back and forward buttons are re-enabled or
            // disabled after every finished page.
            setWebViewControlLayout();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mControlLayout != null) {
                // true shows the stop button in place of refresh while the page loads.
                mControlLayout.setRefreshImageViewState(true);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and is copied straight into the bar.
            mProgressBar.setProgress(newProgress);
        }

    }

}
