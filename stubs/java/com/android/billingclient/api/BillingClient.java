// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// There is no Play Store to pay: the client connects, offers the products it is asked for at the
// prices it is given (system property "billing.prices", e.g. "com.example.sku=2.99 USD;other=1.99
// EUR"; a product with no price given is not offered), owns no purchase, and every purchase flow
// ends cancelled by the user. Nothing in the app or here can set it paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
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

    private boolean ready;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    public void setListener(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Connects; the stand-in store is always reachable. */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() { return ready; }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return disconnected();
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The purchases the user owns: none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected(),
                Collections.<Purchase>emptyList());
    }

    /** The asked products that have a price given, in the asked order. */
    public List<SkuDetails> querySkuDetails(String skuType, List<String> skus) {
        List<SkuDetails> out = new ArrayList<>();
        if (!ready) return out;
        String given = System.getProperty("billing.prices", "");
        for (String sku : skus) {
            for (String entry : given.split(";")) {
                int eq = entry.indexOf('=');
                if (eq <= 0 || !entry.substring(0, eq).trim().equals(sku)) continue;
                String[] price = entry.substring(eq + 1).trim().split("\\s+");
                BigDecimal amount = new BigDecimal(price[0]);
                String currency = price.length > 1 ? price[1] : "USD";
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currency));
                out.add(new SkuDetails(sku, skuType, sku, sku, amount.movePointRight(6).longValueExact(),
                        currency, format.format(amount)));
            }
        }
        return out;
    }

    /** Opens the (absent) purchase sheet: the flow starts, then ends cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }
}
