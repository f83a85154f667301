/*
 * Stand-in for Google Play Billing 1.x (com.android.billingclient.api), a billing service not served
 * on Maven Central. See BillingClient for what the stand-in does.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
