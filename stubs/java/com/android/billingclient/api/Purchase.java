// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// A purchase record; the stand-in client never yields one (a test may, through its own client).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final boolean acknowledged;

    public Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    public String getSku() { return sku; }

    public boolean isAcknowledged() { return acknowledged; }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() { return billingResult; }

        public int getResponseCode() { return billingResult.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
