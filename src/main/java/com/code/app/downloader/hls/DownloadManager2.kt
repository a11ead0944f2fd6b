package com.code.app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.room.d0_2
import com.code.app.downloader.hls.db.HLSDatabase
import com.code.app.downloader.hls.db.dao.DownloadDao
import com.code.app.downloader.model.DownloadStatus
import com.google.android.gms.internal.ads.dh
import com.google.android.gms.internal.ads.k4_2
import com.google.android.play.core.assetpacks.z0_2
import entities.DownloadEntity
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.n0_2
import kotlinx.coroutines.s1_2
import timber.log.Timber
import app.download.DownloadUpdateMapper

class DownloadManager2 {

    companion object {
        val lazyInstance = dh.g { DownloadManager2() }
    }

    private lateinit var context: Context
    private lateinit var database: HLSDatabase
    private lateinit var downloadDao: DownloadDao
    private lateinit var storage: DownloadUpdateMapper
    private var initialized: Boolean = false
    private val scope = k4_2.a(n0_2.b + s1_2(null))
    private val listeners = arrayListOf<SegmentListener>()
    private val entityQueue = LinkedBlockingQueue<DownloadEntity>()
    private val taskQueue = LinkedBlockingQueue<PlaylistDownload>()
    /**
     * A hash set, so entities equal under equals are written once per flush, however often they
     * are marked.
     */
    private val dirtyEntities = hashSetOf<DownloadEntity>()
    /**
     * Uses the looper of the thread that creates the manager, or the main looper if that thread
     * has none; flushRunnable runs there.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val flushRunnable = object : Runnable {
        override fun run() {
            flushChanges(null)
        }
    }
    /**
     * Upper bound on tasks counted by countActive.
     */
    private var maxConcurrent: Int = 3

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
                listener.onSegmentRetrying(
                    segmentId = id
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

            startQueued()
            for (listener in listeners) {
                listener.onSegmentFailed(e, id)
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
                    state = DownloadStatus.COMPLETED.name
                    this@apply.filePath = filePath
                    if (fileUri != null) {
                        this@apply.fileUri = fileUri.toString()
                    }
                    // Zero or negative values leave the stored byte counts unchanged.
                    if (timeStamp > 0L) {
                        this@apply.downloadedBytes = timeStamp
                        this@apply.totalBytes = timeStamp
                    }
                    for (listener in listeners) {
                        listener.onSegmentResolved(
                            segmentId = id,
                            fileUri = fileUri,
                            filePath = filePath
                        )
                    }
                }
                // Runs even when the path check fails, so the entity is persisted with its
                // previous state.
                markDirty(this)
            }

            // Removing the finished task first means the startQueued scan below no longer sees it.
            synchronized(this@DownloadManager2) {
                taskQueue.removeAll { it.id == id }
            }


            startQueued()
        }

        // Progress is written straight through saveEntities rather than the 300 ms batch. A
        // progress of 1 or more marks the entity COMPLETED.
        override fun onProgress(
            id: Int,
            progress: Float,
            bytesRead: Long,
            bytesDownloaded: Long,
            bytesTotal: Long,
            bandwidth: Long,
            bytesPerSecond: Int,
            bandwidthUnit: Int,
            eta: Long
        ) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state =
                    if (progress >= 1f) DownloadStatus.COMPLETED.name else DownloadStatus.DOWNLOADING.name
                dirty = true
                this@apply.downloadedBytes = bytesDownloaded
                this@apply.totalBytes = bytesTotal
                this@apply.bandwidthUnit = bandwidthUnit
                this@apply.bytesPerSecond = bytesPerSecond
                this@apply.eta = eta


                saveEntities(this)
            }

            for (listener in listeners) {
                listener.onSegmentProgress(
                    id,
                    progress,
                    bytesRead,
                    bytesDownloaded,
                    bytesTotal,
                    bandwidth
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
                listener.onPlaylistCompleted(id)
            }
        }

        // The paused state is saved at once, then startQueued may fill the freed slot.
        override fun onPaused(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.PAUSED.name
                saveEntities(this)
            }

            startQueued()
            for (listener in listeners) {
                listener.onSegmentStarted(
                    segmentId = id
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
                listener.onSegmentCompleted(id)
            }
        }

        // The state change is neither marked dirty nor saved here, so this callback alone does not
        // persist it.
        override fun onCancelling(id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.CANCELLING.name
            }
            for (listener in listeners) {
                listener.onSegmentQueued(
                    segmentId = id
                )
            }
        }
    }

    /**
     * Only onError and onProgress act. Media progress fields are saved immediately, not batched.
     */
    private val backgroundListener = object : PlaylistDownload.DownloadListener {

        override fun onError(e: Throwable, id: Int) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                state = DownloadStatus.ERROR.name
                markDirty(this)
            }
            startQueued()
            for (listener in listeners) {
                listener.onSegmentFailed(e, id)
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
            bytesRead: Long,
            mediaDownloadedBytes: Long,
            mediaTotalSize: Long,
            bandwidth: Long,
            totalSegment: Int,
            bandwidthPerSec: Int,
            downloadedSegments: Long
        ) {
            entityQueue.firstOrNull { it.id == id }?.apply {
                dirty = true
                this@apply.mediaDownloadedBytes = mediaDownloadedBytes
                this@apply.mediaTotalSize = mediaTotalSize
                this@apply.mediaTotalSegments = totalSegment
                this@apply.mediaDownloadedSegments = bandwidthPerSec
                this@apply.mediaDownloadedSegmentsFilePos = downloadedSegments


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
     * Entities left in an active state are sent through enqueue, so the maxConcurrent limit
     * applies. Those with an empty filePath are only logged. Other unfinished entities get a task
     * with their stored status but are not started.
     */
    private fun resumeAll() {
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
     * Errors are logged and never thrown. Nothing is written when database.n() is false.
     */
    private fun saveEntities(vararg entities: DownloadEntity) {
        try {
            if (database.n()) {
                try {
                    downloadDao.save(*entities)
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * The early return only leaves the synchronized block, so listeners below are still notified
     * for a task that was already running.
     */
    fun startTask(task: PlaylistDownload, e: DownloadEntity) {
        synchronized(task) {
            when (task.status) {
                // download started already
                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> {
                    return@synchronized
                }
            }

            task.currentEntity = e
            task.updateStatus(DownloadStatus.CONNECTING)
            task.listener?.onConnecting(task.id)
            val keyPrev = e.keyUrl
            // Without a keyUrl a StreamTask is built from the entity url. With one, the task
            // downloads using that key.
            if (keyPrev.isNullOrEmpty()) {
                val url = URL(e.url)
                val streamTask = com.code.app.downloader.hls.StreamTask(
                    task.name,
                    url,
                    true,
                    null
                )
                streamTask.start()
                task.task = streamTask
            } else {
                task.startDownload(
                    task.name,
                    e.url,
                    keyPrev
                )
            }
        }


        for (listener in listeners) {
            listener.onPlaylistCompleted(task.id)
        }
    }

    /**
     * The dirty set is copied and cleared under its lock, so entities marked during the save go
     * into the next batch. When database.n() is false, the set is not cleared; those entities stay
     * queued for a later flush, and after still runs.
     */
    fun flushChanges(after: (() -> Unit)?) {
        if (database.n()) {
            val items = synchronized(dirtyEntities) {
                dirtyEntities.toTypedArray().also {
                    dirtyEntities.clear()
                }
            }
            z0_2.p(
                this@DownloadManager2.scope,
                null,
                {
                    if (items.isNotEmpty()) {
                        downloadDao.save(*items)
                    }
                    after?.invoke()
                },
                3
            )
        } else {
            after?.invoke()
        }
    }

    /**
     * When every slot is taken, the entity is marked QUEUED and listeners get a snapshot of its
     * current progress with zero bandwidth and bytes read.
     */
    fun enqueue(e: DownloadEntity) {
        val activeCount = countActive()
        if (activeCount < maxConcurrent) {
            startTask(getOrCreateTask(e, post = true, markQueued = true), e)
        } else {
            // mark the entity as queued and notify the listeners
            e.state = DownloadStatus.QUEUED.name
            markDirty(e)
            for (listener in listeners) {
                listener.onSegmentProgress(
                    segmentId = e.id,
                    progress = e.progress(),
                    bandwidth = 0L,
                    bytesDownloaded = e.downloadedBytes,
                    bytesTotal = e.totalBytes,
                    bytesRead = 0
                )
                listener.onSegmentResumed(
                    segmentId = e.id
                )
            }
        }
    }

    /**
     * An existing task with the same id is returned as is, and post and markQueued are then
     * ignored. A new task takes -1 for any null region value.
     */
    fun getOrCreateTask(e: DownloadEntity, post: Boolean, markQueued: Boolean): PlaylistDownload {
        val task = taskQueue.firstOrNull { it.id == e.id }
        return if (task != null) {
            task
        } else {
            val task = PlaylistDownload(
                context,
                e.id,
                e.filePath,
                e.regionLength ?: -1L,
                e.regionStart ?: -1L,
                e.regionEnd ?: -1L,
                taskListener,
                backgroundListener,
                scope
            )
            if (markQueued) {
                e.state = DownloadStatus.QUEUED.name
            }
            task.updateStatus(e.status())
            taskQueue.add(task)

            if (post) {
                for (listener in listeners) {
                    listener.onSegmentResumed(
                        segmentId = e.id
                    )
                }
            }

            task
        }
    }

    /**
     * STARTED is not counted, only DOWNLOADING and CONNECTING.
     */
    fun countActive(): Int {
        return taskQueue.count {
            val status = it.status
            status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
        }
    }

    /**
     * Starts at most maxConcurrent - countActive() tasks, in taskQueue order, and only those in
     * ADDED or QUEUED. With 3 allowed and 1 active, up to 2 start. A task with no matching entity
     * is skipped without using a slot.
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
                    it.id == task.id
                } ?: continue
                startTask(task, e)
                startCount--
                if (startCount == 0) {
                    break
                }
            }
        }
    }

    /**
     * Later calls are ignored, even with another context. Only the application context is kept, so
     * the manager does not hold on to an Activity.
     */
    fun init(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
        this.context = context.applicationContext
        storage = DownloadUpdateMapper(this.context)
        val dbName = "hls-downloads.db"
        val builder = d0_2.a(
            this.context,
            dbName,
            HLSDatabase::class.java
        )
        // Chains every step from version 1 to 7, so a database stored at any older version is
        // upgraded in sequence.
        builder.a(
            Migration1To2(),
            Migration2To3(),
            Migration3To4(),
            Migration4To5(),
            Migration5To6(),
            Migration6To7()
        )
        database = (builder.b() as HLSDatabase)
        downloadDao = database.downloadDao()
        // Runs after downloadDao is assigned, since resumeAll can lead to saves through it.
        z0_2.p(scope, null, { resumeAll() }, 3)
    }

    fun deleteById(id: Int) {
        z0_2.p(
            scope,
            null,
            {
                taskQueue.removeAll {
                    it.id == id
                }
                entityQueue.removeAll {
                    it.id == id
                }
                if (database.n()) {
                    downloadDao.delete(id)
                }
            },
            3
        )
    }

    fun enqueueById(id: Int) {
        val entity = entityQueue.firstOrNull { it.id == id }
        if (entity != null) {
            enqueue(entity)
        }
    }

    /**
     * Each call cancels the pending flush and reposts it 300 ms later. Calls arriving less than
     * 300 ms apart keep postponing the write, so ten calls 100 ms apart give one flush about 1.2 s
     * after the first.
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

    class Migration1To2 : u1.b_2(1, 2){
        override fun a(database: y1.a_2) {
            // Nullable columns, matching the null-to-minus-one fallback in getOrCreateTask.
            database.S("ALTER TABLE HLSDownload ADD COLUMN regionLength INTEGER")
            database.S("ALTER TABLE HLSDownload ADD COLUMN regionStart INTEGER")
            database.S("ALTER TABLE HLSDownload ADD COLUMN regionEnd INTEGER")
        }
    }

    class Migration2To3 : u1.b_2(2, 3) {
        override fun a(database: y1.a_2) {
            database.S("DROP INDEX index_HLSDownload_url")
        }
    }

    class Migration3To4: u1.b_2(3, 4) {
        override fun a(database: y1.a_2) {
            database.S("ALTER TABLE HLSDownload ADD COLUMN fileUri TEXT")
        }
    }

    class Migration4To5: u1.b_2(4, 5) {
        override fun a(database: y1.a_2) {
            database.S("ALTER TABLE HLSDownload ADD COLUMN bandwidth INTEGER")
        }
    }

    class Migration5To6: u1.b_2(5, 6) {
        override fun a(database: y1.a_2) {
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaUrl TEXT")
            database.S("ALTER TABLE HLSDownload ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
            // The default equals Int.MIN_VALUE, so NOT NULL holds for existing rows.
            database.S("ALTER TABLE HLSDownload ADD COLUMN downloadParentId INTEGER DEFAULT -2147483648 NOT NULL")
        }
    }

    class Migration6To7: u1.b_2(6, 7) {
        override fun a(database: y1.a_2) {
            // Each NOT NULL column needs a default to be added to a table that already has rows.
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedBytes INTEGER DEFAULT 0 NOT NULL")
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSize INTEGER DEFAULT 0 NOT NULL")
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaStatus TEXT DEFAULT 'UNKNOWN' NOT NULL")
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSegments INTEGER DEFAULT 0 NOT NULL")
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegments INTEGER DEFAULT -1 NOT NULL")
            database.S("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegmentsFilePos INTEGER DEFAULT 0 NOT NULL")
        }
    }
}
