/*
 * Downloads an HLS stream. A StreamTask launches fetchPlaylistExecute for the playlist, and its
 * complete() picks a variant and hands the URLs to downloadAfterCrypto. downloadAfterCrypto
 * launches one coroutine. With no audio URL it downloads the video straight to the output;
 * otherwise it downloads video and audio in parallel through StreamDownload, then muxes them. Both
 * paths report through the listeners. The two stream fields, job and status are shared. Setting
 * status passes it on to whichever streams exist, and entity must be assigned before the download
 * coroutine reads it.
 */
package com.code.app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.FileInfo
import com.code.app.safhelper.SafManager
import com.code.app.downloader.hls.db.entity.DownloadEntity
import instadownload.advanceddownloader.com.R
import java.io.File
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * listener gets the video progress and every lifecycle callback. backgroundListener gets only the
 * audio stream's progress. When no scope is passed, one on the IO dispatcher with a SupervisorJob
 * is created, so a failing launch does not cancel the scope's other launches.
 */
class PlaylistDownload(
    val context: Context,
    val downloadId: Int,
    val downloadFile: String,
    val startTime: Long,
    val endTime: Long,
    val bandwidth: Long,
    var listener: DownloadListener?,
    val backgroundListener: DownloadListener?,
    scope: CoroutineScope? = null
) {

    /**
     * It is read inside the download coroutine. If it is unassigned, that read throws inside the
     * try, and the download is reported through onError with status ERROR.
     */
    lateinit var entity: DownloadEntity
    val storage = SafManager.getStorage(context)
    val scope = scope ?: CoroutineScope(Dispatchers.IO.plus(SupervisorJob(null)))

    var videoStream: StreamDownload? = null
    var audioStream: StreamDownload? = null
    var streamTask: StreamTask? = null
    var job: Job? = null

    /**
     * It is volatile because it is written and read from coroutine threads and the exception
     * handler. The setter copies the value into the video and audio streams that exist at that
     * moment, so a cancel also reaches the running StreamDownloads.
     */
    @Volatile
    var status = DownloadStatus.ADDED
        set(value) {
            field = value
            videoStream?.setStatus(value)
            audioStream?.setStatus(value)
        }

    companion object AttributeParser {
        /**
         * It takes the last "attribute=" that is at index 0 or follows ',', ':' or a space, so a
         * longer name ending in the same text is skipped. In
         * "#EXT-X-STREAM-INF:BANDWIDTH=1000,AVERAGE-BANDWIDTH=900", the last match sits after '-'
         * and is passed over. The search steps back to the one after ':', and "BANDWIDTH" yields
         * "1000".
         */
        fun parseAttribute(line: String, attribute: String): String {
            var vendorSubIndex = line.lastIndexOf("$attribute=")
            while (vendorSubIndex > 0 && line[vendorSubIndex - 1] != ',' && line[vendorSubIndex - 1] != ':' && line[vendorSubIndex - 1] != ' ') {
                vendorSubIndex = line.lastIndexOf("$attribute=", vendorSubIndex - 1)
            }
            // This moves past the name and the '=' sign to the first character of the value.
            vendorSubIndex += attribute.length + 1

            var endIndex = line.indexOf(",", vendorSubIndex)

            // With no comma after the value, the value runs to the end of the line; quotes, as in
            // URI="a.m3u8", are removed below.
            if (endIndex < 0 || endIndex < vendorSubIndex) {
                endIndex = line.length
            }

            return line.substring(vendorSubIndex, endIndex).replace("\"", "")
        }

        /** The attribute's value, or null when the line does not name the attribute. */
        fun getAttributeOrNull(line: String, attribute: String): String? =
            if (line.contains("$attribute=")) parseAttribute(line, attribute) else null

        /**
         * Unlike getAttributeOrNull, this checks only for the bare name and gives an empty string,
         * not null, when the name is absent.
         */
        fun parseAttributeIfPresent(line: String, attribute: String): String {
            return if (line.contains(attribute)) parseAttribute(line, attribute) else ""
        }
    }

    /**
     * The actual cancel runs in a coroutine on the scope, so this returns at once and the caller
     * never waits for the download to stop.
     */
    @Synchronized
    fun cancel() {
        scope.launch { cancelPlaylistDownload(this@PlaylistDownload) }
    }

    /**
     * Folder that holds the temporary files of the downloads.
     */
    private fun externalRoot(context: Context): File {
        // getExternalFilesDirs can hold null entries for storage that is not mounted, so the first
        // non-null one is used. With none, the fallback is a folder named after the app on
        // external storage.
        return context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull()
            ?: File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
    }

    /**
     * Each download gets its own folder. For id 7 and suffix "tmp_video.mp4" this gives
     * ".../file_7/7_tmp_video.mp4". For id -7 the folder is "file_-7" but the file name still
     * starts with "7_".
     */
    internal fun buildOutputPath(suffix: String): String {
        val downloadFolder = File(externalRoot(context), "file_$downloadId")
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs()
        }
        return File(downloadFolder, "${Math.abs(downloadId)}_$suffix").absolutePath
    }

    /**
     * The stored task is dropped and any earlier job is cancelled before launching, so one
     * PlaylistDownload runs at most one stored job. The handler sorts failures in the same order
     * as the catch below: a set CANCELLED status means log only, any other non-cancellation error
     * means ERROR and onError, and a plain cancellation is just logged.
     */
    internal fun downloadAfterCrypto(outfile: String, videoUrl: String, audioUrl: String?) {
        streamTask = null
        job?.cancel(null)
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
            when {
                status == DownloadStatus.CANCELLED -> {
                    Timber.i("CoroutineExceptionHandler: PlaylistDownload cancelled: %s", e.message)
                }

                e !is CancellationException -> {
                    Timber.e(e)
                    status = DownloadStatus.ERROR
                    listener?.onError(e, downloadId)
                }

                else -> {
                    Timber.i("CoroutineExceptionHandler: PlaylistDownload cancelled: %s", e.message)
                }
            }
        }
        job = scope.launch(coroutineExceptionHandler) {
            try {
                // With no separate audio, the single stream is written straight to outfile and no
                // muxing step follows.
                if (audioUrl.isNullOrEmpty()) {
                    val videoDownload = StreamDownload(context, downloadId, startTime, endTime, bandwidth)
                    videoStream = videoDownload
                    videoDownload.apply {
                        // The counters are restored from the entity so a resumed download
                        // continues from its saved segment and byte position.
                        currentSegmentIndex = entity.currentSegmentIndex
                        totalSegments = entity.totalSegments
                        filePosition = entity.filePosition
                        bytesDownloaded = entity.bytesDownloaded
                        checkpointBytes = entity.checkpointBytes
                    }
                    status = DownloadStatus.DOWNLOADING
                    listener?.onDownloading(downloadId)
                    val destination = videoDownload.downloadStream(
                        outfile,
                        URL(videoUrl),
                        "video",
                        progressCallback = { id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos ->
                            listener?.onProgress(id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos)
                        }
                    )
                    status = DownloadStatus.COMPLETED
                    // The reported size is the stream's checkpointBytes, not a size read from the
                    // file.
                    listener?.onCompleted(downloadId, videoDownload.uri, destination, videoDownload.checkpointBytes)
                    storage.canWriteFile(context, File(externalRoot(context), "file_$downloadId"))
                } else {
                    val videoDownload = StreamDownload(context, downloadId, startTime, endTime, bandwidth)
                    videoStream = videoDownload
                    videoDownload.apply {
                        currentSegmentIndex = entity.currentSegmentIndex
                        totalSegments = entity.totalSegments
                        filePosition = entity.filePosition
                        bytesDownloaded = entity.bytesDownloaded
                        checkpointBytes = entity.checkpointBytes
                    }
                    // Bandwidth 0: the audio's expected size is estimated from its segments.
                    val audioDownload = StreamDownload(context, downloadId, startTime, endTime, 0)
                    audioStream = audioDownload
                    audioDownload.apply {
                        // The audio stream resumes from the entity's audio-specific fields, kept
                        // apart from the video ones.
                        currentSegmentIndex = entity.audioCurrentSegmentIndex
                        totalSegments = entity.audioTotalSegments
                        filePosition = entity.audioFilePosition
                        bytesDownloaded = entity.audioBytesDownloaded
                        checkpointBytes = entity.audioCheckpointBytes
                    }
                    status = DownloadStatus.DOWNLOADING
                    listener?.onDownloading(downloadId)
                    // For playlist download it download video and audio file in parallel
                    val videoFile = buildOutputPath("tmp_video.mp4")
                    val audioFile = buildOutputPath("tmp_audio.m4a")

                    // Both asyncs are children of the launch coroutine. If either fails, the other
                    // is cancelled, and the failure comes out of await into the catch below.
                    val videoAsync = async {
                        videoDownload.downloadStream(
                            videoFile,
                            URL(videoUrl),
                            "video",
                            progressCallback = { id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos ->
                                listener?.onProgress(id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos)
                            }
                        )
                    }
                    // Audio progress goes only to backgroundListener, so the main listener's
                    // progress reflects the video stream alone.
                    val audioAsync = async {
                        audioDownload.downloadStream(
                            audioFile,
                            URL(audioUrl),
                            "audio",
                            progressCallback = { id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos ->
                                backgroundListener?.onProgress(id, progress, speed, downloaded, total, eta, segmentIndex, segmentCount, filePos)
                            }
                        )
                    }

                    // Video is awaited first, but both downloads are already running, so the order
                    // only decides which failure surfaces first.
                    val videoResult = videoAsync.await()
                    val audioResult = audioAsync.await()
                    listener?.onProcessing(downloadId)

                    // The temporary files are deleted only after muxing returns. If muxing or a
                    // download throws, they stay in the folder.
                    val combine = withContext(Dispatchers.IO) { muxing(this@PlaylistDownload, videoResult, audioResult, outfile) }
                    File(videoResult).delete()
                    File(audioResult).delete()
                    status = DownloadStatus.COMPLETED
                    // The URI and size come from storage for the combined file that muxing
                    // returned.
                    listener?.onCompleted(downloadId, storage.getUri(context, combine, true), combine, storage.getFileSize(combine))
                    storage.canWriteFile(context, File(externalRoot(context), "file_$downloadId"))
                }
            } catch (e: Throwable) {
                // The CANCELLED check comes first, so an exception that a cancel provokes, of any
                // type, is logged rather than reported through onError.
                when {
                    status == DownloadStatus.CANCELLED -> {
                        Timber.i("FunctionTryCatch: PlaylistDownload cancelled: %s", e.message)
                    }

                    e !is CancellationException -> {
                        Timber.e(e)
                        status = DownloadStatus.ERROR
                        listener?.onError(e, downloadId)
                    }

                    else -> {
                        Timber.i("FunctionTryCatch: PlaylistDownload cancelled: %s", e.message)
                    }
                }
            }
        }
    }


    interface DownloadListener {
        fun onConnecting(downloadId: Int)

        /** Called while the video and audio streams are merged. */
        fun onProcessing(downloadId: Int)

        fun onError(e: Throwable, downloadId: Int)

        /** Called when a cancel (or stop) starts; onPaused follows once the job has ended. */
        fun onCancelling(downloadId: Int)

        /**
         * Called when the download has completed.
         */
        fun onCompleted(downloadId: Int, uri: Uri?, downloadFile: String?, fileSizeDownloaded: Long)

        /**
         * Called to notify the download progress.
         */
        fun onProgress(
            id: Int,
            progress: Float,
            bytesPerSecond: Long,
            downloadedBytes: Long,
            totalBytes: Long,
            etaMillis: Long,
            segmentIndex: Int,
            segmentCount: Int,
            filePosition: Long
        )

        /**
         * Notify download has started.
         */
        fun onDownloading(id: Int)

        /**
         * Notify download has paused.
         */
        fun onPaused(id: Int)
    }

    /**
     * As an inner class it reads the outer bandwidth, job and scope, and its complete() starts the
     * outer download.
     */
    inner class StreamTask(
        val outfile: String,
        val streamUrl: URL,
        val needsProcessing: Boolean,
        var callback: ((fileInfo: FileInfo?, throwable: Throwable?) -> Unit)?
    ) {
        /**
         * This starts as the playlist's own entry: its URL, a guessed file name (empty if none)
         * and size 0.
         */
        val fileInfo: FileInfo = FileInfo(
            streamUrl.toString(),
            URLUtil.guessFileName(streamUrl.toString(), null, null) ?: "",
            0L
        )

        var connection: HttpURLConnection? = null
        var responseCode: Int? = null

        var attempts = 0
        val segments = ArrayList<FileInfo>()
        /** The playlist's lines as fetched (FetchPlaylistParse). */
        val lines = ArrayList<String>()
        /** The highest stream bandwidth of a master playlist, or the fixed one when listed. */
        var maxBandwidth = 0L

        var lastUpdateTime: Long = 0
        var isMasterPlaylist = false

        /**
         * Each call does one of two things. Without needsProcessing it only invokes the callback;
         * otherwise it invokes the callback and then starts the download for the chosen entry.
         * Take variants at 500000, 1000000 and 2000000. Bandwidth 0 picks 2000000, bandwidth
         * 1000000 picks that variant, and 1500000 matches none, so the master entry is passed on.
         */
        fun complete() {
            val fixedBandwidth = bandwidth

            var fileToProcess = fileInfo

            when {
                // With no fixed bandwidth, the highest-bandwidth variant is chosen.
                isMasterPlaylist && fixedBandwidth <= 0 && needsProcessing -> {
                    fileInfo.variants?.maxByOrNull { it.bandwidth }?.let { fileToProcess = it }
                    callback?.invoke(fileToProcess, null)
                    downloadAfterCrypto(outfile, fileToProcess.url, fileToProcess.audioUrl)
                }
                // A positive bandwidth is matched exactly against a variant bandwidth. If no
                // variant matches, the master entry itself is passed on.
                isMasterPlaylist && needsProcessing -> {
                    fileInfo.variants?.find { it.bandwidth == fixedBandwidth }?.let { fileToProcess = it }
                    callback?.invoke(fileToProcess, null)
                    downloadAfterCrypto(outfile, fileToProcess.url, fileToProcess.audioUrl)
                }
                // A media playlist has no variants, so its own entry is downloaded.
                !isMasterPlaylist && needsProcessing -> {
                    callback?.invoke(fileToProcess, null)
                    downloadAfterCrypto(outfile, fileToProcess.url, fileToProcess.audioUrl)
                }
                else -> {
                    callback?.invoke(fileToProcess, null)
                }
            }
            // The callback is cleared, so a second call does not notify it again.
            callback = null
        }

        fun defaultUrl(singleUrl: String, url: URL): URL? {
            // A relative entry is resolved against the folder of the playlist URL. For example,
            // ".../a/b/index.m3u8" with "seg1.ts" becomes ".../a/b/seg1.ts". Any entry starting
            // with "http", including https, is used as is.
            // An entry starting with "/" is resolved against the host of the playlist URL.
            val mainUrl = if (singleUrl.startsWith("/") && !singleUrl.startsWith("//")) {
                "${url.protocol}://${url.authority}$singleUrl"
            } else if (!singleUrl.startsWith("http")) {
                val path = url.toString()
                // Everything up to and including the last '/' of the playlist URL is kept as the
                // base folder.
                path.substring(0, path.lastIndexOf('/') + 1) + singleUrl
            } else singleUrl
            // A string that cannot form a URL is logged and gives null, so callers must handle a
            // missing URL.
            return try { URL(mainUrl) }
            catch (e: MalformedURLException) { Timber.e(e); null }
        }

        /**
         * Start fetching the Streaming download
         */
        fun startFetch() {
            // The fetch job is stored in the shared job field. downloadAfterCrypto cancels
            // whatever job is stored there before it launches the download, so this fetch job is
            // cancelled at that point.
            job = this@PlaylistDownload.scope.launch { fetchPlaylistExecute(this@StreamTask, this@PlaylistDownload) }
        }
    }
}
