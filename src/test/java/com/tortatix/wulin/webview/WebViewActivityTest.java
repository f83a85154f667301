/*
 * Checks WebViewActivity under Robolectric's ShadowWebView: opening through openWebViewActivity,
 * loading the url extra, applying the orientation, and keeping the toolbar items in step with page
 * events and history. Page events come from calling the activity's own WebViewClient and
 * WebChromeClient directly, history is faked with pushEntryToHistory, and navigation is checked
 * through the shadow's invocation counters.
 */
package com.tortatix.wulin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brimemex.wlwzint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageAndFollowsItsLoad() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.openWebViewActivity(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "https://example.org/page");
        // The intent openWebViewActivity started is used to build the activity, so its extras
        // reach onCreate.
        Intent started = shadowOf(game).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView web = activity.findViewById(R.id.mywebview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.org/page", shadow.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        View back = activity.findViewById(R.id.go_back_layout);
        View forward = activity.findViewById(R.id.go_forward_layout);
        View stop = activity.findViewById(R.id.stop_layout);
        View refresh = activity.findViewById(R.id.refresh_layout);
        ProgressBar progress = activity.findViewById(R.id.webview_progressbar);

        // History is filled before the finish event, because the enabled state of back and forward
        // is checked after onPageFinished.
        shadow.pushEntryToHistory("https://example.org/page");
        // While a page loads, stop and the progress bar show and refresh hides; finishing the page
        // reverses all three.
        shadow.getWebViewClient().onPageStarted(web, "https://example.org/page", null);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadow.getWebViewClient().onPageFinished(web, "https://example.org/page");
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(back.isEnabled());
        assertFalse(forward.isEnabled());
        // The icon inside the item is disabled along with it.
        assertFalse(iconEnabled(activity, R.id.go_back));
        // On the first page the back key does nothing.
        activity.onBackPressed();
        // With one history entry, the back key does not reach the web view.
        assertEquals(0, shadow.getGoBackInvocations());

        // A second entry makes back available once the page finishes.
        shadow.pushEntryToHistory("https://example.org/next");
        shadow.getWebViewClient().onPageFinished(web, "https://example.org/next");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // The icon's state list follows the item's state.
        assertTrue(iconEnabled(activity, R.id.go_back));
        // The shadow's goBack steps its history back, so after the next finish event back is
        // disabled and forward enabled.
        back.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.getWebViewClient().onPageFinished(web, "https://example.org/page");
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        // With history to go back through, the back key goes to the web view (count 2) and the
        // activity keeps running.
        activity.onBackPressed();
        assertEquals(2, shadow.getGoBackInvocations());
        refresh.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertFalse(activity.isFinishing());
    }

    private static boolean iconEnabled(WebViewActivity activity, int id) {
        // getDrawableState lists state_enabled only while the view is enabled.
        for (int state : activity.findViewById(id).getDrawableState()) {
            if (state == android.R.attr.state_enabled) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closeItemFinishesAndNoOrientationMeansLandscape() {
        // An intent with only a url and no orientation extra; the activity then asks for
        // landscape.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "https://example.org/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The close item finishes the activity.
        activity.findViewById(R.id.top_delete_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
