/*
 * Implements DownloadController by exchanging messages with a download service through one
 * DownloadServiceConnection. Commands issued before the service is bound wait in commandQueue
 * until ConnectionListener drains it on connect. Once the service is bound, commands run straight
 * against the connection. Replies arrive through the listener built in bindManager, which decodes
 * each message code and its Bundle and forwards the result to whichever callback the set methods
 * registered. After destroy the client ignores every command.
 */
package app.downloader.client

import android.content.Context
import android.os.Bundle
import com.code.app.downloader.manager.DownloadController
import com.code.app.downloader.manager.DownloadServiceConnection
import com.code.app.downloader.manager.IncomingMessageListener
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import java.io.Serializable
import java.util.concurrent.LinkedBlockingQueue
import kotlin.collections.getOrNull
import timber.log.Timber

class DownloadClient(val context: Context) : DownloadController {

    private var pageCallback: ((List<DownloadUpdate>, Int, Int, DownloadSummary?) -> Unit)? = null
    private var renameCallback: ((DownloadUpdate?, DownloadUpdate?) -> Unit)? = null
    private var updateCallback: ((DownloadUpdate, Serializable?) -> Unit)? = null
    internal var connectionCallback: ((Boolean) -> Unit)? = null
    private var summaryCallback: ((DownloadSummary) -> Unit)? = null
    private var fileInfoCallback: ((FileInfo?) -> Unit)? = null

    /**
     * Guards destroyed together with the queue drain in ConnectionListener.
     */
    internal val lock = Any()
    internal var destroyed = false
    /**
     * Holds commands in arrival order until the service connects. It is created without a
     * capacity, so put does not wait for space.
     */
    internal val commandQueue = LinkedBlockingQueue<DownloadCommand>()
    /**
     * This is null until the first bind and again after disconnect or destroy; bindManager creates
     * a new one whenever it is null.
     */
    internal var downloadManager: DownloadServiceConnection? = null


    override fun setDownloadListener(callback: ((Boolean) -> Unit)) {
        this.connectionCallback = callback
        // Reports the current state at once, or false when there is no connection, so a listener
        // set after binding still learns it.
        callback.invoke(downloadManager?.bound ?: false)
    }

    override fun connect() {
        bindManager()
    }

    override fun execute(command: DownloadCommand) {
        // Commands that arrive after destroy are dropped without notice.
        if (destroyed) return
        // Covers both a missing connection and one not yet bound: the command waits in the queue
        // and a bind is requested.
        if (downloadManager?.bound != true) {
            try {
                commandQueue.put(command)
            } catch (e: InterruptedException) {
                Timber.d(e)
            }
            bindManager()
        } else {
            if (downloadManager?.bound == false) {
                try {
                    commandQueue.put(command)
                } catch (e: InterruptedException) {
                    Timber.d(e)
                }
                bindManager()
            } else {
                downloadManager?.let { command.run(it) }
            }
        }
    }

    /**
     * Stores the handler for message 27, which receives the first two entries of the service's
     * list.
     */
    override fun setUpdateCallback(onDownloadRenamed: (DownloadUpdate?, DownloadUpdate?) -> Unit) {
        this.renameCallback = onDownloadRenamed
    }

    override fun destroy() {
        // The flag is set under lock, so a concurrent queue drain either completes first or skips
        // entirely.
        synchronized(lock) { destroyed = true }
        downloadManager?.let {
            it.unbind()
            // Also removes the connection from the shared connections registry, then clears its
            // handler, service and context references.
            DownloadServiceConnection.connections.remove(it)
            it.handler?.callback = null
            it.bound = false
            it.service = null
            it.handler = null
            it.listener = null
            it.context = null
        }
        updateCallback = null
        pageCallback = null
        connectionCallback = null
        fileInfoCallback = null
        downloadManager = null
    }

    override fun disconnect() {
        // Unlike destroy, this keeps the callbacks and the destroyed flag, so a later execute or
        // connect builds a fresh connection.
        downloadManager?.unbind()
        downloadManager = null
    }

    override fun setStatusListener(onFileInfoListener: (FileInfo?) -> Unit) {
        fileInfoCallback = onFileInfoListener
    }

    override fun setFetchListener(callback: ((List<DownloadUpdate>, Int, Int, DownloadSummary?) -> Unit)) {
        pageCallback = callback
    }

    override fun setUpdateObserver(onDownloadUpdate: ((DownloadUpdate, Serializable?) -> Unit)) {
        updateCallback = onDownloadUpdate
    }

    override fun setSummaryCallback(callback: ((DownloadSummary) -> Unit)?) {
        summaryCallback = callback
    }

    private fun bindManager() {
        // The connection is created only once; later calls just rebind the existing one.
        if (null == downloadManager) {
            val listener = object : IncomingMessageListener {
                // Returns true after handling codes 4, -1, 27 and 26; codes 30 and 28 and any
                // unknown code return false.
                override fun onMessage(what: Int, data: Bundle?): Boolean {
                    when (what) {
                        30 -> {
                            connectionCallback?.invoke(false)
                            return false
                        }
                        28 -> {
                            summaryCallback?.let { callback ->
                                val summary =
                                    if (data != null) data.getSerializable("download_summary") else null
                                // A missing Bundle, a missing entry or a value of the wrong type
                                // all yield DownloadSummary(0).
                                callback(summary as? DownloadSummary ?: DownloadSummary(0))
                            }
                            return false
                        }
                        4 -> {
                            val page: ArrayList<DownloadUpdate>?
                            val currentPage: Int
                            val totalElements: Int
                            var summary: DownloadSummary? = null
                            // Without a Bundle the page callback still fires, with an empty list,
                            // page index 0, total 0 and no summary.
                            if (data == null) {
                                currentPage = 0
                                totalElements = 0
                                page = null
                            } else {
                                // The class loader is set before reading parcelables so the Bundle
                                // can instantiate DownloadUpdate.
                                data.classLoader = DownloadUpdate::class.java.classLoader
                                page = data.getParcelableArrayList("download_list")
                                currentPage = data.getInt("download_list_page_index")
                                totalElements = data.getInt("download_list_total")
                                val serializedSummary = data.getSerializable("download_summary")
                                summary = if (serializedSummary != null && serializedSummary is DownloadSummary) serializedSummary else null
                            }
                            pageCallback?.invoke(
                                page ?: ArrayList(),
                                currentPage,
                                totalElements,
                                summary
                            )
                        }
                        -1 -> {
                            if (data != null) {
                                data.classLoader = DownloadUpdate::class.java.classLoader
                                val downloadUpdate =
                                    data.getParcelable<DownloadUpdate>("download_item")
                                // Without a download item nothing is reported, even when extras
                                // are present.
                                if (downloadUpdate != null) {
                                    val extras = data.getSerializable("download_extras")
                                    updateCallback?.invoke(downloadUpdate, extras)
                                }
                            }
                        }
                        27 -> {

                            if (data != null) {
                                data.classLoader = DownloadUpdate::class.java.classLoader
                                val updates = data.getParcelableArrayList<DownloadUpdate>("download_list")
                                if (updates != null) {
                                    // Passes the first and second entries, with null where the
                                    // list is shorter, so a one-element list gives (item, null).
                                    renameCallback?.invoke(updates.getOrNull(0), updates.getOrNull(1))
                                }
                            }
                        }
                        26 -> {
                            // The file-info callback is always called, and receives null when
                            // there is no Bundle or no entry.
                            if (data != null) {
                                data.classLoader = FileInfo::class.java.classLoader
                                val fileInfo = data.getSerializable("download_file_info") as FileInfo?
                                fileInfoCallback?.invoke(fileInfo)
                            } else {
                                fileInfoCallback?.invoke(null)
                            }
                        }
                        else -> return false
                    }
                    return true
                }
            }
            // The listener reads this client's callback fields on each message, so callbacks set
            // after binding are still used.
            downloadManager = DownloadServiceConnection(context, listener)
        }
        // Binds with a fresh ConnectionListener on every call, even when a connection already
        // exists.
        downloadManager?.bind(ConnectionListener(this))
    }
}
