/*
 * Tests the assistant SDK inside the game activity on a 1920x1080 dp landscape mdpi screen. It
 * covers the web page shown in a dialog fragment, the page's JavaScript bridge forwarding actions
 * to Unity, the native input dialog, window placement, hide versus dismiss, and whether Unity
 * pauses. setUp clears the dialog manager's singleton by reflection and then launches the
 * activity. Tests find dialogs by fragment tag, their views by resource name through ResourceIds,
 * and the bridge as the JavaScript interface named "controller". Idling the main looper lets
 * posted fragment transactions and callbacks run before checks.
 */
package com.tortatix.fairy.sdk;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.wlwzint.UnityMessages;
import com.brimemex.wlwzint.UnityPlayerActivity;
import com.tortatix.fairy.sdk.resource.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class FairySdkTest {
    private ActivityController<UnityPlayerActivity> launch;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The manager keeps the first configuration of the process; each test starts without one.
        Field instance = FairyDialogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance to null before launch makes the activity build a new manager
        // with its own configuration.
        instance.set(null, null);
        launch = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = launch.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(String fragmentTag, String viewName) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(fragmentTag);
        // View ids are resolved by name at run time; the fragment must already be added or getView
        // fails here.
        return fragment.getView().findViewById(ResourceIds.getViewId(activity, viewName));
    }

    private WebView showPage(String startWord) {
        // show commits the dialog fragment through the looper, so it is idled before the lookup.
        FairySdk.getInstance().show(activity, startWord);
        idle();
        return view("webDialog", "fairy_lib_webview");
    }

    private FairyDialogManager.Controller controller(WebView page) {
        // Robolectric returns the object the page registered under "controller", so tests call the
        // bridge as the page's script would.
        return (FairyDialogManager.Controller) shadowOf(page).getJavascriptInterface("controller");
    }

    @Test
    public void initSpriteShowsThePageWhoseActionsReachUnity() {
        activity.initSprite();
        WebView page = showPage("hello");

        // On this screen the page comes out 1319 by 891 pixels.
        assertEquals(1319, page.getLayoutParams().width);
        assertEquals(891, page.getLayoutParams().height);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        FairyDialogManager.Controller controller = controller(page);
        assertEquals("hello", controller.getStartWord());
        // After initSprite the controller reports game id 1 and channel 2.
        assertEquals(1, controller.getGameId());
        assertEquals(2, controller.getChannelId());
        try (UnityMessages unity = new UnityMessages()) {
            // Both bridge calls reach Unity only after the idle, giving the action line and then
            // the keyword line, in call order.
            controller.callCommand("open_shop");
            controller.onQuestionMatched("q");
            idle();
            assertEquals(List.of("Platform OnSpriteAction open_shop", "Platform OnSendAccurateKeyword q"), unity.all());
        }

        // A clicked link opens a second dialog, tagged "linkDialog", whose own WebView loads that
        // URL.
        controller.onLinkClicked("http://localhost/guide.html");
        idle();
        WebView link = view("linkDialog", "fairy_lib_link_webview");
        assertEquals("http://localhost/guide.html", shadowOf(link).getLastLoadedUrl());
    }

    @Test
    public void inputDialogFollowsTheLocaleAndSendsItsTextToThePage() {
        // The traditional Chinese locale selects index_traditional.html and the Chinese hint and
        // send texts of the input dialog.
        FairySdk.getInstance().init(new FairyConfiguration.Builder(activity)
                .setLocale(Locale.TRADITIONAL_CHINESE).build());
        WebView page = showPage("");
        assertEquals("file:///android_asset/index_traditional.html", shadowOf(page).getLastLoadedUrl());

        // The page's text seeds the input field.
        controller(page).openInputEditTextPopWindow("hi");
        idle();
        EditText input = view("inputDialog", "fairy_lib_input_text");
        TextView send = view("inputDialog", "fairy_lib_input_send");
        assertEquals("hi", input.getText().toString());
        assertEquals("請輸入你的問題", input.getHint().toString());
        assertEquals("發送", send.getText().toString());

        // Sending escapes the apostrophe so the text stays valid inside single-quoted JavaScript:
        // it's becomes 'it\'s'. The dialog then removes itself.
        input.setText("it's");
        send.performClick();
        idle();
        assertEquals("changeInputText('it\\'s');", shadowOf(page).getLastEvaluatedJavascript());
        assertNull(activity.getFragmentManager().findFragmentByTag("inputDialog"));
    }

    @Test
    public void unityPausesOnlyWhenTheAssistantIsNotShowing() {
        activity.initSprite();
        showPage("hello");
        // The log is cleared so only a "pause" logged by the UnityPlayer tag after this point
        // counts. While the page shows, pausing the activity leaves Unity running; after hide, the
        // next pause reaches Unity.
        ShadowLog.clear();
        launch.pause();
        assertFalse(unityPaused());
        launch.resume();
        FairySdk.getInstance().hide();
        idle();
        launch.pause();
        assertTrue(unityPaused());
    }

    private static boolean unityPaused() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log -> log.msg.equals("pause"));
    }

    @Test
    public void showingAgainMovesTheWindowToTheNewPlace() {
        activity.initSprite();
        // The second show, at 300 and 60 after a hide, must move the window to the new offsets
        // rather than keep 100 and 50.
        FairySdk.getInstance().show(activity, 100, 50, "hello");
        idle();
        FairySdk.getInstance().hide();
        idle();
        FairySdk.getInstance().show(activity, 300, 60, "hello");
        idle();
        WebDialogFragment dialog = (WebDialogFragment) activity.getFragmentManager().findFragmentByTag("webDialog");
        WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
        assertEquals(300, params.x);
        assertEquals(60, params.y);
    }

    @Test
    public void hideReportsAutoHiddenAndDismissDoesNot() {
        activity.initSprite();
        List<Boolean> reports = new ArrayList<>();
        // The listener gets one boolean each time the window goes away: hide reports true and
        // dismiss reports false, giving [true, false].
        FairySdk.getInstance().listenerConfig().setOnFairyWindowInvisibleListener(reports::add);
        showPage("hello");

        FairySdk.getInstance().hide();
        idle();
        assertFalse(FairySdk.getInstance().isShowing());
        showPage("hello");
        FairySdk.getInstance().dismiss();
        idle();
        assertEquals(List.of(true, false), reports);
    }
}
