/*
 * Downloads an HLS media playlist into a single output document. The playlist is fetched and
 * parsed into segment URLs, durations and byte ranges. The segments covering startTime to endTime
 * are then fetched in parallel batches of three and written to the output stream in segment order.
 * downloadStream drives the whole run: downloadSegment passes each segment, with the temporary
 * folder, to SegmentDownloader, and reportProgress passes a finished batch to
 * JoinSegmentsCoroutine. The resume fields live on the instance, so a caller can preset them to
 * continue a run, and status is checked between steps so that setting CANCELLED stops the run at
 * the next check.
 */
package com.code.app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.Storage
import com.code.app.safhelper.utils.getExternalCacheRoots
import com.code.app.safhelper.utils.getPathFromUri
import com.code.app.safhelper.utils.getSortedPersistedPermissions
import com.code.app.safhelper.utils.UriOutputStream
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import app.downloader.client.getUserAgent
import app.playlist.ByteRange
import app.playlist.PlaylistInfo
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * bitrate is in bits per second; when it is above 0 the expected byte total is taken from the
 * playlist durations rather than from bytes already seen. startTime and endTime are in
 * milliseconds.
 */
class StreamDownload(
    val context: Context,
    val downloadId: Int,
    val startTime: Long,
    val endTime: Long,
    private val bitrate: Long
) {

    internal val storageHelper: Storage = SafManager.getStorage(context)

    /**
     * Set once the output document has been created, before any playlist or segment work starts.
     */
    internal var documentFile: UriOutputStream? = null

    var uri: Uri? = null
        private set

    /**
     * Arguments in order: downloadId, progress fraction 0..1, speed in bytes per second, bytes
     * downloaded, expected total bytes, estimated remaining milliseconds, current segment index,
     * total segments, file position.
     */
    internal var progressCallback: ((Int, Float, Long, Long, Long, Long, Int, Int, Long) -> Unit)? = null

    /**
     * Volatile so that a status set from another thread through setStatus is seen by the checks in
     * throwIfCancelled and notifyProgress.
     */
    @Volatile
    internal var status: DownloadStatus = DownloadStatus.ADDED

    var bytesDownloaded = 0L

    /**
     * Index of the last segment already written, or -1 if none; the batch loop resumes at the next
     * index.
     */
    var currentSegmentIndex = -1

    var totalSegments: Int = 0

    /**
     * Byte offset in the output stream at which the next batch is written, taken from the stream
     * after each batch.
     */
    var filePosition = 0L

    /**
     * Expected total bytes reported as the total in the callback; it is re-estimated whenever
     * bytesDownloaded reaches it, and it is set equal to bytesDownloaded at the end.
     */
    var checkpointBytes = 0L

    /**
     * A blocking queue, so connections can be added and iterated from concurrent segment
     * coroutines without a ConcurrentModificationException.
     */
    internal val activeConnections = LinkedBlockingQueue<HttpURLConnection>()
    private val playlistLines = ArrayList<String>()

    /**
     * Closes every queued connection so in-flight reads fail fast; one connection's failure is
     * logged and does not stop the others from closing.
     */
    internal fun disconnectAll() {
        for (connection in activeConnections) {
            try {
                connection.disconnect()
            } catch (e: Throwable) {
                Timber.e("Clean connection error")
                Timber.e(e)
            }
        }
        activeConnections.clear()
    }

    // @throws IOException
    private fun fetchPlaylist(streamUrl: URL) {
        // The playlist connection is not put in activeConnections; it is closed in the finally
        // block here instead.
        var connection: HttpURLConnection? = null

        try {
            connection = streamUrl.openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", getUserAgent(context))
            connection.connect()

            // Every line, including blank ones, is appended to playlistLines; parsePlaylist
            // filters them.
            BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                reader.forEachLine { line ->
                    playlistLines.add(line)
                }
            }
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * tmpFolder must be non-null here. Running on Dispatchers.IO keeps the blocking network and
     * file work off the caller's dispatcher while the async batch waits.
     */
    private suspend fun downloadSegment(segmentIndex: Int, length: Int, offset: Int, tmpFolder: File?, url: URL): Pair<Long, File> =
        withContext(Dispatchers.IO) { SegmentDownloader(length, offset, tmpFolder!!, segmentIndex, url, this@StreamDownload).download(this) }

    /**
     * Returns the first segment whose cumulative end time reaches timeMs. For example, durations
     * [4, 4, 4] seconds and timeMs 5000 give cumulative 4000 and then 8000, so the result is 1. A
     * time past the end gives the last index, and an empty list gives -1.
     */
    private fun findSegmentIndex(segmentTimes: List<Float>, timeMs: Long): Int {
        var cumulativeTime = 0f
        var lastIndex = -1
        for ((index, duration) in segmentTimes.withIndex()) {
            cumulativeTime += duration * 1000
            if (cumulativeTime >= timeMs) return index
            lastIndex = index
        }
        return lastIndex
    }

    private fun parsePlaylist(streamUrl: URL): PlaylistInfo {
        var totalDuration = 0f
        val segmentUrls: MutableList<URL> = LinkedList()
        val segmentTimes: MutableList<Float> = ArrayList()
        val byteRanges: MutableList<ByteRange> = ArrayList()

        for (line in playlistLines) {
            // Trimming removes whitespace and control characters, so lines ending in CRLF still
            // match the tag prefixes.
            val trimmed = line.trim { it <= ' ' }
            if (trimmed.isEmpty()) continue

            if (trimmed.startsWith("#EXTINF")) {
                // "#EXTINF:4.5,title" splits to "4.5,title", then to "4.5". A value that does not
                // parse adds no duration.
                val durationParts = trimmed.split(":")
                if (durationParts.size >= 2) {
                    val durationStr = durationParts[1].split(",")
                    try {
                        val duration = durationStr[0].toFloat()
                        totalDuration += duration
                        segmentTimes.add(duration)
                    } catch (_: Throwable) {
                        // Ignore
                    }
                }
            } else if (trimmed.startsWith("#EXT-X-MAP")) {
                // A zero duration for the init segment keeps segmentTimes aligned index-for-index
                // with segmentUrls, because the map URI is also added as a segment.
                segmentTimes.add(0f)
                val uriAttr = PlaylistDownload.AttributeParser.parseAttribute(trimmed, "URI")
                val segmentUrl = if (uriAttr.startsWith("/")) URL(streamUrl, uriAttr) else if (!uriAttr.startsWith("http")) URL(baseUrlOf(streamUrl) + uriAttr) else URL(uriAttr)
                segmentUrls.add(segmentUrl)

                val byteRangeAttr = PlaylistDownload.AttributeParser.parseAttributeIfPresent(trimmed, "BYTERANGE")
                if (byteRangeAttr.isNotEmpty()) {
                    // BYTERANGE is "length@offset"; a missing offset becomes 0, and a missing or
                    // non-positive length adds no entry.
                    val parts = byteRangeAttr.split("@")
                    val length = parts.getOrNull(0)?.toIntOrNull()
                    val offset = parts.getOrNull(1)?.toIntOrNull()
                    if (length != null && length > 0) {
                        byteRanges.add(ByteRange(length, offset ?: 0))
                    }
                } else {
                    // Length -1 marks a map without a byte range, so the whole resource is
                    // fetched.
                    byteRanges.add(ByteRange(-1, 0))
                }

            } else if (trimmed.startsWith("#EXT-X-BYTERANGE")) {
                val split = trimmed.split(":")
                if (split.size >= 2) {
                    val parts = split[1].split("@")
                    val length = parts.getOrNull(0)?.toIntOrNull()
                    val offset = parts.getOrNull(1)?.toIntOrNull()
                    if (length != null && length > 0) {
                        byteRanges.add(ByteRange(length, offset ?: 0))
                    }
                }
            } else if (!trimmed.startsWith("#")) {
                // Same three-way URL resolution as for the EXT-X-MAP URI above.
                val segmentUrl = if (trimmed.startsWith("/")) URL(streamUrl, trimmed) else if (!trimmed.startsWith("http")) URL(baseUrlOf(streamUrl) + trimmed) else URL(trimmed)
                segmentUrls.add(segmentUrl)
            }
        }

        return PlaylistInfo(totalDuration, segmentUrls, segmentTimes, byteRanges)
    }

    // Writes the downloaded segments into the output stream and returns the number of bytes written
    private suspend fun reportProgress(position: Long, stream: UriOutputStream, segments: ArrayList<Pair<Long, File>?>): Long =
        withContext(Dispatchers.IO) { JoinSegmentsCoroutine(position, this@StreamDownload, stream, segments).invoke(this) }

    private fun notifyProgress(progress: Float, speed: Long, downloaded: Long, total: Long,
                               segmentIndex: Int, totalSegments: Int, filePos: Long) {
        if (status != DownloadStatus.CANCELLED) {
            // Integer division comes first: 700000 bytes left at 200000 B/s gives 3, then 3000 ms.
            // When speed is 0, the remaining time is reported as 0.
            val remainingMs = if (speed > 0) (total - downloaded) / speed * 1000 else 0L
            progressCallback?.invoke(downloadId, progress, speed, downloaded,
                total, remainingMs, segmentIndex, totalSegments, filePos
            )
        }
    }

    private fun setDocumentFile(file: UriOutputStream) { documentFile = file }

    private fun setProgressCallback(callback: ((Int, Float, Long, Long, Long, Long, Int, Int, Long) -> Unit)?) {
        progressCallback = callback
    }

    internal fun throwIfCancelled(coroutineScope: CoroutineScope) {
        // Throws the JVM CancellationException that coroutines treat as normal cancellation. This
        // fires on an explicit CANCELLED status or when the surrounding Job is no longer active.
        if (status == DownloadStatus.CANCELLED || coroutineScope.coroutineContext[Job]?.isActive == false) {
            throw CancellationException("Download was cancelled")
        }
    }

    private fun baseUrlOf(url: URL): String {
        val urlString = url.toString()
        val lastSlashIndex = urlString.lastIndexOf('/')
        return urlString.substring(0, lastSlashIndex + 1)
    }

    fun setStatus(state: DownloadStatus) { synchronized(this) { status = state } }

    suspend fun downloadStream(
        outfile: String,
        streamUrl: URL,
        tmpFolderName: String?,
        progressCallback: (Int, Float, Long, Long, Long, Long, Int, Int, Long) -> Unit
    ): String {
        setProgressCallback(progressCallback)

        withContext(Dispatchers.IO) {
            var tempSegmentFolder: File? = null

            try {
                Timber.d("download url: $streamUrl")

                val file = File(outfile)
                val downloadFolder = file.parentFile!!

                if (!storageHelper.fileExists(downloadFolder.absolutePath)) {
                    storageHelper.isFolderAccessible(context, downloadFolder.absolutePath)
                }

                // Temporary segments go under the first available app-specific external
                // "downloads" dir, falling back to a folder named after the app in external
                // storage, then into file_<downloadId>/<tmpFolderName or output name without
                // extension>.
                val temporaryDirectory = context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull()
                    ?: File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))

                val tmpDirectory = File(temporaryDirectory, "file_$downloadId")

                val actualTmpFolder = tmpFolderName ?: File(outfile).nameWithoutExtension
                tempSegmentFolder = File(tmpDirectory, actualTmpFolder)

                if (!storageHelper.fileExists(tempSegmentFolder.absolutePath)) {
                    storageHelper.isFolderAccessible(context, tempSegmentFolder.absolutePath)
                }

                // Checked before the output document is created, so a download cancelled early
                // leaves no file.
                throwIfCancelled(this@withContext)

                var documentFileCreationError: Throwable? = null

                val docFile = try {
                    storageHelper.createDocument(context, outfile)
                } catch (e: Throwable) {
                    documentFileCreationError = e
                    null
                }

                // The thrown message is the creation error's message or the localized permission
                // string. Its cause is a diagnostic IOException listing persisted permissions, the
                // document path and the cache roots; if building that fails, the original error
                // becomes the cause.
                if (docFile == null) {
                    val cause: Throwable? = try {
                        val permissions = getSortedPersistedPermissions(context)
                            .joinToString { it.uri.toString() }
                        val permissionPath = storageHelper.getStorageInfo(context, outfile)?.getDocumentPath()
                        val cacheRoots = getExternalCacheRoots(context).joinToString()

                        IOException("Could not create out stream for $outfile, perm path: $permissionPath, granted perms: [$permissions], ext paths: [$cacheRoots]", documentFileCreationError)
                    } catch (e: Throwable) {
                        documentFileCreationError
                    }

                    val errMsg = documentFileCreationError?.message
                        ?: context.getString(R.string.error_permission_not_granted)

                    throw Exception(errMsg, cause)
                }

                setDocumentFile(docFile)
                uri = docFile.uri

                try {
                    // Failure here is only logged and does not stop the download.
                    getPathFromUri(context, docFile.uri)
                } catch (e: Throwable) {
                    Timber.e(e, "Error get real path for uri $uri")
                }

                // use closes the output stream when the block ends, including on an exception or a
                // cancellation.
                docFile.use { outStream ->
                    throwIfCancelled(this@withContext)
                    fetchPlaylist(streamUrl)
                    val playlistInfo = parsePlaylist(streamUrl)
                    val segmentUrls = playlistInfo.segmentUrls
                    val segmentTimes = playlistInfo.segmentTimes
                    val byteRanges = playlistInfo.byteRanges

                    // Resume state is discarded when the playlist now has a different segment
                    // count or the output is empty, because the saved index and offset would no
                    // longer match the file.
                    if (totalSegments > 0 && (totalSegments != segmentUrls.size || (outStream.size() == 0L))) {
                        currentSegmentIndex = -1
                        filePosition = 0L
                        bytesDownloaded = 0L
                        Timber.e("PlaylistDownload resume fail different total segments $totalSegments # ${segmentUrls.size}")
                    }

                    totalSegments = segmentUrls.size

                    val startIndex = findSegmentIndex(segmentTimes, startTime)
                    var endIndex = findSegmentIndex(segmentTimes, endTime)

                    // Clamped into range: a -1 from an empty time list becomes 0.
                    val actualStart = max(0, min(startIndex, segmentUrls.size - 1))
                    // A negative end index or an endTime of 0 or less means the whole rest of the
                    // playlist. This covers -1 from an empty time list.
                    if (endIndex < 0 || endTime <= 0) endIndex = segmentUrls.size - 1
                    endIndex = min(segmentUrls.size - 1, endIndex)

                    val batchSize = 3
                    // Resumes after the last written segment when it lies inside the range. For
                    // example, actualStart 0 and currentSegmentIndex 5 start at 6, while -1 starts
                    // at actualStart.
                    var i = if (currentSegmentIndex >= actualStart) currentSegmentIndex + 1
                    else if (actualStart >= 0) actualStart else 0

                    while (i <= endIndex) {
                        throwIfCancelled(this@withContext)
                        val segmentResults = ArrayList<Pair<Long, File>?>()
                        val batchStartTime = System.currentTimeMillis()

                        // One slot per segment of the batch; slots past the end index stay empty
                        val downloads = (i until i + batchSize).map { index ->
                            val segmentUrl = if (index <= endIndex) segmentUrls.getOrNull(index) else null
                            segmentUrl?.let {
                                val byteRange = byteRanges.getOrNull(index) ?: ByteRange.EMPTY
                                // Each segment runs as a child of the withContext scope, so a
                                // failure or cancellation in one cancels the rest of the batch.
                                async {
                                    downloadSegment(
                                        index,
                                        byteRange.length,
                                        byteRange.offset,
                                        tempSegmentFolder,
                                        it
                                    )
                                }
                            }
                        }

                        // Awaiting in slot order keeps the results in segment order for writing,
                        // whatever order the downloads finish in.
                        for (download in downloads) {
                            segmentResults.add(download?.await())
                        }

                        val batchDuration = System.currentTimeMillis() - batchStartTime

                        throwIfCancelled(this@withContext)

                        val batchBytes = reportProgress(filePosition, outStream, segmentResults)

                        // Counts the filled slots: [a, b, null] gives 2. Only the final batch can
                        // be short.
                        val downloadedCount = when {
                            segmentResults.getOrNull(2) != null -> 3
                            segmentResults.getOrNull(1) != null -> 2
                            else -> 1
                        }

                        bytesDownloaded += batchBytes
                        currentSegmentIndex = i + downloadedCount - 1
                        filePosition = outStream.position()

                        if (checkpointBytes == 0L || bytesDownloaded >= checkpointBytes) {
                            if (bitrate > 0L) {
                                // Durations in seconds times bits per second divided by 8 gives
                                // bytes. For example, 60 s at 800000 bit/s gives 6000000.
                                checkpointBytes = (segmentTimes.subList(actualStart, min(endIndex + 1, totalSegments)).sum()
                                        * bitrate / 8).toLong()
                            } else {
                                // Extrapolates from this batch. With 10 segments in range and
                                // 300000 bytes over 3 segments, the estimate is 1000000. The
                                // estimate only ever grows.
                                val estimatedBytes = (endIndex - actualStart + 1) * batchBytes / downloadedCount
                                if (estimatedBytes > checkpointBytes) {
                                    checkpointBytes = estimatedBytes
                                }
                            }
                        }

                        // Bytes per second for this batch, e.g. 300000 bytes in 1500 ms gives
                        // 200000.
                        val speed = if (batchDuration > 0L) (batchBytes / (batchDuration * 0.001f)).toLong() else 0L
                        // Fraction of segments done in the range, e.g. start 0, end 9 and current
                        // 2 give 3/10 = 0.3.
                        val progress = if (totalSegments > 0) {
                            (currentSegmentIndex - actualStart + 1.0f) / (endIndex - actualStart + 1.0f)
                        } else 0f

                        notifyProgress(progress, speed, bytesDownloaded, checkpointBytes,
                            currentSegmentIndex, totalSegments, filePosition)

                        i += batchSize
                    }

                    // Setting the total equal to the downloaded bytes lets the final callback
                    // report a complete, consistent 100%.
                    checkpointBytes = bytesDownloaded
                    notifyProgress(1.0f, 0L, bytesDownloaded, checkpointBytes,
                        currentSegmentIndex, totalSegments, filePosition)

                    setStatus(DownloadStatus.COMPLETED)
                }

            } finally {
                // Runs on success, failure or cancellation, so no segment connection stays open
                // after the run.
                disconnectAll()
                tempSegmentFolder?.let {
                    storageHelper.canWriteFile(context, it)
                }
            }
        }

        return outfile
    }
}
