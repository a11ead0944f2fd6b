/*
 * Wraps an IapConnector for in-app purchases and subscriptions. connect() builds the connector
 * from a PurchaseObserver's ids and then runs ConnectAction, which calls queryProducts; the
 * ReadyCallback it passes marks the manager connected and drains pendingActions. The inner
 * BillingListener takes connector events: it fills products and purchases, and reports
 * acknowledgements and errors to purchaseCallback on the main thread. When the connection comes up
 * it also drains pendingActions. findProduct and isPurchased read only the lists filled by these
 * events, so they give null or false until those events have arrived.
 */
package com.pelteto.lib

import timber.log.Timber

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import com.alphelios.iap.BillingEventListener
import com.alphelios.iap.DataWrappers.BillingResponse
import com.alphelios.iap.DataWrappers.PurchaseInfo
import com.alphelios.iap.DataWrappers.SkuInfo
import com.alphelios.iap.IapConnector
import com.android.billingclient.api.BillingClient
import java.util.concurrent.ConcurrentLinkedQueue

class BillingManager(val context: Context) {

    /**
     * onPurchasedItemsFetched adds entries whose sku isn't already present, and queryProducts
     * clears the list before each query.
     */
    val purchases = arrayListOf<PurchaseInfo>()
    val mainHandler = Handler(Looper.getMainLooper())

    var selectedProductId :String? = null

    var products = arrayListOf<SkuInfo>()
    var iapHelper: IapConnector? = null
    var purchaseObserver : PurchaseObserver? = null
    /**
     * onPurchaseAcknowledged reports to purchaseCallback only when the acknowledged sku equals
     * this id.
     */
    var pendingProductId: String? = null
    var purchaseCallback: PurchaseCallback? = null
    var subscriptionCallback: ResultCallback? = null


    /**
     * Drained both by BillingListener.onConnected on the main thread and by ReadyCallback. Because
     * this is a ConcurrentLinkedQueue, both can poll it without extra locking.
     */
    val pendingActions = ConcurrentLinkedQueue<() -> Unit>()
    var connected = false
    var readyAction : (() -> Unit)? = null


    /**
     * priceAmountMicros counts millionths of the currency unit, so 1990000 micros becomes a price
     * of 1.99f.
     */
    fun findProduct(productId: String): Product? {
        val location = products.find { it.sku == productId } ?: return null
        return Product(
            location.sku, location.title,
            location.description, location.priceAmountMicros / 1000000f, location.priceCurrencyCode, location.price,
        )
    }

    /**
     * Only an acknowledged purchase counts. The first entry with that sku decides, and an unknown
     * sku gives false.
     */
    fun isPurchased(productId: String): Boolean {
        return purchases.firstOrNull { it.sku == productId }?.isAcknowledged ?:false
    }

    /**
     * Reports -1 when no Play Store billing service resolves or the client isn't ready. Otherwise
     * it clears purchases, collects in-app purchases and, when supported, subscription purchases,
     * and hands them to processPurchases.
     */
    fun queryProducts(callback: ResultCallback) {
        val pms = context.packageManager
        val iapBindIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        iapBindIntent.setPackage("com.android.vending")

        val resolveInfo: List<ResolveInfo>? =
            pms.queryIntentServices(iapBindIntent, 0)
        val iapClientSupported = resolveInfo?.size?:0 > 0 && iapHelper?.iapClient?.isReady == true

        if (!iapClientSupported) {
            return callback.onResult(-1)
        } else {
            subscriptionCallback = callback
            purchases.clear()

            iapHelper?.apply {
                if (iapClient.isReady) {
                    val inAppProductsResult = ArrayList(iapClient.queryPurchases("inapp").purchasesList.orEmpty())

                    // Let's check if onSubsSupportCheck for subscription
                    var isSubsSupported: Boolean? = false
                    val result = iapClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    // A code of -1 makes the connector reconnect and skips subscriptions on this
                    // pass, 0 marks them supported, and any other code only logs.
                    if (result.responseCode != -1) {
                        if (result.responseCode != 0) {
                            Timber.d("Subs support check : Error")
                        } else {
                            Timber.d("Subs support check : Success")
                            isSubsSupported = true
                        }
                    } else {
                        iapHelper!!.connect()
                    }

                    if (isSubsSupported == true) {
                        val subscriptionProductsResult =
                            iapHelper!!.iapClient.queryPurchases("subs").purchasesList
                        subscriptionProductsResult?.let { inAppProductsResult.addAll(it) }
                    }

                    iapHelper?.processPurchases(inAppProductsResult)

                }else{
                    iapHelper?.billingEventListener?.onError(iapHelper!!, BillingResponse("Client not initialized yet."))
                }
            }

            // purchases.size is never negative, so a successful query can always be told apart
            // from the -1 failure code.
            subscriptionCallback?.onResult(purchases.size)
        }
    }

    /**
     * Connects to the store for the observer's products (its in-app ids, then its subscription
     * ids). ConnectAction then reads the owned purchases and marks the manager connected, which
     * runs the queued actions, also when the store can't be reached.
     */
    fun connect(observer: PurchaseObserver) {
        purchaseObserver = observer
        val connector = IapConnector(context,
            observer.getProducts().orEmpty().map { it.toString() },
            observer.getPurchases().orEmpty().map { it.toString() })
        // The listener is attached before connect(), so events raised while connecting reach it.
        connector.billingEventListener = BillingListener()
        iapHelper = connector
        connector.connect()
        ConnectAction(this) { observer.onConnected() }.invoke()
    }

    inner class BillingListener : BillingEventListener {
        override fun onConnected() {
            // repeat reads the queue size once, so actions queued while the drain runs wait for
            // the next drain.
            mainHandler.post {
                connected = true
                // Loop actions and run them..
                repeat (pendingActions.size) {
                    val action = pendingActions.poll()
                    action?.invoke()
                }
            }
        }

        override fun onProductsFetched(products: ArrayList<SkuInfo>) {
            this@BillingManager.products = ArrayList(products)
        }

        override fun onPurchaseAcknowledged(purchase: PurchaseInfo) {
            if (pendingProductId == purchase.sku) {
                mainHandler.post {
                    purchaseCallback?.onSuccess(purchase.sku)
                }
            }
        }

        override fun onPurchasedItemsFetched(produtcs: List<PurchaseInfo>) {

            // Avoid duplications
            val current = ArrayList(purchases.map { it.sku })
            val updated = produtcs.filter { !current.contains(it.sku) }
            purchases.addAll(updated)

            mainHandler.post {
                purchaseObserver?.getPurchases()
            }
        }

        override fun onError(g: IapConnector, error: BillingResponse) {
            mainHandler.post {
                // The !! throws on the main thread if error.message is null.
                purchaseCallback?.onError(Exception(error.message!!))
            }
        }
    }


    /**
     * Receives results for pendingProductId on the main thread: onSuccess with the acknowledged
     * sku, or onError with the listener's error message.
     */
    interface PurchaseCallback {
        fun onSuccess(purchaseId: String)
        fun onError(exception: Exception)
    }

    /**
     * queryProducts passes -1 when billing can't be used, otherwise the number of purchases
     * collected.
     */
    interface ResultCallback {
        fun onResult(errorCode: Int)
    }

}
