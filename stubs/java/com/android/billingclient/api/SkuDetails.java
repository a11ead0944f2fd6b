// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// Details of a product offered for sale; the stand-in client fetches none.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() { return sku; }
}
