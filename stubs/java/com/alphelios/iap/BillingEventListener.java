// Stand-in for the Google-IAP connector library (com.alphelios.iap, JitPack only, not served here).
// The events the connector reports to the app.
package com.alphelios.iap;

import java.util.ArrayList;
import java.util.List;

public interface BillingEventListener {
    void onConnected();

    void onProductsFetched(ArrayList<DataWrappers.SkuInfo> products);

    void onPurchaseAcknowledged(DataWrappers.PurchaseInfo purchase);

    void onPurchasedItemsFetched(List<DataWrappers.PurchaseInfo> purchases);

    void onError(IapConnector connector, DataWrappers.BillingResponse response);
}
