// Stand-in for the Google-IAP connector library (com.alphelios.iap, JitPack only, not served here).
// Wraps the (stand-in) Play Billing client. The client is never ready, so connect() reports an
// error, nothing is fetched and no purchase is ever owned.
package com.alphelios.iap;

import android.content.Context;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import java.util.ArrayList;
import java.util.List;

public class IapConnector {
    private final BillingClient iapClient;
    private final List<SkuDetails> fetchedSkuDetailsList = new ArrayList<>();
    private BillingEventListener billingEventListener;

    public IapConnector(Context context) {
        this.iapClient = new BillingClient();
    }

    public BillingClient getIapClient() { return iapClient; }

    public List<SkuDetails> getFetchedSkuDetailsList() { return fetchedSkuDetailsList; }

    public BillingEventListener getBillingEventListener() { return billingEventListener; }

    public void setBillingEventListener(BillingEventListener listener) {
        this.billingEventListener = listener;
    }

    /** Starts the connection to the store; with no store, the listener gets an error. */
    public void connect() {
        if (iapClient.isReady()) {
            if (billingEventListener != null) billingEventListener.onConnected();
        } else if (billingEventListener != null) {
            billingEventListener.onError(this, new DataWrappers.BillingResponse(
                    "Billing service is not available", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
        }
    }

    /** Turns the store's purchases into PurchaseInfo and reports them to the listener. */
    public void processPurchases(List<Purchase> purchases) {
        List<DataWrappers.PurchaseInfo> infos = new ArrayList<>();
        for (Purchase purchase : purchases) {
            infos.add(new DataWrappers.PurchaseInfo(purchase.getSku(), purchase.isAcknowledged()));
        }
        if (billingEventListener != null) billingEventListener.onPurchasedItemsFetched(infos);
    }
}
