// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// Told how a purchase flow ended: the result and the purchases it made (null when none).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
