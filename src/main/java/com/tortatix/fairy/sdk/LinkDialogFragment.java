/*
 * A full-screen dialog for one url. newInstance puts the url into the arguments, and onCreateView
 * inflates a layout looked up by name, loads the url with JavaScript on and makes the close view
 * dismiss the dialog. Then onStart stretches the dialog's window to fill the screen.
 */
package com.tortatix.fairy.sdk;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.fairy.sdk.resource.ResourceIds;

/**
 * Shows a link clicked in the assistant page in its own web view, with a close button.
 */
public class LinkDialogFragment extends DialogFragment {

    public static LinkDialogFragment newInstance(String url) {
        LinkDialogFragment fragment = new LinkDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void showWebDialog(FragmentManager manager) {
        show(manager, "linkDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getActivity(),
                "fairy_lib_link_dialog"), container, false);
        WebView webView = (WebView) rootView.findViewById(ResourceIds.getViewId(getActivity(), "fairy_lib_link_webview"));
        View close = rootView.findViewById(ResourceIds.getViewId(getActivity(), "fairy_lib_link_close"));

        // The client keeps followed links inside this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The url is read from the arguments, which survive recreation of the fragment, so the
        // same page loads again.
        webView.loadUrl(getArguments().getString("url"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window only exists once the dialog is created and started, so the size is
        // set here after super.onStart rather than in onCreateView.
        Window window = getDialog().getWindow();
        // getWindow can return null, and then the dialog keeps its default size.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
