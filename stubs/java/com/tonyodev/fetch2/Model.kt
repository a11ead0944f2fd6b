// Stand-in for Fetch2 (com.tonyodev.fetch2), which is not served here: the request, download,
// status, error, priority, network type and extras types, with only the members the app uses.
package com.tonyodev.fetch2

import android.net.Uri
import com.tonyodev.fetch2core.DownloadBlock
import java.io.Serializable

enum class Status(val value: Int) {
    NONE(0), QUEUED(1), DOWNLOADING(2), PAUSED(3), COMPLETED(4), CANCELLED(5), FAILED(6),
    REMOVED(7), DELETED(8), ADDED(9)
}

enum class Error(val value: Int) {
    UNKNOWN(-1), NONE(0), FILE_NOT_CREATED(1), CONNECTION_TIMED_OUT(2), UNKNOWN_HOST(3),
    HTTP_NOT_FOUND(4), WRITE_PERMISSION_DENIED(5), NO_STORAGE_SPACE(6), NO_NETWORK_CONNECTION(7),
    EMPTY_RESPONSE_FROM_SERVER(8), REQUEST_ALREADY_EXIST(9), DOWNLOAD_NOT_FOUND(10),
    FETCH_INSTANCE_IS_CLOSED(11), REQUEST_NOT_SUCCESSFUL(12), UNKNOWN_IO_ERROR(13),
    FAILED_TO_RENAME_FILE(14), FILE_ALLOCATION_FAILED(15), FAILED_TO_ADD_COMPLETED_DOWNLOAD(16);

    /** The exception behind the error, when there was one. */
    @Transient
    var throwable: Throwable? = null
}

enum class Priority(val value: Int) { LOW(-1), NORMAL(0), HIGH(1) }

enum class NetworkType(val value: Int) { GLOBAL_OFF(-1), ALL(0), WIFI_ONLY(1), UNMETERED(2) }

/** Read-only string map carried by a request and its download. */
open class Extras(protected val data: MutableMap<String, String> = HashMap()) : Serializable {

    fun getString(key: String, defaultValue: String): String = data[key] ?: defaultValue

    fun getInt(key: String, defaultValue: Int): Int = data[key]?.toIntOrNull() ?: defaultValue

    fun getLong(key: String, defaultValue: Long): Long = data[key]?.toLongOrNull() ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = data[key]?.toBoolean() ?: defaultValue

    val map: Map<String, String> get() = HashMap(data)

    fun isEmpty(): Boolean = data.isEmpty()

    fun toMutableExtras(): MutableExtras = MutableExtras(HashMap(data))
}

class MutableExtras(data: MutableMap<String, String> = HashMap()) : Extras(data) {
    fun putString(key: String, value: String) { data[key] = value }
    fun putInt(key: String, value: Int) { data[key] = value.toString() }
    fun putLong(key: String, value: Long) { data[key] = value.toString() }
    fun putBoolean(key: String, value: Boolean) { data[key] = value.toString() }
}

/** A file to download: the url and the file (a path or a content:// uri) it is written to. */
open class Request(val url: String, val file: String) : Serializable {

    constructor(url: String, fileUri: Uri) : this(url, fileUri.toString())

    /** Same url and file give the same id, as in Fetch. */
    val id: Int = (url.hashCode() * 31) + file.hashCode()
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    val headers: MutableMap<String, String> = HashMap()
    var tag: String? = null
    var groupId: Int = 0
    var identifier: Long = 0L
    var enqueueAction: EnqueueAction = EnqueueAction.UPDATE_ACCORDINGLY
    var downloadOnEnqueue: Boolean = true
    var autoRetryMaxAttempts: Int = 0
    var extras: Extras = Extras()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}

/** State of one download as Fetch reports it. */
interface Download : Serializable {
    val id: Int
    val namespace: String
    val url: String
    val file: String
    val fileUri: Uri
    val group: Int
    val priority: Priority
    val headers: Map<String, String>
    val downloaded: Long
    val total: Long
    val status: Status
    val error: Error
    val networkType: NetworkType
    /** Percent done, -1 when the size is not known. */
    val progress: Int
    val created: Long
    val request: Request
    val tag: String?
    val identifier: Long
    val extras: Extras
    val etaInMilliSeconds: Long
    val downloadedBytesPerSecond: Long
    val autoRetryMaxAttempts: Int
    val autoRetryAttempts: Int
}

/** Download events, delivered on the main thread. */
interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onWaitingNetwork(download: Download)
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
}

/** FetchListener whose events do nothing unless overridden. */
abstract class AbstractFetchListener : FetchListener {
    override fun onAdded(download: Download) {}
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {}
    override fun onWaitingNetwork(download: Download) {}
    override fun onCompleted(download: Download) {}
    override fun onError(download: Download, error: Error, throwable: Throwable?) {}
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {}
    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {}
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {}
    override fun onPaused(download: Download) {}
    override fun onResumed(download: Download) {}
    override fun onCancelled(download: Download) {}
    override fun onRemoved(download: Download) {}
    override fun onDeleted(download: Download) {}
}
