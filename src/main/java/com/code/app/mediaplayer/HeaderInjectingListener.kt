package com.code.app.mediaplayer

import d9.i0_2
import d9.k_2
import d9.n_2
import d9.y_2
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Add custom headers to HTTP requests
 */
class HeaderInjectingListener(private val headerProviders: ConcurrentLinkedQueue<MediaPlayer.MetadataProvider>) : i0_2 {

    override fun a(source: k_2, dataSpec: n_2, isNetwork: Boolean) {}

    override fun c(source: k_2, dataSpec: n_2, isNetwork: Boolean, bytesTransferred: Int) {}

    override fun d(source: k_2, dataSpec: n_2, isNetwork: Boolean) {
        // Only network transfers get headers.
        if (!isNetwork) return
        if (source is y_2) {
            // ConcurrentLinkedQueue iteration tolerates providers being added or removed
            // meanwhile; providers are applied in queue order.
            for (headerProvider in headerProviders) {
                // A provider returning null is skipped.
                val map = headerProvider.getMetadata() ?: continue
                for ((key, value) in map)
                    source.c(key, value)
            }
        }
    }

    override fun f(source: k_2, dataSpec: n_2, isNetwork: Boolean) {}
}
