// Stand-in for the Google-IAP connector library (com.alphelios.iap, JitPack only, not served here).
// Wraps the (stand-in) Play Billing client for the in-app and subscription product ids it is
// given: connect() sets the client up, then reports the connection, the products the store offers
// and the purchases the user owns; a purchase flow's end is handed on as the library does (a
// cancel is only logged). The stand-in client owns nothing, so nothing is ever purchased.
package com.alphelios.iap;

import android.content.Context;
import android.util.Log;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import java.util.ArrayList;
import java.util.List;

public class IapConnector {
    private final BillingClient iapClient;
    private final List<String> inAppIds;
    private final List<String> subscriptionIds;
    private final List<SkuDetails> fetchedSkuDetailsList = new ArrayList<>();
    private BillingEventListener billingEventListener;

    public IapConnector(Context context, List<String> inAppIds, List<String> subscriptionIds) {
        this.iapClient = new BillingClient();
        this.inAppIds = new ArrayList<>(inAppIds);
        this.subscriptionIds = new ArrayList<>(subscriptionIds);
        iapClient.setListener(this::onPurchasesUpdated);
    }

    public BillingClient getIapClient() { return iapClient; }

    public List<SkuDetails> getFetchedSkuDetailsList() { return fetchedSkuDetailsList; }

    public BillingEventListener getBillingEventListener() { return billingEventListener; }

    public void setBillingEventListener(BillingEventListener listener) {
        this.billingEventListener = listener;
    }

    /** Sets the client up; once connected, fetches the products and the owned purchases. */
    public void connect() {
        iapClient.startConnection(result -> {
            BillingEventListener listener = billingEventListener;
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    listener.onError(this, new DataWrappers.BillingResponse(result.getDebugMessage(), result.getResponseCode()));
                }
                return;
            }
            if (listener != null) listener.onConnected();
            fetchedSkuDetailsList.clear();
            fetchedSkuDetailsList.addAll(iapClient.querySkuDetails(BillingClient.SkuType.INAPP, inAppIds));
            fetchedSkuDetailsList.addAll(iapClient.querySkuDetails(BillingClient.SkuType.SUBS, subscriptionIds));
            ArrayList<DataWrappers.SkuInfo> products = new ArrayList<>();
            for (SkuDetails details : fetchedSkuDetailsList) {
                products.add(new DataWrappers.SkuInfo(details.getSku(), details.getTitle(), details.getDescription(),
                        details.getPriceAmountMicros(), details.getPriceCurrencyCode(), details.getPrice()));
            }
            if (listener != null) listener.onProductsFetched(products);
            List<Purchase> owned = new ArrayList<>(iapClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
            owned.addAll(iapClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
            processPurchases(owned);
        });
    }

    /** Turns the store's purchases into PurchaseInfo and reports them to the listener. */
    public void processPurchases(List<Purchase> purchases) {
        List<DataWrappers.PurchaseInfo> infos = new ArrayList<>();
        for (Purchase purchase : purchases) {
            infos.add(new DataWrappers.PurchaseInfo(purchase.getSku(), purchase.isAcknowledged()));
        }
        if (billingEventListener != null) billingEventListener.onPurchasedItemsFetched(infos);
    }

    /**
     * The end of a purchase flow: a lost connection reconnects, bought products are reported (and
     * each acknowledged one), "already owned" is an error for the listener, anything else (a
     * cancel) is only logged.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            connect();
        } else if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) return;
            processPurchases(purchases);
            for (Purchase purchase : purchases) {
                if (purchase.isAcknowledged() && billingEventListener != null) {
                    billingEventListener.onPurchaseAcknowledged(new DataWrappers.PurchaseInfo(purchase.getSku(), true));
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (billingEventListener != null) {
                billingEventListener.onError(this, new DataWrappers.BillingResponse(result.getDebugMessage(), code));
            }
        } else {
            Log.d("IapConnector", "Purchase update : " + result.getDebugMessage());
        }
    }
}
