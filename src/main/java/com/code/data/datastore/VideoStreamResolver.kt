/*
 * Turns a media link into a WebViewResult. A direct MP4 link gives one video result. An HLS
 * playlist is downloaded over HTTP, and each of its variant-stream lines becomes a child result
 * under one master-playlist result. createVideoResult is the entry point and calls
 * parseHlsPlaylist, which uses getAttributeValue and getResolutionWithFrameRate to read tag
 * attributes and resolveUrl to turn variant and audio-group URIs into absolute URLs. Errors are
 * caught in createVideoResult and stored in a fallback result whose URL has been rewritten by the
 * parser's urlConverter rules. The object keeps no state between calls, and the network I/O blocks
 * the calling thread.
 */
package com.code.data.datastore

import timber.log.Timber

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Size
import android.webkit.URLUtil
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import failure.ErrorResponseException
import instadownload.advanceddownloader.com.R
import playlist.MediaGroup
import restrictions.RestrictedMediaException
import java.io.ByteArrayOutputStream
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.ceil

object VideoStreamResolver {


    /**
     * Downloads the playlist text. If the text has no BANDWIDTH attribute, it returns (false,
     * empty result); otherwise it returns (true, master result) with one child per variant stream
     * that could be built. A 403 response is never returned: it is thrown as
     * RestrictedMediaException when the body mentions manifest_restricted, and as
     * ErrorResponseException otherwise. A malformed playlistUrl makes the URL constructor throw.
     */
    @JvmStatic
    @Throws(IOException::class, RestrictedMediaException::class, ErrorResponseException::class)
    fun parseHlsPlaylist(
        context: Context,
        playlistUrl: String?,
        mediaInfo: WebViewResult?,
        connectorConfig: ContentParser
    ): Pair<Boolean, WebViewResult> {
        // The desktop user-agent string is used when the parser config asks for it; otherwise the
        // mobile string is filled with the OS release, device model and build display.
        val userAgent = if (connectorConfig.useUAPC) {
            context.getString(R.string.user_agent_string_pc)
        } else {
            context.getString(
                R.string.user_agent_string,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
        }
        val connection = URL(playlistUrl).openConnection() as HttpURLConnection
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connect()
        val responseCode = connection.responseCode
        // Only 403 gets its own branch; for any other error status, HttpURLConnection throws
        // IOException when inputStream is read below.
        return when (responseCode) {
            403 -> {
                var errorBody: String = ""
                val errorStream = connection.errorStream
                // The error stream can be null when the server sent no body; errorBody then stays
                // empty and an ErrorResponseException with an empty message is thrown.
                if (errorStream != null) {
                    val output = ByteArrayOutputStream()
                    output.sink().buffer().use { buffer -> errorStream.source().use { buffer.writeAll(it) } }
                    errorBody = String(output.toByteArray(), Charsets.UTF_8)
                }
                connection.disconnect()

                if (errorBody.contains("manifest_restricted")) {
                    throw RestrictedMediaException(errorBody)
                } else {
                    throw ErrorResponseException(errorBody)
                }
            }

            else -> {
                val content = connection.inputStream.source().buffer().use { source ->
                    val output = ByteArrayOutputStream()
                    output.sink().buffer().use { buffer ->
                        buffer.writeAll(source)
                    }
                    String(output.toByteArray(), Charsets.UTF_8)
                }

                // In HLS, BANDWIDTH appears on variant tags of a master playlist, so a playlist
                // without it is treated as a plain media playlist and the caller falls back to a
                // generic result.
                if (!content.contains("BANDWIDTH")) {
                    Pair(false, WebViewResult())
                } else {
                    val playlistBaseUrl = URL(playlistUrl)
                    val lines = content.lines()
                    val resultVariants = ArrayList<WebViewResult>()
                    // Groups are collected during the same pass, so a variant finds its AUDIO
                    // group only when the #EXT-X-MEDIA line appears above it.
                    val mediaGroups = ArrayList<MediaGroup>()
                    // Collect variant streams (BANDWIDTH lines other than I-frame streams) and media groups
                    for (i in lines.indices) {
                        val line = lines[i]
                        // I-frame-only streams also carry BANDWIDTH but are skipped.
                        if (!line.startsWith("#EXT-X-I-FRAME-STREAM-INF") && line.contains("BANDWIDTH")) {

                            // Any failure while building one variant is only logged and that
                            // variant is dropped, so the master result may have fewer children
                            // than the playlist has variants.
                            try {
                                val resolution = getResolutionWithFrameRate(line)
                                // A missing or non-numeric BANDWIDTH becomes 0.
                                val bandwidth = getAttributeValue(line, "BANDWIDTH").toLongOrNull() ?: 0L
                                val resourceUri = if (line.contains("URI")) {
                                    getAttributeValue(line, "URI")
                                } else {
                                    // Without a URI attribute, the variant's URI is the next line;
                                    // a tag on the last line throws IndexOutOfBoundsException,
                                    // which the catch below absorbs.
                                    lines[i + 1]
                                }
                                var audioMediaGroup: MediaGroup? = null
                                if (line.contains("AUDIO")) {
                                    val audioGroupId = getAttributeValue(line, "AUDIO")
                                    audioMediaGroup = mediaGroups.firstOrNull {  it.type == "AUDIO" && it.groupId == audioGroupId }
                                }
                                val videoUrl = resolveUrl(resourceUri, playlistBaseUrl)
                                val variant = WebViewResult().apply {
                                    isVideo = true
                                    isLiveStream = true
                                    this.bandwidth = bandwidth
                                    isResolutionVariants = true
                                    this.resolution = resolution
                                    url = videoUrl.toString()
                                    // parentTitle keeps the name before the extension swap, e.g. a
                                    // title "clip.m3u8" gives parentTitle "clip.m3u8" and title
                                    // "clip.mp4".
                                    title = mediaInfo?.title ?: URLUtil.guessFileName(playlistBaseUrl.toString(), null, null)
                                    parentTitle = title
                                    title = (title ?: "").replace(".m3u8", ".mp4")
                                    // Example: "1080p30" becomes "1080", parsed as Size(0, 1080);
                                    // "1920x1080" has no 'p', stays whole and parses as 1920×1080;
                                    // an empty resolution fails toInt, leaving width and height
                                    // unset.
                                    val formattedRes = resolution.substringBefore("p").replace(" ", "")
                                    var size: Size? = null
                                    try {
                                        size = if (formattedRes.indexOf("x") != -1) Size.parseSize(formattedRes) else Size(0, formattedRes.toInt())
                                    } catch (ignored: Throwable) {}
                                    size?.let {
                                        width = it.width
                                        height = it.height
                                    }
                                    // mediaUrl is the absolute URI of the matched audio group, or
                                    // null when no group matched or its URI was empty;
                                    // regionDownloadable is true when mediaUrl ended up null or
                                    // empty.
                                    this.mediaUrl = audioMediaGroup?.uri?.takeIf { it.isNotEmpty() }?.let { resolveUrl(it, playlistBaseUrl)?.toString() }
                                    regionDownloadable = mediaUrl == null || mediaUrl!!.isEmpty()
                                    thumb = mediaInfo?.thumb
                                }
                                resultVariants.add(variant)
                            } catch (t: Throwable) {
                                Timber.d("Error %s", t.message)
                            }

                        } else if (line.startsWith("#EXT-X-MEDIA")) {
                            // Extract media attributes: URI, TYPE, GROUP-ID, NAME
                            val mediaUri = getAttributeValue(line, "URI")
                            val mediaType = getAttributeValue(line, "TYPE")
                            val mediaGroupId = getAttributeValue(line, "GROUP-ID")
                            val mediaName = getAttributeValue(line, "NAME")
                            // Groups without TYPE or GROUP-ID are not kept, because variants look
                            // them up by both.
                            if (mediaType.isNotEmpty() && mediaGroupId.isNotEmpty()) {
                                val mediaGroup = MediaGroup(mediaType,  mediaGroupId,  mediaName, uri =  mediaUri)
                                mediaGroups.add(mediaGroup)
                            }
                        }
                    }

                    // Build the master playlist result
                    val masterResult = WebViewResult().apply {
                        isVideo = true
                        isMasterPlaylist =  true
                        isLiveStream = true
                        url = playlistBaseUrl.toString()
                        title =  mediaInfo?.title ?: URLUtil.guessFileName(url, null, null)
                        title = title?.replace(".m3u8", ".mp4") ?: ""
                        // Unlike the variants, the master takes parentTitle straight from
                        // mediaInfo.
                        parentTitle =  mediaInfo?.parentTitle
                        children = resultVariants
                        thumb = mediaInfo?.thumb
                    }

                    return Pair(true, masterResult)

                }

            }
        }

    }

    /**
     * Returns the text after attr= up to the next comma, with all double and single quotes
     * removed, or an empty string when the attribute is absent. The loop skips matches not
     * preceded by ',' or ':', so looking up "ID" passes over "GROUP-ID="; a match at index 0 is
     * accepted. Example: "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360" with RESOLUTION
     * gives "640x360". A quoted value containing a comma, such as CODECS="avc1.4d401f,mp4a.40.2",
     * is cut at that comma to "avc1.4d401f".
     */
    @JvmStatic
    fun getAttributeValue(line: String, attr: String): String {
        var attrIndex = line.indexOf("$attr=")
        while (attrIndex > 0 && line[attrIndex - 1] != ',' && line[attrIndex - 1] != ':') attrIndex = line.indexOf("$attr=", attrIndex + 1)
        if (attrIndex != -1) {
            var comma = line.indexOf(",", attrIndex + attr.length + 1)
            // With no comma after the value, the value runs to the end of the line.
            if (comma < 0 || comma < attrIndex + attr.length + 1) {
                comma = line.length
            }
            return line.substring(attrIndex + attr.length + 1, comma).replace("\"", "").replace("'", "")
        }
        return ""
    }

    /**
     * Returns the VIDEO attribute when it is set to anything but "chunked". Otherwise it returns
     * the height followed by "p" and the frame rate rounded up: RESOLUTION=1280x720 with
     * FRAME-RATE=29.970 gives "720p30". When FRAME-RATE is missing or not a number, the raw
     * RESOLUTION, such as "1280x720", is returned.
     */
    @JvmStatic
    fun getResolutionWithFrameRate(line: String): String {
        val resolution = getAttributeValue(line, "RESOLUTION")
        val frameRate = getAttributeValue(line, "FRAME-RATE")
        var videoResType = getAttributeValue(line, "VIDEO").replace("\"", "")
        if ((videoResType.isEmpty() || videoResType == "chunked")) {
            if (frameRate.isEmpty()) return resolution
            try {
                videoResType = formatResolution(resolution) + ceil(frameRate.toFloat()).toInt()
            } catch (t: Throwable) {
                return resolution
            }
        }
        return videoResType
    }

    @JvmStatic
    fun formatResolution(res: String): String {
        val parts: List<String> = res.split("x")
        // Takes the part after the first 'x' as the height: "1280x720" gives "720p". A value
        // without 'x' is returned with a trailing space, e.g. "720" gives "720 ".
        return if (parts.size >= 2) parts[1] + "p" else "$res "
    }

    /**
     * Returns null instead of throwing when the combined text is not a valid URL. The "http"
     * prefix check also matches "https" links.
     */
    @JvmStatic
    fun resolveUrl(link: String, baseUrl: URL): URL? {
        // Links starting with "http" are kept as they are. Links starting with '/' are resolved
        // against the base's server root. Others are appended after the base's
        // last '/', e.g. ".../a/master.m3u8" with "v/720.m3u8" gives ".../a/v/720.m3u8".
        val completeLink = if (link.startsWith("http")) link else if (link.startsWith("/")) "${baseUrl.protocol}://${baseUrl.authority}$link" else "${baseUrl.toString().substring(0, baseUrl.toString().lastIndexOf('/') + 1)}$link"
        return try {
            URL(completeLink)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * When m3u8 is false, the extension comes from the file name guessed from resUrl. An "mp4"
     * extension returns a simple video result at once, and an "m3u8" playlist with variants
     * returns the master result. Everything else falls through to the generic result at the end,
     * which carries the caught Throwable, or null: other extensions, media playlists without
     * BANDWIDTH, and thrown errors such as a 403.
     */
    @JvmStatic
    fun createVideoResult(
        context: Context,
        resUrl: String,
        result: WebViewResult?,
        parser: ContentParser,
        m3u8: Boolean
    ): WebViewResult {
        var error: Throwable? = null
        try {
            var urlFileName: String? = URLUtil.guessFileName(resUrl, null, null)
            // Determine file extension based on whether it's an HLS stream or not
            val ext = if (m3u8) "m3u8" else urlFileName?.let { File(it).extension }
            if (ext == "mp4") {
                // If it's a direct MP4 video
                return WebViewResult().apply {
                    isVideo = true
                    url = convertUrl(resUrl, parser)
                    title = result?.title ?: urlFileName
                }
            } else if (ext == "m3u8") {
                // Process M3U8 playlists
                val hlsResult = parseHlsPlaylist(context, resUrl, result, parser)
                val hasVariants = hlsResult.first
                val webViewResult = hlsResult.second
                if (hasVariants) {
                    return webViewResult
                }
            }
        } catch (t: Throwable) {
            error = t
            Timber.e(error)
        }
        return WebViewResult().apply {
            this.error = error
            isVideo = true
            this.url = convertUrl(resUrl, parser)
            title = result?.title ?: URLUtil.guessFileName(url, null, null)
        }
    }

    @JvmStatic
    fun convertUrl(fromUrl: String, parserInstance: ContentParser): String {
        var url = fromUrl
        val converter: Map<String, String> = parserInstance.urlConverter
        for (regex in converter.keys) {
            val value = converter[regex]
            url = url.replace(regex.toRegex(), value!!)
        }
        return Uri.parse(url).toString()
    }


}
