/*
 * Stand-in for Google Play Billing 1.x (com.android.billingclient.api), a billing service not served
 * on Maven Central. See BillingClient for what the stand-in does.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
