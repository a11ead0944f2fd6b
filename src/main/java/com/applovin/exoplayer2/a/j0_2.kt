/*
 * Dispatches callbacks for several callers through one object that holds three captured values and
 * a type code, each method casting them to its own types. onResult looks only at the first item of
 * the list and posts one of three outcomes through the downloader's e. invoke passes all three
 * captured values to a_2.N for type 0 and sends every other type to the load event.
 */
package com.applovin.exoplayer2.a

import analytics.PlayerEventListener
import callbacks.ResultCallback
import com.applovin.exoplayer2.h.ad_2
import com.tonyodev.fetch2.fetch.e_2
import downloads.DownloadItem
import errors.DownloadError
import listener.ListenerGroup

/**
 * Shared callback object; [type] selects which captured action runs.
 */
class j0_2(
    @JvmField val download: Any?,
    @JvmField val action: Any?,
    @JvmField val downloadUpdate: Any?,
    @JvmField val type: Int
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    ListenerGroup.Notification<Any?>,
    ResultCallback<Any?> {

    override fun onResult(results: Any?) {
        val downloader = download as e_2
        val onSuccess = action as ResultCallback<*>
        val any = downloadUpdate as ResultCallback<*>

        val charges = results as List<DownloadItem>

        // Only the first item's error is checked; later items in the list are ignored.
        if (charges.isNotEmpty()) {
            val chargeResult = charges.first()
            if (chargeResult.error != DownloadError.NONE) {
                // A non-NONE error posts the item with the second captured callback under code 4,
                // while NONE posts it with the third under code 8.
                downloader.e.post(com.applovin.exoplayer2.b.f0_2(4, onSuccess, chargeResult))
            } else {
                downloader.e.post(
                    com.applovin.exoplayer2.b.g0_2(
                        8, any, chargeResult
                    )
                )
            }
        } else {
            // An empty list posts only the second captured callback, with code 7.
            downloader.e.post(androidx.emoji2.text.m_2(onSuccess, 7))
        }
    }

    override fun invoke(o: Any?) {
        when (type) {
            0 -> a_2.N(
                download as b_2.a_2,
                action as ad_2,
                downloadUpdate as com.applovin.exoplayer2.j.h_2,
                o as b_2
            )

            else -> (o as PlayerEventListener).onLoadEvent()
        }
    }
}
