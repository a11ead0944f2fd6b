// Stand-in for Fetch2's OkHttp module (com.tonyodev.fetch2okhttp), which is not served here:
// opens a download's request with the given OkHttp client.
package com.tonyodev.fetch2okhttp

import com.tonyodev.fetch2core.Downloader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Sends the request through OkHttp with a Range header built from rangeStart, wraps the reply, and
 * keeps only a successful non-HEAD response open in a synchronized map until disconnect closes it;
 * every other response closes at once.
 */
class OkHttpDownloader @JvmOverloads constructor(
    okHttpClient: OkHttpClient? = null,
    override val fileDownloaderType: Downloader.FileDownloaderType = Downloader.FileDownloaderType.SEQUENTIAL
) : Downloader {

    private val client: OkHttpClient = okHttpClient ?: OkHttpClient()
    private val open = java.util.Collections.synchronizedMap(HashMap<Downloader.Response, Response>())

    override fun execute(request: Downloader.ServerRequest, rangeStart: Long): Downloader.Response? {
        val builder = Request.Builder().url(request.url)
        for ((k, v) in request.headers) builder.header(k, v)
        if (rangeStart > 0) builder.header("Range", "bytes=$rangeStart-")
        if (request.method == "HEAD") builder.head()
        val response = client.newCall(builder.build()).execute()
        val headers = response.headers.toMultimap()
        val body = response.body
        val length = body?.contentLength() ?: -1L
        val result = Downloader.Response(
            code = response.code,
            isSuccessful = response.isSuccessful,
            contentLength = length,
            byteStream = if (response.isSuccessful && request.method != "HEAD") body?.byteStream() else null,
            request = request,
            hash = response.header("Content-MD5") ?: "",
            responseHeaders = headers,
            acceptsRanges = response.code == 206 || response.header("Accept-Ranges") == "bytes",
            errorResponse = if (response.isSuccessful) null else response.message
        )
        if (result.byteStream == null) response.close() else open[result] = response
        return result
    }

    override fun disconnect(response: Downloader.Response) {
        open.remove(response)?.close()
    }
}
