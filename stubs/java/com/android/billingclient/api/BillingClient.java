// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// There is no Play Store to talk to: the client never becomes ready, owns no purchases, supports
// no feature and every billing flow answers BILLING_UNAVAILABLE. Nothing can be set paid.
package com.android.billingclient.api;

import android.app.Activity;
import java.util.Collections;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        private BillingResponseCode() {}
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        private FeatureType() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        private SkuType() {}
    }

    public boolean isReady() { return false; }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not available");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(
                new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not available"),
                Collections.<Purchase>emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service is not available");
    }
}
