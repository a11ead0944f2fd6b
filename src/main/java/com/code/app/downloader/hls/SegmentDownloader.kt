/*
 * Fetches one HLS segment over HTTP into a file in folder, optionally asking for only a byte
 * range, and returns the byte count together with the file. The owning StreamDownload supplies the
 * context for the User-Agent, the cancellation check and a shared set of open connections that
 * each attempt joins and then leaves. A failed attempt is retried after a pause unless the owner
 * is cancelled.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okio.buffer
import okio.sink
import okio.source
import timber.log.Timber
import app.downloader.client.getUserAgent
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class SegmentDownloader(
    private val rangeLength: Int,
    private val rangeOffset: Int,
    private val folder: File,
    private val segmentIndex: Int,
    private val segmentUrl: URL,
    private val owner: StreamDownload,
) {
    suspend fun download(scope: CoroutineScope): Pair<Long, File> {
        var rangeHeader = ""
        if (rangeLength > 0) {
            // HTTP ranges include both ends, so offset 100 and length 50 give 100-149; a length of
            // 0 or less leaves this empty and the whole resource is fetched.
            rangeHeader = "$rangeOffset-${rangeOffset + rangeLength - 1}"
        }
        var nameRange = ""
        if (rangeHeader.isNotEmpty()) {
            nameRange = "$rangeHeader" + "_"
        }
        // Invoked at once with System.nanoTime(), so the name is fixed before the loop and every
        // retry writes the same file; seed 5, index 2, range 100-149 and a.ts give
        // seg_5_2_100-149_a.ts.
        val outFile = { seed: Long ->
            val urlFile = File(segmentUrl.file)
            val name = "seg_${seed}_${segmentIndex}_$nameRange${urlFile.name}"
            var f = File(folder, name)
            if (f.absolutePath.length >= 255) {
                // Path too long: replace the base name with its MD5 hash, keep the extension
                val urlFile2 = File(segmentUrl.file)
                // BigInteger drops leading zeros, so the hex is padded back to 32 digits.
                val b = BigInteger(
                    1, MessageDigest
                        .getInstance("MD5")
                        .digest(urlFile2.nameWithoutExtension.toByteArray())
                )
                    .toString(16)
                    .padStart(32, '0')
                val fileName = "seg_${segmentIndex}_$nameRange$b." + urlFile2.extension
                f = File(folder, fileName)
            }
            f
        }(System.nanoTime())
        var attempt = 0
        // Retries up to 3 times, pausing 2 s between attempts
        while (true) {
            owner.throwIfCancelled(scope)
            var conn: HttpURLConnection? = null
            try {
                conn = segmentUrl.openConnection() as HttpURLConnection
                owner.activeConnections.add(conn)
                owner.throwIfCancelled(scope)
                conn.setRequestProperty("User-Agent", getUserAgent(owner.context))
                if (rangeHeader.isNotEmpty()) {
                    conn.setRequestProperty("Range", "bytes=$rangeHeader")
                }
                conn.connect()
                owner.throwIfCancelled(scope)
                var total = 0L
                conn.inputStream.source().buffer().use { src ->
                    owner.throwIfCancelled(scope)
                    // FileOutputStream truncates the file, so a retry overwrites partial data;
                    // total is the count writeAll reports.
                    total = FileOutputStream(outFile).sink().buffer().use { sink ->
                        val written = sink.writeAll(src)
                        sink.flush()
                        written
                    }
                }
                return Pair(total, outFile)
            } catch (e: Exception) {
                // A cancelled owner rethrows at once; otherwise the failure seen with attempt at
                // 3, the fourth try, rethrows.
                if (owner.status == DownloadStatus.CANCELLED || attempt >= 3) {
                    Timber.d(e)
                    throw e
                }
                attempt++
                delay(2000L)
            } finally {
                // Runs on return and rethrow alike, so a finished or failed attempt does not stay
                // in the shared set.
                conn?.let { owner.activeConnections.remove(it) }
            }
        }
    }
}
