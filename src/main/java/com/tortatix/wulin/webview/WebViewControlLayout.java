package com.tortatix.wulin.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.wlwzint.R;

/**
 * A layout that contains the refresh, stop, go back, go forward and delete buttons.
 */
public class WebViewControlLayout extends RelativeLayout {

    private ImageView            mGoBackImageView;

    private ImageView            mGoForwardImageView;

    private View                 mDeleteLayout;

    private TextView             mDeleteTextView;

    private ImageView            mRefreshImageView;

    private ImageView            mStopImageView;

    private View                 mRefreshLayout;

    private View                 mStopLayout;

    // Item layout
    private View                 mGoBackLayout;

    private View                 mGoForwardLayout;

    private View                 mControlBackwardOrForwardLayout;

    private Context              mContext;

    public WebViewControlLayout(Context context) {
        // All three constructors call initView, so the children exist whichever one the inflater
        // or caller uses.
        super(context);
        mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the returned view is this layout itself, and the children are
        // looked up inside it.
        View v = inflater.inflate(R.layout.webview_control_layout, this, true);
        initViews(v);

        setBackgroundColor(Color.parseColor("#242424"));

        // 15dp horizontal padding
        int dpPadding = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(dpPadding, 0, dpPadding, 0);

        // Starts in the loading state, showing stop and hiding refresh, to match the page load
        // that begins right after creation.
        mRefreshLayout.setVisibility(View.GONE);

        mStopLayout.setVisibility(View.VISIBLE);
    }

    private void initViews(View v) {

        mRefreshLayout = v.findViewById(R.id.refresh_layout);
        mStopLayout = v.findViewById(R.id.stop_layout);
        mDeleteLayout = v.findViewById(R.id.top_delete_layout);
        mDeleteTextView = (TextView) v.findViewById(R.id.top_delete);

        mGoBackImageView = (ImageView) v.findViewById(R.id.go_back);
        mGoBackLayout = v.findViewById(R.id.go_back_layout);

        mGoForwardImageView = (ImageView) v.findViewById(R.id.go_forward);
        mGoForwardLayout = v.findViewById(R.id.go_forward_layout);

        mRefreshImageView = (ImageView) v.findViewById(R.id.refresh);
        mStopImageView = (ImageView) v.findViewById(R.id.stop);
        mControlBackwardOrForwardLayout = v.findViewById(R.id.control_layout);
    }

    /**
     * Set the delete click listener.
     * 
     * @param listener
     */
    public void setDeleteListener(OnClickListener listener) {
        // The listener is on the surrounding layout, not the text, so the whole item area
        // responds.
        mDeleteLayout.setOnClickListener(listener);
    }

    /**
     * Set go back button enabled.
     * 
     * @param enabled
     */
    public void setGoBackEnableState(boolean enabled) {
        // A disabled layout still takes taps but does not call its click listener.
        mGoBackLayout.setEnabled(enabled);
    }

    /**
     * Set go back button listener.
     * 
     * @param listener
     */
    public void setGoBackListener(OnClickListener listener) {
        mGoBackLayout.setOnClickListener(listener);
    }

    /**
     * Set go forward button enabled.
     * 
     * @param enabled
     */
    public void setGoForwardEnableState(boolean enabled) {
        mGoForwardLayout.setEnabled(enabled);
    }

    /**
     * Set go forward button listener.
     * 
     * @param listener
     */
    public void setGoForwardListener(OnClickListener listener) {
        mGoForwardLayout.setOnClickListener(listener);
    }

    /**
     * Set next and previous button gone.
     */
    public void setNextPreviousButtonGone() {
        // Hides only the two item layouts. The enclosing back/forward container keeps its
        // visibility.
        mGoBackLayout.setVisibility(View.GONE);
        mGoForwardLayout.setVisibility(View.GONE);
    }

    /**
     * Hide the refresh and stop buttons.
     */
    public void setRefreshButtonGone() {
        // Hides only the icons. setRefreshImageViewState toggles the enclosing layouts, which keep
        // their listeners and visibility here.
        mRefreshImageView.setVisibility(View.GONE);
        mStopImageView.setVisibility(View.GONE);
    }

    /**
     * Set the refresh state. Only one of the stop button and the refresh button is shown at a time. A normal usage is
     * 
     * <pre>
     * <code>
     * public void onPageStart()
     * {
     * setRefreshImageViewState(true);// Set to show the loading
     * }
     * 
     * public void onPageFinished()
     * {
     * setRefreshImageViewState(false);// Set to show the refresh button.
     * }
     * </code>
     * </pre>
     * 
     * @param loading
     *            :true to show loading ,false show the normal.
     */

    public void setRefreshImageViewState(boolean loading) {
        // After any call exactly one of the refresh and stop layouts is visible.
        if (loading) {
            mRefreshLayout.setVisibility(View.GONE);
            mStopLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mStopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set refresh button listener.
     */
    public void setRefreshListener(OnClickListener listener) {
        mRefreshLayout.setOnClickListener(listener);
    }

    /**
     * Set stop button listener.
     */
    public void setStopListener(OnClickListener listener) {
        mStopLayout.setOnClickListener(listener);
    }

}
