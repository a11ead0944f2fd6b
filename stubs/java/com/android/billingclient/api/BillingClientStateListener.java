// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// Told when the connection to the store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
}
