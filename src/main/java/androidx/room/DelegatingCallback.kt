/*
 * Holds a kind code and two untyped values, and casts them on each call to the types that entry
 * point expects. The billing handler forwards a success or an error to a listener held by the
 * owner. invoke dispatches on the kind code. compute looks up the payload queue item in the upload
 * worker's store. A value of the wrong type makes its cast throw.
 */
package androidx.room

import billing.BillingResult
import functional.Mapper
import timber.log.Timber
import playback.PlaybackListener
import queue.QueueItem
import sqlite.Database
import sync.SyncGuard
import upload.UploadWorker
import util.ListenerList

// Backs several lambdas; the kind selects which work is abstracted.
class DelegatingCallback(kind: Int, target: Any?, payload: Any?) :
    Mapper, com.applovin.exoplayer2.l.p.a_2, SyncGuard.Block, ListenerList.Event {

    val kind: Int = kind
    val target: Any? = target
    val payload: Any? = payload

    fun onBillingResult(billingResult: BillingResult) {
        val owner = target as com.alphelios.iap.g_2
        val product = payload as com.alphelios.iap.b_2
        // Only response code 0 takes the success path; any other code is logged and reported to
        // the listener with the debug message and the code. In both branches nothing happens when
        // the listener is null.
        if (billingResult.responseCode == 0) {
            val listener1 = owner.d
            if (listener1 != null) {
                listener1.c(product)
            }
        } else {
            Timber.d("Handling non consumables : Error -> " + billingResult.debugMessage)
            val listener2 = owner.d
            if (listener2 != null) {
                listener2.d(owner, com.alphelios.iap.a_2(billingResult.debugMessage, billingResult.responseCode))
            }
        }
    }

    override fun invoke(p1: Any?) {
        // Kinds 2 and 3 pass target, payload and the argument to static handlers. Every other kind
        // treats the argument as a playback listener and signals a state change.
        when (kind) {
            2 -> com.applovin.exoplayer2.a.a_2.o(
                target as com.applovin.exoplayer2.a.b_2.a_2,
                payload as Exception,
                p1 as com.applovin.exoplayer2.a.b_2
            )
            3 -> com.applovin.exoplayer2.a.a_2.d0(
                target as com.applovin.exoplayer2.a.b_2.a_2,
                payload as com.applovin.exoplayer2.g.a_2,
                p1 as com.applovin.exoplayer2.a.b_2
            )
            else -> (p1 as PlaybackListener).onStateChanged()
        }
    }

    override fun apply(p1: Any?): Any? {
        target as h_2.b_2
        val database = p1 as Database
        database.configure(null)
        throw NullPointerException()
    }

    override fun compute(): Any? {
        return (target as UploadWorker).store.lookup(payload as QueueItem)
    }
}
