/*
 * Stand-in for Google Play Billing 1.x (com.android.billingclient.api.BillingClient), a billing
 * service not served on Maven Central. It answers unpaid: setup succeeds, product details come from
 * the catalogue file billing_catalogue.json in the app's assets (an unknown product gives an empty
 * list), and a billing flow ends USER_CANCELED with nothing bought. Only test code sets `paid`: then
 * a flow buys the product, which stays owned (in the app's shared preferences) until consumed; a
 * flow for an owned product ends ITEM_ALREADY_OWNED. Listeners are called on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** False (unpaid) unless test code sets it; nothing in the app or the stand-in does. */
    public static volatile boolean paid;

    private static final String CATALOGUE = "billing_catalogue.json";
    private static final String OWNED = "billing_stand_in_owned";

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Never contacts a billing service: setup always finishes OK on the next main-loop turn, and
     * onBillingServiceDisconnected is never called, whereas Play Billing first binds to the Play
     * Store service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        int code = BillingResponse.OK;
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                SkuDetails details = new SkuDetails(catalogue.getJSONObject(i).toString());
                if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException e) {
            code = BillingResponse.ERROR;
            found = null;
        }
        final int responseCode = code;
        final List<SkuDetails> result = found;
        main.post(() -> detailsListener.onSkuDetailsResponse(responseCode, result));
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike Play Billing, which opens
     * one; the result reaches the builder's listener through a post to the main thread.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        int code;
        List<Purchase> bought = null;
        if (owned().contains(sku)) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        } else if (!paid) {
            code = BillingResponse.USER_CANCELED;
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName())
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString());
                owned().edit().putString(sku, json.toString()).commit();
                bought = Collections.singletonList(new Purchase(json.toString()));
                code = BillingResponse.OK;
            } catch (JSONException e) {
                code = BillingResponse.ERROR;
            }
        }
        final int responseCode = code;
        final List<Purchase> purchases = bought;
        main.post(() -> listener.onPurchasesUpdated(responseCode, purchases));
        return BillingResponse.OK;
    }

    /**
     * skuType is ignored and every owned product is returned, whereas Play Billing returns only
     * purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (Object json : owned().getAll().values()) {
                purchases.add(new Purchase((String) json));
            }
        } catch (JSONException e) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : queryPurchases(SkuType.INAPP).getPurchasesList()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned().edit().remove(purchase.getSku()).commit();
                code = BillingResponse.OK;
            }
        }
        final int responseCode = code;
        main.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }

    private SharedPreferences owned() {
        return context.getSharedPreferences(OWNED, Context.MODE_PRIVATE);
    }
}
