/*
 * Adds HTTP request headers at the start of each network transfer, taking them from every metadata
 * provider in the shared queue; the other transfer callbacks do nothing.
 */
package com.code.app.mediaplayer

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Add custom headers to HTTP requests
 */
class HeaderInjectingListener(private val headerProviders: ConcurrentLinkedQueue<MediaPlayer.MetadataProvider>) : TransferListener {

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {}

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (!isNetwork) return
        if (source is HttpDataSource) {
            for (headerProvider in headerProviders) {
                // A provider that returns null is skipped, and keys and values are converted with
                // toString. When two providers give the same key, the later one in queue order is
                // set last.
                val map = headerProvider.getMetadata() ?: continue
                for ((key, value) in map)
                    source.setRequestProperty(key.toString(), value.toString())
            }
        }
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
}
