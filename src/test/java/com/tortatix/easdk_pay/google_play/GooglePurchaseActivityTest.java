/*
 * Tests the Google Play purchase screen end to end against a local OrderServer and a BillingClient
 * whose static paid flag decides whether a billing flow pays. pay() starts the screen with the
 * game's order extras and pumps the main looper until the pay callback records a word. Each test
 * then checks that word, that the screen finishes, and which order and purchase reports the server
 * received. setUp points the SDK at the server through the easdk.server system property. tearDown
 * stops the server, clears the property and resets paid so no state carries into the next test.
 */
package com.tortatix.easdk_pay.google_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_server.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseActivityTest {

    /**
     * The store knows this SKU, unlike the product used in the failing test.
     */
    private static final String SKU = "wlwzint.gold.60";

    /**
     * Pay outcomes in arrival order; each pay is expected to add exactly one word.
     */
    private final List<String> results = new ArrayList<>();

    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        server = OrderServer.start();
        System.setProperty("easdk.server", server.url());
        // The callback lives in a singleton, so each setUp points it at this test's list.
        PayCallbackManager.getInstance().setPayCallback(new IEASdkAPICallback.ISdkPayCallback() {
            public void onPaySuccess() { results.add("success"); }
            public void onPayCancel() { results.add("cancel"); }
            public void onPayFail() { results.add("fail"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("easdk.server");
        // paid is static, so a test that pays would otherwise make the following tests pay too.
        BillingClient.paid = false;
    }

    @Test
    public void unpaidStoreCancelsAfterTheOrderIsCreated() throws Exception {
        GooglePurchaseActivity activity = pay(SKU);
        // The cancel arrives only after the order exists. The order holds the intent extras plus
        // the store's price details: "US$0.99" and 990000 micros, which is 0.99 × 1,000,000.
        assertEquals(List.of("cancel"), results);
        assertTrue(activity.isFinishing());
        Map<String, String> order = server.orders().get(0);
        assertEquals(List.of(SKU, "go-7", "s1", "r9", "p42", "US$0.99", "990000", "USD"),
                List.of(order.get("product_sku"), order.get("game_order_id"), order.get("server_id"),
                        order.get("role_id"), order.get("player_id"), order.get("price"),
                        order.get("price_micros"), order.get("currency")));
        assertTrue(server.purchases().isEmpty());
    }

    @Test
    public void unknownProductFailsWithoutAnOrder() throws Exception {
        GooglePurchaseActivity activity = pay("wlwzint.no.such.product");
        assertEquals(List.of("fail"), results);
        assertTrue(activity.isFinishing());
        // An unknown SKU fails before any order is created.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void serverDownFails() throws Exception {
        // With the server stopped before pay, the order cannot be created, so the screen reports
        // fail and finishes.
        server.stop();
        assertTrue(pay(SKU).isFinishing());
        assertEquals(List.of("fail"), results);
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndSucceeds() throws Exception {
        BillingClient.paid = true;
        GooglePurchaseActivity activity = pay(SKU);
        assertEquals(List.of("success"), results);
        assertTrue(activity.isFinishing());
        Map<String, String> report = server.purchases().get(0);
        // The purchase report is tied to the created order by order_id and repeats the SKU,
        // player, role and server ids. An empty owned() afterwards shows the purchase was
        // consumed.
        assertEquals(server.orders().get(0).get("order_id"), report.get("order_id"));
        assertEquals(List.of(SKU, "p42", "r9", "s1"), List.of(report.get("product_sku"),
                report.get("player_id"), report.get("role_id"), report.get("server_id")));
        assertEquals(36, report.get("purchase_token").length());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void alreadyOwnedPurchaseIsDelivered() throws Exception {
        BillingClient.paid = true;
        // A purchase is made straight through the billing client first, so the SKU is already
        // owned when the screen starts.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((code, purchases) -> { }).build();
        store.launchBillingFlow(null, BillingFlowParams.newBuilder().setSku(SKU)
                .setType(BillingClient.SkuType.INAPP).build());
        shadowOf(Looper.getMainLooper()).idle();
        String token = owned().get(0).getPurchaseToken();

        assertTrue(pay(SKU).isFinishing());
        assertEquals(List.of("success"), results);
        // The owned purchase is reported with an empty order_id and its existing token, then
        // consumed.
        assertEquals("", server.purchases().get(0).get("order_id"));
        assertEquals(token, server.purchases().get(0).get("purchase_token"));
        assertTrue(owned().isEmpty());
    }

    /** Starts the screen as the SDK's pay entry does and waits for its pay result. */
    private GooglePurchaseActivity pay(String sku) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePurchaseActivity.class)
                .putExtra("product_sku", sku).putExtra("game_order_id", "go-7")
                .putExtra("game_server_id", "s1").putExtra("game_role_id", "r9")
                .putExtra("player_id", "p42");
        GooglePurchaseActivity activity =
                Robolectric.buildActivity(GooglePurchaseActivity.class, intent).setup().get();
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 seconds, give work outside the
        // main looper time to finish. The loop stops as soon as a result is recorded.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private List<Purchase> owned() {
        // A fresh client lists the owned in-app purchases; an empty list means the purchase was
        // consumed.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }
}
