/*
 * Coordinates two download engines, a Fetch instance for ordinary files and an HLS downloader for
 * m3u8 playlists, behind the RetryScheduler operations. Both engines report events to
 * FetchDownloadListener and HlsListener, which update the DownloadUpdate entries held in
 * downloadQueue and call dispatchStatus to pass each change to the registered ServiceListeners.
 * onCreate must run first, since it sets the lateinit context and OkHttp client; the engines are
 * then created lazily by getFetch and getHlsDownloader. Most commands check isActive first, and
 * listing goes through fetchFiltered, which merges the HLS and Fetch results.
 */
package com.code.app.downloader.manager

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import com.code.app.downloader.hls.DownloadManager2 as HlsDownloadManager
import com.code.app.downloader.hls.removeDownloads
import com.code.app.downloader.manager.DownloadService.ServiceBinder
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error as FetchError
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import app.downloader.client.guessFileName
import util.MediaScanListener
import java.io.File
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import timber.log.Timber
import com.tonyodev.fetch2core.isUriPath

class TotalDownloadManager : RetryScheduler {

    /**
     * Set by onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var okHttpClient: OkHttpClient
    /**
     * Created lazily by getFetch, which also replaces it once closed; release sets it back to
     * null.
     */
    internal var fetch: Fetch? = null
    private var hlsDownloader: HlsDownloadManager? = null
    /**
     * Chosen once by getFetch and kept for later instances; its path is the base given to
     * SafFileDataSourceFactory.
     */
    var tempFolder: File? = null

    /**
     * Runs onCreate's start-up work and the submission of new downloads on the IO dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Entries are looked up by id through findUpdate and updated in place by both listeners, and
     * finishWithStatus removes them; the thread-safe deque lets engine callbacks and coroutines
     * read it without extra locking.
     */
    val downloadQueue = LinkedBlockingDeque<DownloadUpdate>()
    /**
     * Guarded by synchronized(listeners) in addListener, removeListener, release and
     * dispatchStatus.
     */
    val listeners = ArrayList<DownloadService.ServiceListener>()
    val notifier = NotificationHelper()
    /**
     * Replaced by loadConfig whenever getFetch builds an instance and on refresh and reloadConfig.
     */
    var config = DownloadConfig()

    val fetchListener = FetchDownloadListener(this)
    val hlsListener = HlsListener(this)

    /* Resumes the downloads with the given ids */
    override fun resumeDownloads(ids: ArrayList<Int>) {
        // Each id goes through resume, which repeats the check and skips ids not in downloadQueue.
        if (!isActive()) return
        for (id in ids) {
            resume(id)
        }
    }

    /* Deletes every queued download */
    override fun deleteAll() {
        if (!isActive()) return
        deleteDownloads(
            downloadQueue.mapTo(ArrayList()) {
                it.downloadId
            }
        )
    }

    /* Resumes the download with the given id; a completed download only reports its status again */
    override fun resume(downloadId: Int) {
        if (!isActive()) return
        val download = findUpdate(downloadId)
        if (download != null) {
            // Completed downloads are not handed to the engines; listeners get COMPLETED again
            // instead.
            if (download.status == DownloadStatus.COMPLETED) {
                dispatchStatus(
                    DownloadStatus.COMPLETED, download
                )
                return
            }
            // The id goes to both engines without checking which one owns the download.
            getFetch().resume(download.downloadId)
            getHlsDownloader().resume(download.downloadId)
        }
    }

    /* Deletes the download with the given id and clears its notification */
    override fun delete(downloadId: Int) {
        if (!isActive()) return
        val download = findUpdate(downloadId)
        if (download != null) {
            getFetch().delete(download.downloadId)
            getHlsDownloader().delete(download.downloadId)
            // Notifications use the download id as their id, as in CompletionCallback and
            // removeDownloads.
            NotificationManagerCompat.from(context).cancel(downloadId)
        }
    }

    /* Pauses every queued download */
    override fun pauseAll() {
        if (!isActive()) return
        for (download in downloadQueue) {
            pause(download.downloadId)
        }
    }

    /* Closes the Fetch instance and the HLS downloader and drops all listeners */
    fun release() {
        NotificationManagerCompat.from(context).cancel(3495)
        if (fetch != null) {
            getFetch().close()
        }
        if (hlsDownloader != null) {
            getHlsDownloader().release()
        }
        // Listeners are cleared under the same lock dispatchStatus copies them under, and nulling
        // both engines makes the next getFetch or getHlsDownloader build new ones.
        synchronized(listeners) { listeners.clear() }
        fetch = null
        hlsDownloader = null
    }

    /**
     * Goes through getFetch, which first builds a new instance when none exists or the current one
     * is closed, so this check also creates Fetch when needed.
     */
    fun isActive(): Boolean = !getFetch().isClosed

    /* Stops every queued download */
    override fun stopAll() {
        if (!isActive()) return
        for (download in downloadQueue) {
            getFetch().cancel(download.downloadId)
            // Fetch cancels by id, while an HLS task is looked up in the downloader's tasks and
            // cancelled on the task object; ids with no task are skipped there.
            val hlsDL = getHlsDownloader().tasks.firstOrNull {
                it.downloadId == download.downloadId
            }
            hlsDL?.cancel()
        }
    }

    /* Reloads the config, applies it and refreshes the download list */
    override fun refresh() {
        loadConfig()
        configureFetch()
        // RefreshDownloadsFunc receives the download list from Fetch; the call is skipped when
        // fetch is null.
        fetch?.getDownloads(RefreshDownloadsFunc(this))
        if (!config.showNotification) {
            NotificationManagerCompat.from(context).cancel(3495)
        }
    }

    /* Resumes every queued download */
    override fun resumeAll() {
        if (!isActive()) return
        for (download in downloadQueue) {
            resume(download.downloadId)
        }
    }

    /* Removes every queued download */
    override fun removeAll() {
        if (!isActive()) return
        val ids = downloadQueue.mapTo(ArrayList()) { it.downloadId }
        removeDownloads(ids)
    }

    /* Applies the concurrency limits to Fetch and the HLS downloader */
    fun configureFetch() {
        if (!isActive()) return
        // Fetch takes the configured limit, while the HLS downloader is fixed at 3 whatever the
        // config says, the same value getHlsDownloader sets.
        getFetch().setDownloadConcurrentLimit(config.maxConcurrentDownloads)
        getHlsDownloader().apply {
            maxConcurrentDownloads = 3
            // processQueue runs after the limit is set, so waiting HLS tasks are processed under
            // it.
            processQueue()
        }
    }

    /* Pauses the downloads with the given ids */
    override fun pauseDownloads(downloads: ArrayList<Int>) {
        if (!isActive()) return
        val iterator = downloads.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            pause(next)
        }
    }

    /* Adds a listener that is told about every status change */
    fun addListener(l: DownloadService.ServiceListener) {
        if (!isActive()) return
        synchronized(listeners) {
            // indexOf compares with equals, so a listener already registered is not added twice.
            if (listeners.indexOf(l) == -1) {
                listeners.add(l)
            }
        }
    }

    /* Removes the given listener */
    fun removeListener(l: DownloadService.ServiceListener) {
        synchronized(listeners) { listeners.remove(l) }
    }

    /* Removes the download with the given id and clears its notification */
    override fun remove(downloadId: Int) {
        if (!isActive()) return
        val download = findUpdate(downloadId)
        if (download != null) {
            getFetch().remove(download.downloadId)
            getHlsDownloader().remove(download.downloadId)
            NotificationManagerCompat.from(context).cancel(
                downloadId
            )
        }
    }

    /* Removes a specific list of downloads */
    override fun removeDownloads(downloadIds: ArrayList<Int>) {
        if (!isActive()) return
        getFetch().remove(downloadIds)
        getHlsDownloader().removeDownloads(downloadIds)
        downloadIds.forEach {
            NotificationManagerCompat.from(context).cancel(it)
        }
    }

    /* Deletes a specific list of downloads */
    override fun deleteDownloads(downloadIds: ArrayList<Int>) {
        if (!isActive()) return
        getHlsDownloader().deleteDownloads(downloadIds)
        getFetch().delete(downloadIds)
        downloadIds.forEach {
            NotificationManagerCompat.from(context).cancel(it)
        }
    }

    /* Retries the downloads with the given ids */
    override fun retryDownloads(downloadIds: ArrayList<Int>) {
        if (!isActive()) return
        // Each id goes through retry, which picks the engine per download.
        downloadIds.forEach {
            retry(it)
        }
    }

    /* Retries the download with the given id; HLS downloads are resumed by the HLS downloader */
    override fun retry(downloadId: Int) {
        if (!isActive()) return
        val download = findUpdate(downloadId)
        // mimeType may be null on the entry, so an empty string is passed and only the url and
        // file path extensions can match.
        if (download != null &&
            isHlsUrl(download.url, download.filePath, download.mimeType ?: "")
        ) {
            val onRetried = CompletionCallback(downloadId, this, download)
            // HLS downloads are retried by resuming them, and the callback then runs at once with
            // no error, which cancels the download's notification.
            getHlsDownloader().resume(downloadId)
            onRetried(null)
            return
        }
        // Every non-HLS download, and any id not in the queue, goes to Fetch; the callback gets
        // the entry, which is null when the id is not queued.
        getFetch().retry(downloadId,
            DownloadQueuedCallback(downloadId, this, download))
    }

    /**
     * Rereads download_config.json and applies the concurrency limits; unlike refresh it neither
     * reloads the download list nor touches the notification.
     */
    override fun reloadConfig() {
        loadConfig()
        configureFetch()
    }

    /* Looks up the server response for the given url */
    override fun getFileInfo(key: String, url: String, callback: ServiceBinder.FileInfoCallback) {
        // With empty file path and mime type only the url can match, e.g. a url ending in
        // index.m3u8 counts as HLS while one with no extension does not.
        if (isHlsUrl(url, "", "")) {
            getHlsDownloader().fetchInfo(url, FileInfoCallback(key, callback))
        } else {
            val responseHandler = FileInfoResultHandler(callback, url, this, key)
            // Both outcomes feed the same handler: success passes headers and content length with
            // no error, failure passes null headers, -1 and the Fetch error's throwable.
            getFetch().getServerResponse(
                url,
                null,
                object : Func<Downloader.Response> {
                    override fun call(result: Downloader.Response) {
                        responseHandler(result.responseHeaders, result.contentLength, null)
                    }
                },
                object : Func<FetchError> {
                    override fun call(result: FetchError) {
                        responseHandler(null, -1L, result.throwable)
                    }
                },
            )
        }
    }

    /**
     * Loads one page of downloads with the given order and filters
     */
    override fun queryDownloads(
        page: Int,
        pageSize: Int,
        sortOrder: SortOrder, filterByStatus: DownloadStatus,
        type: Int,
        listener: ServiceBinder.ListCallback,
    ) =
        fetchFiltered(
            false,
            page,
            pageSize,
            sortOrder,
            filterByStatus,
            type,
            listener
        )

    /**
     * Loads the first page of downloads and reports their summary
     */
    override fun observeSummary(listener: ServiceBinder.SummaryCallback) {
        // Uses page 1 with the defaults of fetchFiltered: 20 entries, newest created first, no
        // status or type filter.
        fetchFiltered(
            false, 1,
            callback = CompletionCheckCallback(listener, this),
        )
    }

    /**
     * Counts the given list, or the whole downloadQueue when null, into a DownloadSummary.
     * Downloaded bytes and totals are summed over all entries; STARTED, CONNECTING and DOWNLOADING
     * count as active, while PROCESSING, COMPLETED and other statuses count only toward the total.
     * E.g. entries QUEUED, DOWNLOADING and COMPLETED give a total of 3, one queued, one active,
     * none paused and no errors.
     */
    override fun summarize(downloads: List<DownloadUpdate>?): DownloadSummary {
        val list: Collection<DownloadUpdate> = downloads ?: downloadQueue
        val total = list.size
        var bytes = 0L
        var total2 = 0L
        var queued = 0
        var paused = 0
        var active = 0
        var errors = 0

        list.forEach {
            bytes += it.downloaded
            total2 += it.total
            when (it.status) {
                DownloadStatus.QUEUED -> queued++
                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> active++
                DownloadStatus.PAUSED -> paused++
                DownloadStatus.ERROR -> errors++
                else -> {}
            }
        }

        return DownloadSummary(
            total,
            queued,
            paused,
            active,
            errors,
            bytes,
            total2,
        )
    }

    /* Loads all downloads and reports the one with the given id */
    override fun getDownload(
        id: Int,
        observer: ServiceBinder.DownloadCallback,
    ) {
        // Page 0 with Int.MAX_VALUE entries loads every download, and DownloadByIdCallback gets
        // that full list along with the id.
        fetchFiltered(false, 0, Int.MAX_VALUE, callback = DownloadByIdCallback(observer, this, id))
    }

    /**
     * Renames the file of a completed download
     *  @param id       the download id
     *  @param filepath the new file path (including filename)
     * */
    override fun renameFile(id: Int, filepath: String, callback: ServiceBinder.RenameCallback) {
        if (!isActive()) return
        // An id not in the queue returns without calling the callback.
        val download = findUpdate(id) ?: return
        val path = download.filePath

        if (
            isHlsUrl(
                download.url, download.filePath, download.mimeType ?: ""
            )
        ) {
            val onComplete = RenameCallback(callback, download, this, id, filepath, path)
            // The HLS downloader gets the full new path; RenameCallback also keeps the old path.
            getHlsDownloader().renameFile(id, filepath, onComplete)
            return
        }
        // Fetch renames by file name only, e.g. /storage/Movies/clip.mp4 becomes clip.mp4; the
        // full path and the old path go to the success callback.
        val fileName = File(filepath).name
        getFetch().renameCompletedDownloadFile(
            id,
            fileName,
            RenameSuccessCallback(fileName, filepath, this, path, callback, download, id),
            RenameErrorCallback(id, this, download, filepath, callback)
        )
    }

    /* Pauses the download with the given id; a completed download only reports its status again */
    override fun pause(downloadId: Int) {
        if (!isActive()) return
        val download = findUpdate(downloadId) ?: return
        if (download.status != DownloadStatus.COMPLETED) {
            // Fetch is asked to pause every time; an HLS task with this id, if there is one, is
            // handled below.
            getFetch().pause(download.downloadId)
            val hls = getHlsDownloader()
            val task = hls.tasks.firstOrNull { it.downloadId == downloadId }
            if (task != null) {
                // Each registered HLS listener is told the task's current status again; active
                // tasks are cancelled instead, once per listener, and any other status such as
                // PAUSED or PROCESSING is reported as paused.
                for (listener in hls.listeners) {
                    when (task.status) {
                        // onCompleted gets null uri and path, which HlsListener treats as keeping
                        // the stored values.
                        DownloadStatus.COMPLETED -> listener.onCompleted(downloadId, null, null)
                        DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> task.cancel()
                        DownloadStatus.ERROR -> listener.onError(Exception("Unknown error"), downloadId)
                        DownloadStatus.ADDED -> listener.onAdded(downloadId)
                        DownloadStatus.QUEUED -> listener.onQueued(downloadId)
                        DownloadStatus.CANCELLED -> listener.onCancelled(downloadId)
                        DownloadStatus.DELETED -> listener.onDeleted(downloadId)
                        DownloadStatus.REMOVED -> listener.onRemoved(downloadId)
                        else -> listener.onPaused(downloadId)
                    }
                }
            }
            return
        }
        dispatchStatus(DownloadStatus.COMPLETED, download)
    }

    /* Retries every queued download */
    override fun retryAll() {
        if (!isActive()) return
        for (download in downloadQueue) {
            retry(download.downloadId)
        }
    }

    /* Adds downloads; without a file extension the server is asked for the file details first */
    override fun addDownloads(downloads: ArrayList<DownloadData>) {
        for (data in downloads) {
            val update = DownloadUpdate.fromDownloadData(data)
            update.isChanged = true
            // An empty or null url fails only that entry at once; the remaining entries are still
            // processed.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                update.error = Exception("Invalid url")
                dispatchStatus(DownloadStatus.ERROR, update)
                continue
            }
            // A null title counts as no extension; e.g. a title of video needs a server lookup
            // while video.mp4 does not, and DownloadResultHandler then handles the entry with the
            // response.
            if (File(data.title ?: "").extension.isEmpty()) {
                val responseHandler = DownloadResultHandler(this, update, data)
                getFetch().getServerResponse(
                    update.url,
                    data.headers,
                    object : Func<Downloader.Response> {
                        override fun call(result: Downloader.Response) {
                            responseHandler(result.responseHeaders, result.contentLength, null)
                        }
                    },
                    object : Func<FetchError> {
                        override fun call(result: FetchError) {
                            responseHandler(null, -1L, result.throwable)
                        }
                    },
                )
                continue
            }
            val title = update.title ?: ""
            val mimeType = update.mimeType ?: ""
            // Titles with an extension are submitted on the IO scope, with title and mime type
            // passed as empty strings when null.
            scope.launch { SubmitDownloadAction(this@TotalDownloadManager, data, title, update, mimeType).submit() }
        }
    }

    /**
     * Loads the HLS downloads first and then the Fetch downloads with the given order and filters
     *
     * @see [SortOrder]
     */
    fun fetchFiltered(
        showSummary: Boolean,
        page: Int,
        pageSize: Int = 20,
        sort: SortOrder = SortOrder.CREATED_DESC,
        filterByStatus: DownloadStatus = DownloadStatus.UNKNOWN,
        filterByType: Int = -1,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)? = null,
    ) {
        if (!isActive()) return
        // The Fetch query starts only inside the HLS callback, so DownloadListConsumer receives
        // the HLS list together with Fetch's results.
        getHlsDownloader().getDownloads { hlsDownloads ->
            try {
                // Checked again inside the callback, since the state can change between the
                // request and the answer.
                if (isActive()) {
                    getFetch().getDownloads(
                        DownloadListConsumer(
                            this, showSummary, sort, page, pageSize, callback, hlsDownloads, filterByStatus, filterByType
                        )
                    )
                }
            } catch (e: Throwable) {
                Timber.d(e)
                // On failure the callback still gets an answer: a snapshot of downloadQueue and
                // its summary.
                callback?.invoke(downloadQueue.toList(), summarize(null))
            }
        }
    }

    @Synchronized
    fun getHlsDownloader(): HlsDownloadManager {
        // @Synchronized keeps two threads from both initialising the downloader.
        if (this.hlsDownloader == null) {
            // The downloader comes from the shared instance and is set up with the context, a
            // limit of 3 and hlsListener before it is stored.
            val hlsDownloader = HlsDownloadManager.instance
            hlsDownloader.init(context)
            hlsDownloader.apply {
                maxConcurrentDownloads = 3
                processQueue()
                addListener(hlsListener)
            }
            this.hlsDownloader = hlsDownloader
        }

        return this.hlsDownloader!!
    }

    /**
     * Gets the Fetch instance, creating it from the config values when missing or closed
     */
    @Synchronized
    fun getFetch(): Fetch {
        // Rebuilds on first use and whenever the previous instance was closed; the config is
        // reread first so the new instance uses current values.
        if (fetch == null || fetch!!.isClosed) {
            loadConfig()

            if (tempFolder == null) {
                val innerDir = Environment.getExternalStorageDirectory().absolutePath
                val cacheDirs = context.externalCacheDirs
                // Prefer a cache dir outside the primary external storage
                tempFolder = cacheDirs.firstOrNull { it != null && !it.absolutePath.startsWith(innerDir) }
                    ?: cacheDirs.firstOrNull()
                    ?: context.cacheDir
            }

            val appContext = context.applicationContext
            // downloadFileParallel picks Fetch's parallel or sequential downloader over the OkHttp
            // client built in onCreate.
            val okHttpDownloader = OkHttpDownloader(
                okHttpClient,
                if (config.downloadFileParallel)
                    Downloader.FileDownloaderType.PARALLEL
                else Downloader.FileDownloaderType.SEQUENTIAL,
            )

            // Retries on network gain and up to 3 automatic attempts, the count
            // FetchDownloadListener.onError waits for before showing a failure notification; files
            // go through SafFileDataSourceFactory rooted at tempFolder.
            val fetchConfiguration = FetchConfiguration.Builder(appContext)
                .setNamespace("LibGlobalFetchLib")
                .setHttpDownloader(okHttpDownloader)
                .setDownloadConcurrentLimit(config.maxConcurrentDownloads)
                .setStorageResolver(SafFileDataSourceFactory(context, tempFolder!!.absolutePath))
                .enableRetryOnNetworkGain(true)
                .setAutoRetryMaxAttempts(3)
                .build()
            // Setting the default configuration as well means Fetch.Impl.getDefaultInstance
            // returns an instance with the same settings.
            Fetch.Impl.setDefaultInstanceConfiguration(fetchConfiguration)

            fetch = Fetch.Impl.getInstance(fetchConfiguration)

            // Each new instance gets fetchListener, so its events reach the queue.
            fetch!!.addListener(fetchListener)
        }

        return fetch!!
    }

    fun loadConfig() {
        // The config file lives in the app's internal files dir, and parsing is left to
        // DownloadConfigSync.
        val configFile = File(context.filesDir, "download_config.json")
        config = DownloadConfigSync.loadConfig(configFile)
    }

    /**
     * Must run before any other call, as it sets context and okHttpClient. The client keeps
     * cookies in a persistent cookie jar stored in shared preferences, sets the User-Agent on each
     * request through UserAgentInterceptor and checks host names with SslHostnameVerifier. Both
     * engines are then created on the IO scope and the full list is loaded once.
     */
    fun onCreate(context: Context) {
        this.context = context
        val cookieJar =
            PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))
        val newClient = OkHttpClient.Builder()
        newClient.cookieJar(cookieJar)
        val userAgentInterceptor = UserAgentInterceptor(context)
        newClient.interceptors().add(userAgentInterceptor)
        newClient.hostnameVerifier(SslHostnameVerifier(this@TotalDownloadManager))
        okHttpClient = newClient.build()
        scope.launch {
            getFetch()
            getHlsDownloader()
            fetchFiltered(false, 0, Int.MAX_VALUE, callback = DownloadListCallback { })
        }
    }

    /**
     * Linear search of downloadQueue returning the first entry with the id, or null when the
     * download is not queued; each listener handler starts here.
     */
    fun findUpdate(downloadId: Int): DownloadUpdate? {
        return downloadQueue.firstOrNull { it.downloadId == downloadId }
    }

    /* Sets the status and tells every listener about it */
    fun dispatchStatus(
        status: DownloadStatus,
        download: DownloadUpdate,
    ) {
        // When isActive is false the status is left unchanged. Listeners are copied under the lock
        // and called outside it, so a listener may add or remove listeners during onStatusChanged
        // without a ConcurrentModificationException.
        if (!isActive()) return
        download.status = status
        synchronized(listeners) { listeners.toList() }.forEach { it.onStatusChanged(download, null) }
    }

    /** Fetch took the request of a new download; its events now come through fetchListener. */
    inner class DownloadsEnqueuedSuccess(private val update: DownloadUpdate) : Func<Request> {
        override fun call(result: Request) {
            update.isDownloadFileExist = true
            Timber.d("Download enqueued %d %s", result.id, result.url)
        }
    }

    /** Fetch refused the request of a new download: it is reported as failed, with the reason. */
    inner class DownloadsEnqueuedError(private val update: DownloadUpdate) : Func<FetchError> {
        override fun call(result: FetchError) {
            // The Fetch error name goes into the message and its throwable becomes the cause.
            update.error = Exception("Could not enqueue download: ${result.name}", result.throwable)
            dispatchStatus(DownloadStatus.ERROR, update)
        }
    }

    companion object {

        /* Shows the progress notification, or stops the foreground service when nothing is pending */
        fun updateNotification(manager: TotalDownloadManager) {
            val queue = manager.downloadQueue
            try {
                // With an empty queue nothing happens, so the foreground state stays as it was.
                if (queue.isNotEmpty()) {
                    val updates = queue.toList()
                    // showSummary returns a nullable pair whose two parts are passed to
                    // showForeground.
                    val notification = manager.notifier.showSummary(
                        manager.context,
                        manager.config,
                        updates
                    )
                    // Stays in the foreground only while at least one entry is QUEUED or active
                    // and a notification was built.
                    val summary = manager.summarize(queue.toList())
                    // PROCESSING also counts as pending; e.g. a queue holding only PAUSED and
                    // COMPLETED entries is not pending, so the service leaves the foreground and
                    // stops.
                    val pending = summary.queue > 0 || summary.downloading > 0 ||
                        queue.any { it.status == DownloadStatus.PROCESSING }
                    if (pending && notification != null) {
                        DownloadService.instance?.showForeground(notification.first, notification.second)
                    } else {
                        val service = DownloadService.instance
                        if (service != null) {
                            // stopForeground(false) leaves the last notification showing.
                            service.stopForeground(false)
                            service.stopService()
                            Timber.d("DownloadService stop foreground")
                        }
                    }
                }
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }

        /* Falls back to the file path extension when the url gives none */
        fun isHlsUrl(url: String, filePath: String, mimeType: String): Boolean {
            // E.g. a url ending in index.m3u8 matches on its own extension; a url with no
            // extension gets .bin, so a file path such as /x/show.m3u8 decides instead. Either HLS
            // mime type, in any letter case, also matches.
            val guessedName = URLUtil.guessFileName(url, null, null)
            val extension = if (guessedName != null) File(guessedName).extension else null
            // The guesser appends ".bin" when the url has no extension of its own.
            return (if (extension.isNullOrEmpty() || extension == "bin") File(filePath).extension else extension) == "m3u8"
                    || mimeType.equals("application/vnd.apple.mpegURL", ignoreCase = true)
                    || mimeType.equals("application/x-mpegURL", ignoreCase = true)
        }

        fun getContentType(manager: TotalDownloadManager, headers: Map<String, List<String>>): String {
            // Only the exact Content-Type and lower-case content-type keys are tried; the first
            // value is trimmed, and a missing header gives an empty string.
            val type =
                headers.getOrElse("Content-Type") { headers["content-type"] }?.firstOrNull()
                    ?.trim() ?: ""
            return type
        }

        fun getFileName(
            manager: TotalDownloadManager,
            url: String,
            headers: Map<String, List<String>>,
        ): String {
            val disposition =
                headers["Content-Disposition"] ?: headers["content-disposition"]
            val contentTypes =
                headers["Content-Type"] ?: headers["content-type"]
            val dispo = if (disposition != null && disposition.isNotEmpty()) disposition[0].trim() else null
            var contentType = if (contentTypes != null && contentTypes.isNotEmpty()) contentTypes[0].trim() else null
            // Parameters are cut off before guessFileName uses the type, e.g. text/html;
            // charset=utf-8 becomes text/html.
            if (contentType != null && contentType.contains(";")) {
                val keys = contentType.split(";")
                if (keys.isNotEmpty()) {
                    contentType = keys[0].trim()
                }
            }
            return guessFileName(url, dispo, contentType)
        }

        /* Uses the download's own file when it exists, else the folder and title stored in its extras */
        fun getFilePath(download: Download): String {
            // Fetch's own file is used only when it is a plain path, not a content uri, and
            // already exists on disk.
            val path = if (!isUriPath(download.file) &&
                download.fileUri.scheme != "content" && File(download.file).exists()
            ) {
                download.file
            } else {
                val filePath = download.extras.getString("data_file_folder_path", "")
                val fileName = download.extras.getString("data_title", "")
                val folder = File(filePath)
                // The folder extra is joined with the title only when it looks like a folder, e.g.
                // /storage/Download and a.mp4 give /storage/Download/a.mp4; a folder value with an
                // extension such as /storage/Download/a.mp4 is returned as is.
                val file = if (!folder.isFile && folder.extension.isEmpty()) {
                    File(filePath, fileName).absolutePath
                } else {
                    folder.absolutePath
                }
                file
            }
            return path
        }

        fun onDownloadComplete(obj: TotalDownloadManager, download: DownloadUpdate) {
            // The status is also set directly, so the entry reads COMPLETED even when
            // dispatchStatus returns early.
            download.status = DownloadStatus.COMPLETED
            obj.dispatchStatus(DownloadStatus.COMPLETED, download)

            if (obj.config.syncGallery) {
                // The finished file is passed to the media scanner only when syncGallery is on.
                MediaScannerConnection.scanFile(
                    obj.context,
                    arrayOf(download.filePath),
                    null,
                    MediaScanListener()
                )
            }

            obj.notifier.showCompletedNotification(obj.context, obj.config, download)

            // Afterwards the whole list is reloaded, with showSummary taken from the
            // showNotification setting, and handed to ListRefreshCallback.
            obj.fetchFiltered(
                obj.config.showNotification,
                0,
                Int.MAX_VALUE,
                callback = ListRefreshCallback(obj),
            )
        }

        /* Drops the download from the queue and reports its final status */
        fun finishWithStatus(manager: TotalDownloadManager, downloadId: Int, status: DownloadStatus) {
            val download =
                manager.findUpdate(downloadId)
            if (download != null) {
                // Removed before dispatching, so findUpdate no longer finds the id and later
                // engine events for it are ignored.
                manager.downloadQueue.remove(download)
                manager.dispatchStatus(
                    status, download
                )
                manager.fetchFiltered(
                    manager.config.showNotification,
                    0,
                    Int.MAX_VALUE,
                    callback = SummaryRefreshCallback(manager)
                )
                // The stored file path is scanned after removal or deletion as well.
                MediaScannerConnection.scanFile(
                    manager.context,
                    arrayOf(download.filePath),
                    null,
                    MediaScanListener()
                )
            }
        }
    }
}
