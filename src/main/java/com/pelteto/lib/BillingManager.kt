package com.pelteto.lib

import timber.log.Timber

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import com.alphelios.iap.a_2
import com.alphelios.iap.b_2
import com.alphelios.iap.c_2
import com.alphelios.iap.g_2
import com.alphelios.iap.h_2
import java.util.concurrent.ConcurrentLinkedQueue
import s3.l_2

class BillingManager(val context: Context) {

    val purchases = arrayListOf<b_2>()
    val mainHandler = Handler(Looper.getMainLooper())

    var selectedProductId :String? = null

    var products = arrayListOf<c_2>()
    var iapHelper: g_2? = null
    var purchaseObserver : PurchaseObserver? = null
    var pendingProductId: String? = null
    var purchaseCallback: PurchaseCallback? = null
    var subscriptionCallback: ResultCallback? = null


    /**
     * Concurrent queue, so actions can be added from any thread and drained once connected.
     */
    val pendingActions = ConcurrentLinkedQueue<() -> Unit>()
    var connected = false
    var readyAction : (() -> Unit)? = null


    fun findProduct(productId: String): Product? {
        // Returns null when the id isn't in the last product list received through b().
        val location = products.find { it.a == productId } ?: return null
        // m is divided by 1,000,000, so 1990000 becomes 1.99f.
        return Product(
            location.a, location.p,
            location.b, location.m / 1000000f, location.n, location.l,
        )
    }

    fun isPurchased(productId: String): Boolean {
        // An id with no matching purchase yields false.
        return purchases.firstOrNull { it.l == productId }?.d ?:false
    }

    fun queryProducts(callback: ResultCallback) {
        val pms = context.packageManager
        val iapBindIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        iapBindIntent.setPackage("com.android.vending")

        val resolveInfo: List<ResolveInfo>? =
            pms.queryIntentServices(iapBindIntent, 0)
        // Both a resolvable service for the bind intent and h.a() returning true are needed;
        // otherwise the callback gets -1.
        val iapClientSupported = resolveInfo?.size?:0 > 0 && iapHelper?.h?.a() == true

        if (!iapClientSupported) {
            return callback.onResult(-1)
        } else {
            subscriptionCallback = callback
            // Cleared so each query starts from an empty list; e() refills it without duplicates.
            purchases.clear()

            iapHelper?.apply {
                if (h.a()) {
                    // Copied into a new list so subscription results can be appended; orEmpty
                    // covers a null list.
                    val inAppProductsResult = ArrayList(h.b("inapp").a.orEmpty())

                    // Let's check if onSubsSupportCheck for subscription
                    var isSubsSupported: Boolean? = false
                    val result = if (!h.a()) l_2.k else if (h.h) l_2.j else l_2.m
                    if (result.a != -1) {
                        if (result.a != 0) {
                            Timber.d("Subs support check : Error")
                        } else {
                            Timber.d("Subs support check : Success")
                            isSubsSupported = true
                        }
                    } else {
                        iapHelper!!.b()
                    }

                    // Subscription products are added only when the check's code was 0.
                    if (isSubsSupported == true) {
                        val subscriptionProductsResult =
                            iapHelper!!.h.b("subs").a
                        subscriptionProductsResult?.let { inAppProductsResult.addAll(it) }
                    }

                    iapHelper?.d(inAppProductsResult)

                }else{
                    iapHelper?.d?.d(iapHelper!!, a_2("Client not initialized yet."))
                }
            }

            // Called with the current purchase count, even when iapHelper is null.
            subscriptionCallback?.onResult(purchases.size)
        }
    }

    inner class BillingListener : h_2 {
        override fun a() {
            // Posted so that setting connected and draining the queue both happen on the main
            // thread.
            mainHandler.post {
                connected = true
                // Loop actions and run them..
                repeat (pendingActions.size) {
                    val action = pendingActions.poll()
                    action?.invoke()
                }
            }
        }

        override fun b(products: ArrayList<c_2>) {
            this@BillingManager.products = ArrayList(products)
        }

        override fun c(purchase: b_2) {
            // Only a purchase matching pendingProductId reaches purchaseCallback.
            if (pendingProductId == purchase.l) {
                mainHandler.post {
                    purchaseCallback?.onSuccess(purchase.l)
                }
            }
        }

        override fun e(produtcs: List<b_2>) {

            // Avoid duplications
            val current = ArrayList(purchases.map { it.l })
            val updated = produtcs.filter { !current.contains(it.l) }
            purchases.addAll(updated)

            mainHandler.post {
                purchaseObserver?.getPurchases()
            }
        }

        override fun d(g: g_2, error: a_2) {
            mainHandler.post {
                // The !! throws on the main thread if error.b is null.
                purchaseCallback?.onError(error.b!!)
            }
        }
    }


    interface PurchaseCallback {
        fun onSuccess(purchaseId: String)
        fun onError(exception: Exception)
    }

    interface ResultCallback {
        fun onResult(errorCode: Int)
    }

}
