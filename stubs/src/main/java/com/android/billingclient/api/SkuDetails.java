/*
 * Stand-in for Google Play Billing 1.x (com.android.billingclient.api), a billing service not served
 * on Maven Central. See BillingClient for what the stand-in does.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One product of the catalogue, read from its JSON entry. */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    /** The formatted price, e.g. "US$0.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** The price in millionths of a unit, e.g. 990000 for 0.99. */
    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
