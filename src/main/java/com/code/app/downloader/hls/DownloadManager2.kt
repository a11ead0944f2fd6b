/*
 * Tracks HLS playlist downloads for the process, with DownloadEntity rows in entityQueue and one
 * PlaylistDownload task per download id in taskQueue. At most maxConcurrent tasks run at once; the
 * others wait as QUEUED or ADDED until startQueued fills a free slot. Each task reports through
 * taskListener, which handles state, bytes and segments, and through backgroundListener, which
 * writes only the media fields. Each report updates the entity, writes it at once or marks it
 * dirty for a debounced batch upsert, and is usually forwarded to the registered SegmentListeners.
 * init must run before anything else, because it sets the lateinit context, database and dao;
 * release flushes pending writes and closes the database.
 */
package com.code.app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.code.app.downloader.hls.db.HLSDatabase
import com.code.app.downloader.hls.db.dao.HlsDownloadDao as DownloadDao
import com.code.app.downloader.hls.db.entity.DownloadEntity
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import java.io.File
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber
import app.download.DownloadUpdateMapper

class DownloadManager2 {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads of instance still
         * create only one manager and one set of queues.
         */
        val lazyInstance = lazy { DownloadManager2() }

        /** The one HLS download manager of the process. */
        val instance: DownloadManager2
            get() = lazyInstance.value
    }

    /**
     * Holds the application context set by init, so no Activity is retained; reading it before
     * init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    internal lateinit var database: HLSDatabase
    internal lateinit var downloadDao: DownloadDao
    internal lateinit var downloadMapper: DownloadUpdateMapper
    /**
     * Makes a second init call return early instead of building another database and loading the
     * downloads twice.
     */
    private var initialized: Boolean = false
    /**
     * A SupervisorJob with no parent keeps one failed launch from cancelling the scope or the
     * other jobs running on it.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob(null))
    /**
     * Notified in insertion order; addListener skips duplicates and release clears the list.
     */
    internal val listeners = arrayListOf<SegmentListener>()
    /**
     * All lookups by id use firstOrNull, so if two entities share an id only the first one is ever
     * updated.
     */
    internal val entityQueue = LinkedBlockingQueue<DownloadEntity>()
    /**
     * Iterated in insertion order by countActive and startQueued, so tasks that have waited longer
     * start first.
     */
    internal val taskQueue = LinkedBlockingQueue<PlaylistDownload>()
    /**
     * A set, so an entity marked several times before a flush is written once; markDirty and
     * flushChanges both lock on it.
     */
    internal val dirtyEntities = hashSetOf<DownloadEntity>()
    /**
     * Uses the looper of the thread that first creates the manager, falling back to the main
     * looper when that thread has none; flushRunnable runs there.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val flushRunnable = object : Runnable {
        override fun run() {
            flushChanges(null)
        }
    }
    /**
     * Used by enqueue and startQueued as the limit for countActive.
     */
    private var maxConcurrent: Int = 3

    /**
     * Primary listener of every task: it updates the matching entity, then forwards the event.
     * Progress and pause are written at once via saveEntities; the other events go through
     * markDirty and reach the database about 300 ms later.
     */
    private val taskListener = object : PlaylistDownload.DownloadListener {

        override fun onConnecting(id: Int) {
            entityQueue.firstOrNull {
                it.id == id
            }?.apply {
                state = DownloadStatus.CONNECTING.name
                dirty = true
                markDirty(this)
            }
            for (listener in listeners) {
                listener.onConnecting(
                    id
                )
            }
        }

        override fun onError(e: Throwable, id: Int) {
            entityQueue.firstOrNull {
                it.id == id
            }?.apply {
                state = DownloadStatus.ERROR.name
                markDirty(this)
            }

            // Runs before the listeners are told. It frees a slot only once the task's own status
            // has left CONNECTING and DOWNLOADING, because countActive reads task status, not
            // entity state.
            startQueued()
            for (listener in listeners) {
                listener.onError(e, id)
            }
        }

        override fun onCompleted(
            id: Int,
            fileUri: Uri?,
            filePath: String?,
            timeStamp: Long
        ) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                dirty = true
                // files inside the app-specific data folder are not reported as completed
                if (
                    !(filePath.isNullOrEmpty()) &&
                    !(filePath.startsWith("/Android/data/" + context.packageName, true))
                ) {
                    // Only this branch reports onCompleted to listeners; otherwise the entity
                    // keeps its previous state, but the dirty flag and the write below still
                    // happen.
                    state = DownloadStatus.COMPLETED.name
                    this@apply.filePath = filePath
                    if (fileUri != null) {
                        this@apply.fileUri = fileUri.toString()
                    }
                    if (timeStamp > 0L) {
                        this@apply.downloadedBytes = timeStamp
                        this@apply.totalBytes = timeStamp
                    }
                    for (listener in listeners) {
                        listener.onCompleted(
                            id,
                            fileUri,
                            filePath
                        )
                    }
                }
                markDirty(this)
            }

            // Dropping the finished task means a later enqueue of the same id builds a new
            // PlaylistDownload instead of reusing this one.
            synchronized(this@DownloadManager2) {
                taskQueue.removeAll { it.downloadId == id }
            }


            // Fills the slot the completed task held.
            startQueued()
        }

        override fun onProgress(
            id: Int,
            progress: Float,
            bytesPerSecond: Long,
            bytesDownloaded: Long,
            bytesTotal: Long,
            etaMillis: Long,
            segmentIndex: Int,
            segmentCount: Int,
            filePosition: Long
        ) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                // Example: progress 0.999 keeps DOWNLOADING; 1.0 or more marks the row COMPLETED
                // before onCompleted arrives.
                state =
                    if (progress >= 1f) DownloadStatus.COMPLETED.name else DownloadStatus.DOWNLOADING.name
                dirty = true
                this@apply.downloadedBytes = bytesDownloaded
                this@apply.totalBytes = bytesTotal
                this@apply.totalSegments = segmentCount
                this@apply.downloadedSegments = segmentIndex
                this@apply.downloadedSegmentsFilePos = filePosition


                // Written immediately on the reporting thread rather than debounced, so the stored
                // segment index and file position match the last report.
                saveEntities(this)
            }

            for (listener in listeners) {
                listener.onProgress(
                    id,
                    progress,
                    bytesPerSecond,
                    bytesDownloaded,
                    bytesTotal,
                    etaMillis
                )
            }
        }

        override fun onDownloading(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.DOWNLOADING.name
                dirty = true
                markDirty(this)
            }

            for (listener in listeners) {
                // Listeners see a task entering DOWNLOADING as onStarted.
                listener.onStarted(id)
            }
        }

        override fun onPaused(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.PAUSED.name
                // Saved directly without setting dirty, then startQueued lets a waiting task take
                // the slot.
                saveEntities(this)
            }

            startQueued()
            for (listener in listeners) {
                listener.onPaused(
                    id
                )
            }
        }

        override fun onProcessing(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.PROCESSING.name
                dirty = true
                markDirty(this)
            }
            for (listener in listeners) {
                listener.onProcessing(id)
            }
        }

        override fun onCancelling(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                // Changed in memory only: the row keeps its old state until another event writes
                // this entity.
                state = DownloadStatus.CANCELLING.name
            }
            for (listener in listeners) {
                listener.onCancelling(
                    id
                )
            }
        }
    }

    /**
     * Secondary listener for the task's media stream. Only error and progress act here, and
     * progress touches only the media fields, not state. It saves at once and does not notify
     * listeners, so the UI follows the main stream alone.
     */
    private val backgroundListener = object : PlaylistDownload.DownloadListener {

        override fun onError(e: Throwable, id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.ERROR.name
                markDirty(this)
            }
            startQueued()
            for (listener in listeners) {
                listener.onError(e, id)
            }
        }

        override fun onCompleted(
            id: Int,
            fileUri: Uri?,
            filePath: String?,
            timeStamp: Long
        ) {
            // nop
        }

        override fun onProgress(
            id: Int,
            progress: Float,
            bytesPerSecond: Long,
            mediaDownloadedBytes: Long,
            mediaTotalSize: Long,
            etaMillis: Long,
            segmentIndex: Int,
            segmentCount: Int,
            filePosition: Long
        ) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                dirty = true
                this@apply.mediaDownloadedBytes = mediaDownloadedBytes
                this@apply.mediaTotalSize = mediaTotalSize
                this@apply.mediaTotalSegments = segmentCount
                this@apply.mediaDownloadedSegments = segmentIndex
                this@apply.mediaDownloadedSegmentsFilePos = filePosition


                saveEntities(this)
            }
        }

        override fun onDownloading(id: Int) {
            // nop
        }

        override fun onPaused(id: Int) {
            // nop
        }

        override fun onProcessing(id: Int) {
            // nop
        }

        override fun onCancelling(id: Int) {
            // nop
        }

        override fun onConnecting(id: Int) {
            // nop
        }
    }

    /**
     * Entities saved as STARTED, CONNECTING or DOWNLOADING were running when last stored. They go
     * back through enqueue, which starts them or queues them, unless their filePath is empty.
     * Other entities that are not completed only get a task created silently, with no listeners
     * told and state unchanged. startQueued can pick those up later if they are ADDED or QUEUED.
     * Completed ones get no task.
     */
    internal fun resumeAll() {
        val dropCandidates = ArrayList<DownloadEntity>()
        val startCandidates = ArrayList<DownloadEntity>()
        for (e in entityQueue) {
            if (e.status() == DownloadStatus.STARTED || e.status() == DownloadStatus.CONNECTING || e.status() == DownloadStatus.DOWNLOADING) {
                dropCandidates.add(e)
            } else if (e.status() != DownloadStatus.COMPLETED) {
                startCandidates.add(e)
            }
        }
        for (e in dropCandidates) {
            if (e.filePath.isEmpty()) {
                Timber.d("Download file is null for ${e.url}")
            } else {
                enqueue(e)
            }
        }
        for (e in startCandidates) {
            getOrCreateTask(e, post = false, markQueued = false)
        }
    }

    /**
     * Blocking update on the caller's thread, skipped while the database is closed. The outer
     * catch also covers database still being unset before init, so a failed save is only logged.
     */
    private fun saveEntities(vararg entities: DownloadEntity) {
        try {
            if (database.isOpen) {
                try {
                    downloadDao.updateBlocking(*entities)
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    fun startTask(task: PlaylistDownload, e: DownloadEntity) {
        // Locking on the task stops two callers from starting it twice; a task already STARTED,
        // CONNECTING or DOWNLOADING is left alone.
        synchronized(task) {
            when (task.status) {
                // download started already
                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> {
                    // This leaves only the synchronized block, so the onStarted loop below still
                    // runs for an already running task.
                    return@synchronized
                }
                else -> {}
            }

            task.entity = e
            task.status = DownloadStatus.CONNECTING
            // Called synchronously, so when the listener is taskListener the entity is already
            // CONNECTING, and marked dirty, before the fetch starts.
            task.listener?.onConnecting(task.downloadId)
            val keyPrev = e.mediaUrl
            // Without a stored mediaUrl the playlist is fetched from e.url and the StreamTask is
            // kept on the task; with one, the task goes straight to downloadAfterCrypto with that
            // value.
            if (keyPrev.isNullOrEmpty()) {
                val url = URL(e.url)
                val streamTask = task.StreamTask(
                    task.downloadFile,
                    url,
                    true,
                    null
                )
                streamTask.startFetch()
                task.streamTask = streamTask
            } else {
                task.downloadAfterCrypto(
                    task.downloadFile,
                    e.url,
                    keyPrev
                )
            }
        }


        for (listener in listeners) {
            listener.onStarted(task.downloadId)
        }
    }

    /**
     * Snapshots and clears the dirty set under its lock, so marks made during the upsert wait for
     * the next flush. The upsert and after run on the IO scope. When the database is closed, the
     * dirty set is kept and after runs at once on the caller's thread.
     */
    fun flushChanges(after: (() -> Unit)?) {
        if (database.isOpen) {
            val items = synchronized(dirtyEntities) {
                dirtyEntities.toTypedArray().also {
                    dirtyEntities.clear()
                }
            }
            this@DownloadManager2.scope.launch {
                    if (items.isNotEmpty()) {
                        downloadDao.upsertAll(*items)
                    }
                    after?.invoke()
            }
        } else {
            after?.invoke()
        }
    }

    fun enqueue(e: DownloadEntity) {
        val activeCount = countActive()
        // Example: with maxConcurrent 3, two active tasks means this one starts now; three active
        // means it is marked QUEUED.
        if (activeCount < maxConcurrent) {
            startTask(getOrCreateTask(e, post = true, markQueued = true), e)
        } else {
            // mark the entity as queued and notify the listeners
            e.state = DownloadStatus.QUEUED.name
            markDirty(e)
            for (listener in listeners) {
                // Sends a progress update with zero speed and ETA so listeners can redraw the row
                // as waiting, followed by onQueued.
                listener.onProgress(
                    download = e.id,
                    progress = e.progress(),
                    etaMillis = 0L,
                    downloadedBytes = e.downloadedBytes,
                    totalBytes = e.totalBytes,
                    downloadedBytesPerSecond = 0
                )
                listener.onQueued(
                    e.id
                )
            }
        }
    }

    /**
     * An existing task for the id is returned as is, and post and markQueued are then ignored. A
     * new task gets -1 for missing region or bandwidth values and copies the entity status, which
     * is QUEUED when markQueued is set. Only then is it added to taskQueue.
     */
    fun getOrCreateTask(e: DownloadEntity, post: Boolean, markQueued: Boolean): PlaylistDownload {
        val task = taskQueue.firstOrNull { it.downloadId == e.id }
        return if (task != null) {
            task
        } else {
            val task = PlaylistDownload(
                context,
                e.id,
                e.filePath,
                e.regionStart ?: -1L,
                e.regionEnd ?: -1L,
                e.bandwidth ?: -1L,
                taskListener,
                backgroundListener,
                scope
            )
            if (markQueued) {
                e.state = DownloadStatus.QUEUED.name
            }
            task.status = e.status()
            taskQueue.add(task)

            if (post) {
                for (listener in listeners) {
                    listener.onQueued(
                        e.id
                    )
                }
            }

            task
        }
    }

    /**
     * Only DOWNLOADING and CONNECTING hold a slot; STARTED, PROCESSING, PAUSED and the rest do not
     * count.
     */
    fun countActive(): Int {
        return taskQueue.count {
            val status = it.status
            status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
        }
    }

    /**
     * Example: maxConcurrent 3 with one active gives startCount 2, so the first two ADDED or
     * QUEUED tasks in queue order start. A task with no matching entity is skipped without using
     * up a slot.
     */
    fun startQueued() {
        val activeCount = countActive()
        if (activeCount < maxConcurrent) {
            var startCount = maxConcurrent - activeCount
            for (task in taskQueue) {
                if (!(startCount > 0)) {
                    break
                }
                val status = task.status
                if (status != DownloadStatus.ADDED && status != DownloadStatus.QUEUED) continue
                val e = entityQueue.firstOrNull {
                    it.id == task.downloadId
                } ?: continue
                startTask(task, e)
                startCount--
                if (startCount == 0) {
                    break
                }
            }
        }
    }

    fun init(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
        // The application context outlives any Activity passed in, which matters for a
        // process-wide singleton.
        this.context = context.applicationContext
        downloadMapper = DownloadUpdateMapper(this.context)
        val dbName = "hls-downloads.db"
        val builder = Room.databaseBuilder(
            this.context,
            HLSDatabase::class.java,
            dbName
        )
        // Room applies these in sequence to upgrade an older file. If a step in the chain from an
        // existing version is missing, opening the database fails instead of migrating.
        builder.addMigrations(
            Migration1To2(),
            Migration2To3(),
            Migration3To4(),
            Migration4To5(),
            Migration5To6(),
            Migration6To7()
        )
        database = builder.build()
        downloadDao = database.downloadDao()
        // Runs after downloadDao is assigned: loads the stored downloads (importing the old JSON
        // list once), then resumeAll, which can lead to saves through it.
        scope.launch { migrateOldJsonDatabaseAndLoad() }
    }

    /**
     * Runs on the IO scope and removes the task and entity from memory before deleting the row;
     * nothing is called on the removed task itself.
     */
    fun deleteById(id: Int) {
        scope.launch {
                taskQueue.removeAll {
                    it.downloadId == id
                }
                entityQueue.removeAll {
                    it.id == id
                }
                if (database.isOpen) {
                    downloadDao.deleteByUids(intArrayOf(id))
                }
        }
    }

    fun enqueueById(id: Int) {
        // An unknown id is ignored without any callback.
        val entity = entityQueue.firstOrNull { it.id == id }
        if (entity != null) {
            enqueue(entity)
        }
    }

    /**
     * Debounces writes: each call cancels the pending flush and posts a new one 300 ms later.
     * Example: marks at 0, 100 and 250 ms lead to one flush at about 550 ms, covering all three.
     * Steady calls closer than 300 ms apart keep postponing it.
     */
    fun markDirty(vararg e: DownloadEntity) {
        synchronized(dirtyEntities) {
            for (item in e) {
                dirtyEntities.add(item)
            }
        }
        handler.removeCallbacks(flushRunnable)
        handler.postDelayed(flushRunnable, 300)
    }

    // Members the download engine (TotalDownloadManager) uses.

    var maxConcurrentDownloads: Int
        get() = maxConcurrent
        set(value) {
            // Takes effect at the next enqueue or startQueued; lowering it does not stop tasks
            // that are already running.
            maxConcurrent = value
        }

    /** The tasks of the known downloads, started or not. */
    val tasks: Collection<PlaylistDownload>
        get() = taskQueue

    /** Starts queued downloads while slots are free. */
    fun processQueue() = startQueued()

    fun addListener(listener: SegmentListener) {
        // The duplicate check uses equals, so registering the same listener object twice has no
        // effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /** Starts (or queues) the download with the given id again. */
    fun resume(id: Int) = enqueueById(id)

    /** Deletes the download with its file and cache. */
    fun delete(id: Int) {
        // Returns at once; the deletion runs later on the IO scope.
        scope.launch { DeleteDownloadCoroutine(this@DownloadManager2, id).invoke() }
    }

    fun deleteDownloads(ids: List<Int>) {
        // Returns at once; the batch deletion runs later on the IO scope.
        scope.launch { DeleteDownloadsCoroutine(ids, this@DownloadManager2).invoke() }
    }

    /** Removes the download's entry and cache; its file stays. */
    fun remove(id: Int) {
        // Runs on the IO scope, so the caller returns before the entry is gone.
        scope.launch { removeDownload(id) }
    }

    /**
     * Hands the known downloads to [callback] as download updates, on the manager's scope (the
     * stored ones are loaded when the manager starts, see init).
     */
    fun getDownloads(callback: (List<DownloadUpdate>) -> Unit) {
        // The callback runs on the scope's IO thread, not on the main thread.
        scope.launch { DownloadUpdatesProvider(callback, this@DownloadManager2).invoke() }
    }

    /** Reads a playlist's streams (qualities) without downloading anything. */
    fun fetchInfo(url: String, callback: (FileInfo?, Throwable?) -> Unit) {
        try {
            // A temporary task keyed by the URL's hashCode, with no listeners and never added to
            // taskQueue, so it does not take a download slot. Errors thrown synchronously, such as
            // a malformed URL, reach the callback through the catch below.
            val playlist = PlaylistDownload(context, url.hashCode(), "", -1L, -1L, -1L, null, null, scope)
            playlist.StreamTask("", URL(url), false, FetchedCallbackWrapper(callback)).startFetch()
        } catch (e: Throwable) {
            callback(null, e)
        }
    }

    /** Moves a completed download's file to [filePath]; [callback] gets null or the failure. */
    fun renameFile(id: Int, filePath: String, callback: (Throwable?) -> Unit) {
        val entity = entityQueue.firstOrNull { it.id == id }
        // An unknown id fails on the caller's thread; a known one is handled on the IO scope.
        if (entity == null) {
            callback(IllegalArgumentException("Download $id not found"))
            return
        }
        scope.launch {
            RenameCompletedFile(filePath, this@DownloadManager2, entity, callback, File(entity.filePath)).run()
        }
    }

    /**
     * Writes pending changes and closes the database; listeners are dropped. The next load
     * (getDownloads) opens the database again.
     */
    fun release() {
        // Cleared first, so no events from tasks that are still running reach the old listeners
        // while the final flush and close run.
        listeners.clear()
        flushChanges(SaveAndCloseAction(this))
    }

    /**
     * Adds the nullable region columns; existing rows get NULL in each.
     */
    class Migration1To2 : Migration(1, 2){
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionLength INTEGER")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionStart INTEGER")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionEnd INTEGER")
        }
    }

    class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Drops the index on url; the resulting schema has to match what Room expects for the
            // current entity, or opening the database fails.
            database.execSQL("DROP INDEX index_HLSDownload_url")
        }
    }

    class Migration3To4: Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds a nullable text column for the file Uri.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN fileUri TEXT")
        }
    }

    class Migration4To5: Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds a nullable bandwidth column; getOrCreateTask reads a null as -1.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN bandwidth INTEGER")
        }
    }

    class Migration5To6: Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaUrl TEXT")
            // SQLite's ALTER TABLE cannot add a NOT NULL column without a default, so existing
            // rows get the given defaults here.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN downloadParentId INTEGER DEFAULT -2147483648 NOT NULL")
        }
    }

    class Migration6To7: Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds the media stream columns that backgroundListener fills. Each one is NOT NULL
            // with a default, so existing rows upgrade without rewriting.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedBytes INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSize INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaStatus TEXT DEFAULT 'UNKNOWN' NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSegments INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegments INTEGER DEFAULT -1 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegmentsFilePos INTEGER DEFAULT 0 NOT NULL")
        }
    }
}
