// Stand-in for Fetch2 (com.tonyodev.fetch2), which is not served here: the Fetch download engine
// and its configuration, with only the members the app uses. Downloads really run: each request
// is fetched over OkHttp (through the configured Downloader) and written through the configured
// StorageResolver into its file or content:// / file:// uri, with
// pause, resume (HTTP Range), cancel, remove, delete, retry, a concurrency limit and automatic
// retries; the download list is kept in a file of the app's files folder per namespace; events go
// to the listeners on the main thread. The network type of a request is not checked.
package com.tonyodev.fetch2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.DefaultStorageResolver
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.StorageResolver
import com.tonyodev.fetch2core.isUriPath
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class FetchConfiguration private constructor(
    val appContext: Context,
    val namespace: String,
    val httpDownloader: Downloader,
    val concurrentLimit: Int,
    val storageResolver: StorageResolver,
    val retryOnNetworkGain: Boolean,
    val maxAutoRetryAttempts: Int
) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext ?: context
        private var namespace = "LibGlobalFetchLib"
        /**
         * The default downloader here is the OkHttp one, whereas Fetch defaults to its
         * HttpUrlConnection-based downloader unless another is set.
         */
        private var httpDownloader: Downloader = OkHttpDownloader()
        private var concurrentLimit = 1
        private var storageResolver: StorageResolver = DefaultStorageResolver(appContext, appContext.cacheDir.absolutePath)
        private var retryOnNetworkGain = false
        private var maxAutoRetryAttempts = 0

        fun setNamespace(namespace: String?) = apply { if (!namespace.isNullOrEmpty()) this.namespace = namespace }
        fun setHttpDownloader(downloader: Downloader) = apply { httpDownloader = downloader }
        /**
         * A negative limit is clamped to 0 here, so startQueued finds no free slot and no download
         * ever starts; Fetch instead throws when the concurrent limit is below zero.
         */
        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = maxOf(0, limit) }
        fun setStorageResolver(resolver: StorageResolver) = apply { storageResolver = resolver }
        /**
         * The flag is only stored: FetchImpl never reads it, so nothing is queued again when the
         * network comes back, unlike Fetch, which with this on retries downloads that failed on a
         * lost network once the network returns.
         */
        fun enableRetryOnNetworkGain(enabled: Boolean) = apply { retryOnNetworkGain = enabled }
        fun setAutoRetryMaxAttempts(attempts: Int) = apply { maxAutoRetryAttempts = maxOf(0, attempts) }
        fun build() = FetchConfiguration(
            appContext, namespace, httpDownloader, concurrentLimit, storageResolver,
            retryOnNetworkGain, maxAutoRetryAttempts
        )
    }
}

interface Fetch {
    val isClosed: Boolean
    val namespace: String

    fun addListener(listener: FetchListener): Fetch
    fun removeListener(listener: FetchListener): Fetch
    fun enqueue(request: Request, func: Func<Request>? = null, func2: Func<Error>? = null): Fetch
    fun pause(id: Int): Fetch
    fun resume(id: Int): Fetch
    fun cancel(id: Int): Fetch
    fun remove(id: Int): Fetch
    fun delete(id: Int): Fetch
    fun retry(id: Int, func: Func<Download>? = null, func2: Func<Error>? = null): Fetch
    fun replaceExtras(id: Int, extras: Extras, func: Func<Download>? = null, func2: Func<Error>? = null): Fetch
    fun remove(ids: List<Int>, func: Func<List<Download>>? = null, func2: Func<Error>? = null): Fetch
    fun delete(ids: List<Int>, func: Func<List<Download>>? = null, func2: Func<Error>? = null): Fetch
    fun getDownloads(func: Func<List<Download>>): Fetch
    fun setDownloadConcurrentLimit(downloadConcurrentLimit: Int): Fetch
    fun renameCompletedDownloadFile(id: Int, newFileName: String, func: Func<Download>? = null, func2: Func<Error>? = null): Fetch
    fun getServerResponse(url: String, headers: Map<String, String>?, func: Func<Downloader.Response>, func2: Func<Error>?)
    fun close()

    companion object Impl {
        @Volatile
        private var defaultConfiguration: FetchConfiguration? = null

        @JvmStatic
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch = FetchImpl(fetchConfiguration)

        // The configuration is kept but nothing in this stub reads it, as it has no
        // getDefaultInstance, unlike Fetch, which builds its default instance from this
        // configuration.
        @JvmStatic
        fun setDefaultInstanceConfiguration(fetchConfiguration: FetchConfiguration) {
            synchronized(this) { defaultConfiguration = fetchConfiguration }
        }
    }
}

/** One download, as kept and reported by [FetchImpl]. */
internal class DownloadInfo(override val request: Request, override val namespace: String) : Download {
    override val id: Int get() = request.id
    override val url: String get() = request.url
    override var file: String = request.file
    override val fileUri: Uri
        get() = if (file.startsWith("content://") || file.startsWith("file://")) Uri.parse(file) else Uri.fromFile(File(file))
    override val group: Int get() = request.groupId
    override val priority: Priority get() = request.priority
    override val headers: Map<String, String> get() = request.headers
    override var downloaded: Long = 0L
    override var total: Long = -1L
    override var status: Status = Status.NONE
    override var error: Error = Error.NONE
    override val networkType: NetworkType get() = request.networkType
    override val progress: Int
        get() = if (total > 0) ((downloaded * 100) / total).toInt().coerceIn(0, 100) else if (status == Status.COMPLETED) 100 else -1
    /** Set when the download is enqueued; copies and the stored list keep it. */
    override var created: Long = System.currentTimeMillis()
    override val tag: String? get() = request.tag
    override val identifier: Long get() = request.identifier
    override val extras: Extras get() = request.extras
    override var etaInMilliSeconds: Long = -1L
    override var downloadedBytesPerSecond: Long = 0L
    override var autoRetryMaxAttempts: Int = request.autoRetryMaxAttempts
    override var autoRetryAttempts: Int = 0

    fun copy(): DownloadInfo = DownloadInfo(request, namespace).also {
        it.file = file; it.downloaded = downloaded; it.total = total; it.status = status; it.error = error
        it.etaInMilliSeconds = etaInMilliSeconds; it.downloadedBytesPerSecond = downloadedBytesPerSecond
        it.autoRetryMaxAttempts = autoRetryMaxAttempts; it.autoRetryAttempts = autoRetryAttempts
        it.created = created
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}

internal class FetchImpl(private val config: FetchConfiguration) : Fetch {

    override val namespace: String get() = config.namespace
    @Volatile
    override var isClosed: Boolean = false
        private set

    private val lock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<FetchListener>()
    private val downloads = LinkedHashMap<Int, DownloadInfo>()
    /** Download id to the status its running worker must stop with. */
    private val stopRequests = HashMap<Int, Status>()
    private val running = HashSet<Int>()
    private var concurrentLimit = config.concurrentLimit
    /**
     * The records are kept by Java serialization of the whole list into one file per namespace
     * (for the default namespace, fetch_LibGlobalFetchLib.dat). The file is rewritten on every
     * save, and an unreadable file gives an empty list. Fetch keeps its records in a Room (SQLite)
     * database instead.
     */
    private val store = File(config.appContext.filesDir, "fetch_${config.namespace}.dat")

    init {
        load()
        synchronized(lock) {
            // a download that was running when the process ended is queued again
            for (d in downloads.values) if (d.status == Status.DOWNLOADING) d.status = Status.QUEUED
        }
        startQueued()
    }

    private fun checkOpen() {
        if (isClosed) throw IllegalStateException("Fetch instance ${config.namespace} is closed")
    }

    @Suppress("UNCHECKED_CAST")
    private fun load() {
        if (!store.exists()) return
        try {
            ObjectInputStream(store.inputStream().buffered()).use { input ->
                for (d in input.readObject() as List<DownloadInfo>) downloads[d.id] = d
            }
        } catch (e: Exception) {
            // an unreadable list starts empty
        }
    }

    private fun save() {
        val list = synchronized(lock) { downloads.values.map { it.copy() } }
        try {
            store.parentFile?.mkdirs()
            ObjectOutputStream(FileOutputStream(store).buffered()).use { it.writeObject(ArrayList(list)) }
        } catch (e: IOException) {
            // the list is kept in memory all the same
        }
    }

    private fun post(event: (FetchListener) -> Unit) {
        val targets = synchronized(lock) { listeners.toList() }
        mainHandler.post { for (l in targets) event(l) }
    }

    override fun addListener(listener: FetchListener): Fetch = apply { synchronized(lock) { listeners.add(listener) } }

    override fun removeListener(listener: FetchListener): Fetch = apply { synchronized(lock) { listeners.remove(listener) } }

    override fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch {
        checkOpen()
        val info: DownloadInfo
        synchronized(lock) {
            val existing = downloads[request.id]
            if (existing != null && request.enqueueAction == EnqueueAction.DO_NOT_ENQUEUE_IF_EXISTING) {
                mainHandler.post { func2?.call(Error.REQUEST_ALREADY_EXIST) }
                return this
            }
            // Every action other than DO_NOT_ENQUEUE_IF_EXISTING replaces the old record with a
            // fresh one for the same file and stops its worker, whereas Fetch's
            // INCREMENT_FILE_NAME enqueues the request under a new file name.
            if (existing != null && existing.id in running) stopRequests[existing.id] = Status.REMOVED
            info = DownloadInfo(request, config.namespace)
            info.autoRetryMaxAttempts = maxOf(request.autoRetryMaxAttempts, config.maxAutoRetryAttempts)
            info.status = if (request.downloadOnEnqueue) Status.QUEUED else Status.ADDED
            downloads[info.id] = info
        }
        save()
        val snapshot = info.copy()
        post { it.onAdded(snapshot) }
        if (snapshot.status == Status.QUEUED) post { it.onQueued(snapshot, false) }
        mainHandler.post { func?.call(request) }
        startQueued()
        return this
    }

    /** Changes the status of a download; a running one is stopped by its worker. */
    private fun control(id: Int, target: Status, allowed: (Status) -> Boolean) {
        checkOpen()
        val snapshot: DownloadInfo
        synchronized(lock) {
            val info = downloads[id] ?: return
            if (!allowed(info.status)) return
            if (id in running && target != Status.QUEUED) {
                stopRequests[id] = target
                return
            }
            snapshot = finish(info, target)
        }
        report(snapshot)
        startQueued()
    }

    /** Applies a final or waiting status under the lock and returns what to report. */
    private fun finish(info: DownloadInfo, target: Status): DownloadInfo {
        when (target) {
            Status.REMOVED -> downloads.remove(info.id)
            Status.DELETED -> {
                downloads.remove(info.id)
                deleteFile(info)
            }
            Status.CANCELLED, Status.QUEUED -> {
                if (target == Status.QUEUED) info.error = Error.NONE
                if (target == Status.CANCELLED) deleteFile(info)
            }
            else -> {}
        }
        info.status = target
        return info.copy()
    }

    private fun deleteFile(info: DownloadInfo) {
        try {
            config.storageResolver.deleteFile(info.file)
        } catch (e: Exception) {
            // the file may be gone already
        }
    }

    private fun report(d: DownloadInfo) {
        save()
        when (d.status) {
            Status.PAUSED -> post { it.onPaused(d) }
            Status.CANCELLED -> post { it.onCancelled(d) }
            Status.REMOVED -> post { it.onRemoved(d) }
            Status.DELETED -> post { it.onDeleted(d) }
            Status.QUEUED -> post { it.onQueued(d, false) }
            Status.COMPLETED -> post { it.onCompleted(d) }
            Status.FAILED -> post { it.onError(d, d.error, d.error.throwable) }
            else -> {}
        }
    }

    override fun pause(id: Int): Fetch = apply {
        control(id, Status.PAUSED) { it == Status.QUEUED || it == Status.DOWNLOADING || it == Status.ADDED }
    }

    override fun resume(id: Int): Fetch = apply {
        val resumed = synchronized(lock) {
            val info = downloads[id]
            if (info != null && (info.status == Status.PAUSED || info.status == Status.ADDED)) {
                info.status = Status.QUEUED
                info.copy()
            } else null
        }
        if (resumed != null) {
            save()
            post { it.onResumed(resumed) }
            post { it.onQueued(resumed, false) }
            startQueued()
        }
    }

    override fun cancel(id: Int): Fetch = apply {
        control(id, Status.CANCELLED) { it != Status.COMPLETED && it != Status.CANCELLED }
    }

    override fun remove(id: Int): Fetch = apply { control(id, Status.REMOVED) { true } }

    override fun delete(id: Int): Fetch = apply { control(id, Status.DELETED) { true } }

    override fun retry(id: Int, func: Func<Download>?, func2: Func<Error>?): Fetch = apply {
        val status = synchronized(lock) { downloads[id]?.status }
        if (status == null) {
            mainHandler.post { func2?.call(Error.DOWNLOAD_NOT_FOUND) }
            return this
        }
        // Only a failed or cancelled download is retried; any other answers an error (a bulk
        // retry leaves completed, running and paused ones as they are).
        if (status != Status.FAILED && status != Status.CANCELLED) {
            mainHandler.post { func2?.call(Error.REQUEST_NOT_SUCCESSFUL) }
            return this
        }
        control(id, Status.QUEUED) { it == Status.FAILED || it == Status.CANCELLED }
        val d = synchronized(lock) { downloads[id]?.copy() }
        mainHandler.post { if (d != null) func?.call(d) else func2?.call(Error.DOWNLOAD_NOT_FOUND) }
    }

    override fun replaceExtras(id: Int, extras: Extras, func: Func<Download>?, func2: Func<Error>?): Fetch = apply {
        checkOpen()
        val d = synchronized(lock) {
            downloads[id]?.let {
                it.request.extras = extras
                it.copy()
            }
        }
        if (d != null) {
            save()
            mainHandler.post { func?.call(d) }
        } else {
            mainHandler.post { func2?.call(Error.DOWNLOAD_NOT_FOUND) }
        }
    }

    override fun remove(ids: List<Int>, func: Func<List<Download>>?, func2: Func<Error>?): Fetch = apply {
        val found = synchronized(lock) { ids.mapNotNull { downloads[it]?.copy() } }
        for (id in ids) remove(id)
        mainHandler.post { func?.call(found) }
    }

    override fun delete(ids: List<Int>, func: Func<List<Download>>?, func2: Func<Error>?): Fetch = apply {
        val found = synchronized(lock) { ids.mapNotNull { downloads[it]?.copy() } }
        for (id in ids) delete(id)
        mainHandler.post { func?.call(found) }
    }

    override fun getDownloads(func: Func<List<Download>>): Fetch = apply {
        checkOpen()
        // read when the answer is delivered, so it is never older than the events delivered before it
        mainHandler.post { func.call(synchronized(lock) { downloads.values.map { it.copy() } }) }
    }

    override fun setDownloadConcurrentLimit(downloadConcurrentLimit: Int): Fetch = apply {
        synchronized(lock) { concurrentLimit = maxOf(0, downloadConcurrentLimit) }
        startQueued()
    }

    override fun renameCompletedDownloadFile(id: Int, newFileName: String, func: Func<Download>?, func2: Func<Error>?): Fetch = apply {
        checkOpen()
        val result: DownloadInfo? = synchronized(lock) {
            val info = downloads[id]
            if (info == null || info.status != Status.COMPLETED || info.file.startsWith("content://")) {
                null
            } else {
                // The file may be kept as a file:// uri; it is renamed on disk and kept in its form.
                val isFileUri = info.file.startsWith("file://")
                val old = if (isFileUri) File(Uri.parse(info.file).path ?: info.file) else File(info.file)
                val target = File(old.parentFile, File(newFileName).name)
                if (config.storageResolver.renameFile(old.absolutePath, target.absolutePath)) {
                    info.file = if (isFileUri) Uri.fromFile(target).toString() else target.absolutePath
                    info.copy()
                } else null
            }
        }
        if (result != null) {
            save()
            mainHandler.post { func?.call(result) }
        } else {
            mainHandler.post { func2?.call(Error.FAILED_TO_RENAME_FILE) }
        }
    }

    override fun getServerResponse(url: String, headers: Map<String, String>?, func: Func<Downloader.Response>, func2: Func<Error>?) {
        Thread {
            try {
                val response = config.httpDownloader.execute(
                    Downloader.ServerRequest(url.hashCode(), url, headers ?: emptyMap(), "", "HEAD"), 0L
                )
                if (response != null && response.isSuccessful) {
                    config.httpDownloader.disconnect(response)
                    mainHandler.post { func.call(response) }
                } else {
                    mainHandler.post { func2?.call(Error.REQUEST_NOT_SUCCESSFUL) }
                }
            } catch (e: Exception) {
                val error = errorOf(e)
                mainHandler.post { func2?.call(error) }
            }
        }.start()
    }

    override fun close() {
        synchronized(lock) {
            if (isClosed) return
            isClosed = true
            for (id in running) stopRequests[id] = Status.QUEUED
            listeners.clear()
        }
        save()
    }

    /** Starts queued downloads, highest priority first, while fewer than the limit run. */
    private fun startQueued() {
        val toStart = ArrayList<DownloadInfo>()
        synchronized(lock) {
            if (isClosed) return
            val free = concurrentLimit - running.size
            if (free <= 0) return
            downloads.values.filter { it.status == Status.QUEUED && it.id !in running }
                .sortedWith(compareByDescending<DownloadInfo> { it.priority.value }.thenBy { it.created })
                .take(free)
                .forEach {
                    running.add(it.id)
                    it.status = Status.DOWNLOADING
                    toStart.add(it)
                }
        }
        for (info in toStart) Thread({ run(info) }, "fetch-${info.id}").start()
    }

    private fun errorOf(e: Throwable): Error {
        val error = when (e) {
            is UnknownHostException -> Error.UNKNOWN_HOST
            is SocketTimeoutException -> Error.CONNECTION_TIMED_OUT
            is SecurityException -> Error.WRITE_PERMISSION_DENIED
            is IOException -> Error.UNKNOWN_IO_ERROR
            else -> Error.UNKNOWN
        }
        error.throwable = e
        return error
    }

    /** The worker of one download. */
    private fun run(info: DownloadInfo) {
        var response: Downloader.Response? = null
        var stopWith: Status? = null
        try {
            // a plain path (or a file:// uri) is a local file whose length tells where to resume
            val isUri = isUriPath(info.file)
            if (!isUri) info.file = config.storageResolver.createFile(info.file, false)
            val uri = Uri.parse(info.file)
            val localPath: String? = if (!isUri) info.file else if (uri.scheme == "file") uri.path else null
            if (isUri && localPath != null) {
                File(localPath).parentFile?.mkdirs()
                File(localPath).createNewFile()
            }
            val existing = if (localPath != null) File(localPath).length() else 0L
            response = config.httpDownloader.execute(
                Downloader.ServerRequest(info.id, info.url, info.headers, info.file), existing
            )
            if (response == null || !response.isSuccessful || response.byteStream == null) {
                val error = if (response?.code == 404) Error.HTTP_NOT_FOUND else Error.REQUEST_NOT_SUCCESSFUL
                error.throwable = IOException("HTTP ${response?.code}: ${response?.errorResponse}")
                fail(info, error)
                return
            }
            val append = existing > 0 && response.code == 206
            info.downloaded = if (append) existing else 0L
            info.total = if (response.contentLength >= 0) info.downloaded + response.contentLength else -1L
            val started = info.copy()
            post { it.onStarted(started, emptyList(), 1) }
            if (!append && localPath != null) RandomAccessFile(localPath, "rw").use { it.setLength(0) }
            // the bytes go through the configured storage resolver, which may write through SAF
            val out = config.storageResolver.getRequestOutputResourceWrapper(
                Downloader.ServerRequest(info.id, info.url, info.headers, info.file)
            )
            out.setWriteOffset(if (append) existing else 0L)
            out.use { output ->
                val input = response.byteStream!!
                val buffer = ByteArray(8192)
                var lastReport = System.currentTimeMillis()
                var bytesSinceReport = 0L
                while (true) {
                    stopWith = synchronized(lock) { stopRequests.remove(info.id) }
                    if (stopWith != null) break
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    info.downloaded += n
                    bytesSinceReport += n
                    val now = System.currentTimeMillis()
                    // Progress goes out at a fixed interval of one second, with no setting for it,
                    // while Fetch takes the interval from setProgressReportingInterval on its
                    // configuration builder.
                    if (now - lastReport >= 1000) {
                        info.downloadedBytesPerSecond = bytesSinceReport * 1000 / (now - lastReport)
                        info.etaInMilliSeconds = if (info.total > 0 && info.downloadedBytesPerSecond > 0)
                            (info.total - info.downloaded) * 1000 / info.downloadedBytesPerSecond else -1L
                        lastReport = now
                        bytesSinceReport = 0
                        val progress = info.copy()
                        post { it.onProgress(progress, progress.etaInMilliSeconds, progress.downloadedBytesPerSecond) }
                    }
                }
                output.flush()
            }
            val snapshot = synchronized(lock) {
                running.remove(info.id)
                val stop = stopWith
                if (stop != null) {
                    finish(info, stop)
                } else {
                    if (info.total <= 0) info.total = info.downloaded
                    info.status = Status.COMPLETED
                    info.etaInMilliSeconds = 0
                    info.copy()
                }
            }
            // progress goes out once a second, so the final progress (all bytes) comes before the
            // completion, as in Fetch
            if (!isClosed && snapshot.status == Status.COMPLETED) post { it.onProgress(snapshot, 0L, snapshot.downloadedBytesPerSecond) }
            if (!isClosed) report(snapshot) else save()
        } catch (e: Exception) {
            fail(info, errorOf(e))
        } finally {
            // every way out above has left the running set already; removing the id here again
            // could drop a new worker of the same download, started once this one had finished
            response?.let { config.httpDownloader.disconnect(it) }
            startQueued()
        }
    }

    /** Retries while attempts are left, else marks the download failed. */
    private fun fail(info: DownloadInfo, error: Error) {
        val snapshot = synchronized(lock) {
            running.remove(info.id)
            stopRequests.remove(info.id)
            if (isClosed) return
            info.error = error
            if (info.autoRetryAttempts < info.autoRetryMaxAttempts) {
                info.autoRetryAttempts++
                info.status = Status.QUEUED
            } else {
                info.status = Status.FAILED
            }
            info.copy()
        }
        report(snapshot)
    }
}
