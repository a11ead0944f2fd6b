// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// Details of a product offered for sale, at the price the stand-in store was given.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String price;

    public SkuDetails(String sku, String type, String title, String description, long priceAmountMicros,
                      String priceCurrencyCode, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public String getPrice() { return price; }
}
