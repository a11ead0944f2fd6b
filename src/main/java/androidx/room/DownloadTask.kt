/*
 * Runs one of several posted jobs chosen by the kind code, casting owner and item to the types
 * that job needs. Some kinds report decoder counters to an audio or video listener's disabled
 * callback. One kind forwards a DRM session event. One checks a pending download and hands it back
 * to the downloader. The remaining kinds deliver a list result or a completion signal.
 */
package androidx.room

import audio.AudioEventListener
import callbacks.ListCallback
import callbacks.ResultHandler
import callbacks.SimpleCallback
import com.code.app.downloader.manager.EnqueueCallback
import com.code.app.downloader.manager.PendingDownloadCallback
import com.code.app.downloader.manager.RetryCallback
import decoder.DecoderStats
import downloads.Download
import downloads.DownloadStatus
import downloads.EnqueueMode
import drm.DrmEventListener
import handlers.SharedHandler
import util.Platform
import video.VideoEventListener
import java.io.File
import java.util.Collections

// Backs several posted tasks; the kind selects which one runs.
class DownloadTask(kind: Int, owner: Any?, item: Any?) : Runnable {

    val kind: Int = kind
    val owner: Any? = owner
    val item: Any? = item

    /**
     * Used by kind 3; it mirrors kind 1, but for the video dispatcher's listener.
     */
    private fun deliverDownload() {
        val dispatcher = owner as VideoEventListener.Dispatcher
        val counters = item as DecoderStats
        synchronized(counters) {}
        val listener = dispatcher.listener
        val version = Platform.version
        listener.onDisabled(counters)
    }

    override fun run() {
        when (kind) {
            0 -> {
                owner as a0_2
                Collections.emptyList<Any?>()
                throw NullPointerException()
            }
            1 -> {
                // Passes the decoder counters to the audio listener's disabled callback.
                val dispatcher = owner as AudioEventListener.Dispatcher
                val counters = item as DecoderStats
                synchronized(counters) {}
                val listener = dispatcher.listener
                val version = Platform.version
                listener.onDisabled(counters)
            }
            2 -> {
                // Here the item is the listener and the dispatcher only supplies the index and id.
                val dispatcher = owner as DrmEventListener.Dispatcher
                (item as DrmEventListener).onSessionEvent(dispatcher.index, dispatcher.id)
            }
            3 -> deliverDownload()
            4 -> {
                val handler = owner as ResultHandler
                val nullableDownload = item as Download?
                val callback = handler as PendingDownloadCallback
                val manager = callback.manager
                // A null download ends the task without calling the downloader.
                val download = nullableDownload ?: return
                // A completed download whose file is still on disk gets the same downloader r call
                // with a RetryCallback as a download that is not completed. A completed download
                // whose file is gone has its request switched to REPLACE_EXISTING and is passed to
                // g with an EnqueueCallback.
                if (download.status == DownloadStatus.COMPLETED) {
                    if (File(download.getFilePath()).exists()) {
                        (manager.getDownloader() as com.tonyodev.fetch2.fetch.e_2).r(
                            callback.downloadId,
                            RetryCallback(manager, callback.downloadId),
                            com.applovin.exoplayer2.a.x_2(2, callback.update, manager)
                        )
                        // Both returns keep the r call after the if block from running a second
                        // time.
                        return
                    }
                    download.getRequest().setEnqueueMode(EnqueueMode.REPLACE_EXISTING)
                    (manager.getDownloader() as com.tonyodev.fetch2.fetch.e_2).g(
                        download.getRequest(),
                        EnqueueCallback(callback.downloadId, manager, callback.update),
                        SharedHandler(3, callback.update, manager)
                    )
                    return
                }
                (manager.getDownloader() as com.tonyodev.fetch2.fetch.e_2).r(
                    callback.downloadId,
                    RetryCallback(manager, callback.downloadId),
                    com.applovin.exoplayer2.a.x_2(2, callback.update, manager)
                )
            }
            // A null owner skips the call entirely, so the item is not cast.
            5 -> {
                (owner as ListCallback?)?.onResult(item as List<*>)
            }
            else -> {
                (owner as SimpleCallback).onComplete()
            }
        }
    }
}
