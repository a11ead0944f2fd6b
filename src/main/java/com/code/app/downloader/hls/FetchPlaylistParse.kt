/*
 * Downloads an HLS playlist over HTTP and turns it into a list of stream variants on the task's
 * file info. Every line is stored in task.lines while #EXT-X-MEDIA renditions are gathered. A
 * second pass reads each BANDWIDTH tag line for bitrate, resolution and audio group, and builds a
 * FileInfo from each later non-comment URI line using those values. The connection is kept on the
 * task so a cancel can disconnect it during the read.
 */
package com.code.app.downloader.hls

import timber.log.Timber

import android.webkit.URLUtil
import com.code.app.downloader.hls.PlaylistDownload.AttributeParser
import com.code.app.downloader.hls.PlaylistDownload.StreamTask as FetchPlaylist
import com.code.app.downloader.model.Dimensions
import com.code.app.downloader.model.FileInfo
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import app.downloader.client.getUserAgent

class FetchPlaylistParse(
    private val task: FetchPlaylist,
    private val playlist: PlaylistDownload,
) {
    suspend fun run() {
        var resolution = ""
        var audioUri: String? = null
        var bandwidth = 0L
        val connection = task.streamUrl.openConnection() as HttpURLConnection
        // Stored before connecting so FetchPlaylistCancel can disconnect it while the body is
        // still being read.
        task.connection = connection
        connection.setRequestProperty("User-Agent", getUserAgent(playlist.context))
        connection.connect()
        // The response code is recorded on the task before the body is read.
        task.responseCode = connection.responseCode
        BufferedReader(InputStreamReader(connection.inputStream)).use { bufferedReader ->
            var readLine: String? = ""
            var fileInfos: ArrayList<FileInfo>? = null
            val mediaTypes = ArrayList<MediaType>()
            // First pass: keep every line and collect the alternative media renditions
            while (true) {
                val nextLine = bufferedReader.readLine()
                if (nextLine == null) {
                    break
                }
                readLine = nextLine
                task.lines.add(readLine)
                if (readLine.contains("#EXT-X-MEDIA")) {
                    val uriValue = AttributeParser.getAttributeOrNull(readLine, "URI")
                    // The URI attribute is passed through task.defaultUrl together with the stream
                    // URL, and a rendition is kept only when that gives a non-empty string.
                    val mediaUrl = uriValue?.let { task.defaultUrl(it, task.streamUrl) }
                    val uri = mediaUrl?.toString()
                    if (!uri.isNullOrEmpty()) {
                        mediaTypes.add(
                            MediaType(
                                AttributeParser.getAttributeOrNull(readLine, "TYPE"),
                                AttributeParser.getAttributeOrNull(readLine, "GROUP-ID"),
                                AttributeParser.getAttributeOrNull(readLine, "NAME"),
                                uri,
                                AttributeParser.getAttributeOrNull(readLine, "DEFAULT"),
                                AttributeParser.getAttributeOrNull(readLine, "LANGUAGE")
                            )
                        )
                    }
                }
            }
            // Second pass: a stream line uses the attributes of the tag line before it
            var i = 0
            for (line in task.lines) {
                val bandwidthLine = line.contains("BANDWIDTH")
                if (bandwidthLine) {
                    // Lines before the first BANDWIDTH line are skipped; once this loop sets the
                    // flag, it never clears it.
                    task.isMasterPlaylist = true
                }
                if (task.isMasterPlaylist) {
                    if (bandwidthLine) {
                        try {
                            // If toLong throws, bandwidth keeps the value from the previous tag
                            // line, and this line's resolution and audio are not read.
                            bandwidth = AttributeParser.parseAttribute(line, "BANDWIDTH").toLong()
                            val fixedBandwidth = playlist.bandwidth
                            // A fixed bandwidth only wins on an exact match, and a later larger
                            // variant still raises the maximum. For example, with fixed 800000 and
                            // variants 800000 then 1200000, maxBandwidth goes 800000, then
                            // 1200000.
                            task.maxBandwidth = if (fixedBandwidth <= 0 || bandwidth != fixedBandwidth) {
                                maxOf(bandwidth, task.maxBandwidth)
                            } else {
                                bandwidth
                            }
                            if (line.contains("RESOLUTION")) {
                                resolution = AttributeParser.parseAttribute(line, "RESOLUTION")
                            }
                            if (line.contains("AUDIO")) {
                                val audioGroup = AttributeParser.getAttributeOrNull(line, "AUDIO")
                                // Takes the first AUDIO rendition whose GROUP-ID matches. The
                                // result is null when there is no match.
                                audioUri = mediaTypes.firstOrNull { it.type == "AUDIO" && it.groupId == audioGroup }?.uri
                            }
                            if (bandwidth == task.maxBandwidth) {
                                val bestResolution = resolution
                            }
                        } catch (e: NumberFormatException) {
                            Timber.d("NumberFormatException%s", e.message)
                        }
                    } else if (line.isNotEmpty() && !line.startsWith("#")) {
                        val streamUrl = task.defaultUrl(line, task.streamUrl)
                        val streamUri = streamUrl?.toString()
                        if (!streamUri.isNullOrEmpty()) {
                            // The list is created lazily, so streams stay null when no URI line
                            // follows a BANDWIDTH line.
                            val list = fileInfos ?: ArrayList<FileInfo>().also { fileInfos = it }
                            val fileName = URLUtil.guessFileName(streamUri, null, null) ?: ""
                            list.add(
                                FileInfo(
                                    streamUri, fileName, 0, false,
                                    Dimensions.parse(resolution), null, null, null, null, null,
                                    resolution, null, autoExtractRange = true, false,
                                    false, true, false, null, 0, false,
                                    false, null, false, 0L, null,
                                    bandwidth, audioUri
                                )
                            )
                        }
                    }
                }
                i++
            }

            task.fileInfo.setHasBandwidth(task.isMasterPlaylist)
            // Sorted by mime in descending order, then distinctBy keeps the first FileInfo for
            // each uniqueKey.
            task.fileInfo.setStreams(
                fileInfos?.sortedWith(FileInfoComparator())?.distinctBy { it.uniqueKey() }
            )
        }
    }

    /**
     * Reverses the arguments of compareValues, so mimes sort in descending order.
     */
    private class FileInfoComparator : Comparator<FileInfo> {
        override fun compare(o1: FileInfo, o2: FileInfo): Int {
            return compareValues(o2.mime, o1.mime)
        }
    }
}
