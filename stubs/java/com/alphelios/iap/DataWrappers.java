// Stand-in for the Google-IAP connector library (com.alphelios.iap, JitPack only, not served here).
// Plain value types the connector hands to its listener: a fetched product, an owned purchase and
// an error response.
package com.alphelios.iap;

public final class DataWrappers {
    private DataWrappers() {}

    /** A product fetched from the store; priceAmountMicros is the price times 1,000,000. */
    public static final class SkuInfo {
        private final String sku;
        private final String title;
        private final String description;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String price;

        public SkuInfo(String sku, String title, String description, long priceAmountMicros,
                       String priceCurrencyCode, String price) {
            this.sku = sku;
            this.title = title;
            this.description = description;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.price = price;
        }

        public String getSku() { return sku; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
        public String getPrice() { return price; }
    }

    /** A purchase the user owns. */
    public static final class PurchaseInfo {
        private final String sku;
        private final boolean acknowledged;

        public PurchaseInfo(String sku, boolean acknowledged) {
            this.sku = sku;
            this.acknowledged = acknowledged;
        }

        public String getSku() { return sku; }
        public boolean isAcknowledged() { return acknowledged; }
    }

    /** An error reported by the connector: a message and the billing response code. */
    public static final class BillingResponse {
        private final String message;
        private final int responseCode;

        public BillingResponse(String message) {
            this(message, -1);
        }

        public BillingResponse(String message, int responseCode) {
            this.message = message;
            this.responseCode = responseCode;
        }

        public String getMessage() { return message; }
        public int getResponseCode() { return responseCode; }
    }
}
