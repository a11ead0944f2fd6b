// Stand-in for Fetch2's core module (com.tonyodev.fetch2core), which is not served here: the
// callback type, the HTTP downloader contract, download blocks and the storage resolver, with only
// the members the app uses. The downloads themselves run in com.tonyodev.fetch2.Fetch.
package com.tonyodev.fetch2core

import java.io.File

/** Callback with one result. */
fun interface Func<R> {
    fun call(result: R)
}

/** Callback with a nullable result. */
fun interface Func2<R> {
    fun call(result: R?)
}

/** Fetches the bytes of a request; Fetch calls [execute] and reads the response body. */
interface Downloader {

    enum class FileDownloaderType { SEQUENTIAL, PARALLEL }

    /** Server answer for a url: code, headers, length; [byteStream] is open only while downloading. */
    class Response(
        val code: Int,
        val isSuccessful: Boolean,
        val contentLength: Long,
        val byteStream: java.io.InputStream?,
        val request: ServerRequest,
        val hash: String,
        val responseHeaders: Map<String, List<String>>,
        val acceptsRanges: Boolean,
        val errorResponse: String?
    )

    class ServerRequest(
        val id: Int,
        val url: String,
        val headers: Map<String, String>,
        val file: String,
        val method: String = "GET"
    )

    val fileDownloaderType: FileDownloaderType

    /** Opens the request; [rangeStart] above 0 asks the server for the rest of the file. */
    fun execute(request: ServerRequest, rangeStart: Long): Response?

    /** Closes what [execute] opened. */
    fun disconnect(response: Response)
}

/** Progress of one part of a download. */
interface DownloadBlock {
    val downloadId: Int
    val blockPosition: Int
    val startByte: Long
    val endByte: Long
    val downloadedBytes: Long
    val progress: Int
}

/** Creates, deletes and renames the files that downloads write to. */
interface StorageResolver {
    /** Makes sure [file] can be written and returns the path to write to. */
    fun createFile(file: String, increment: Boolean): String
    fun deleteFile(file: String): Boolean
    fun renameFile(oldFile: String, newFile: String): Boolean
    fun fileExists(file: String): Boolean
}

/** Plain file system storage. */
open class DefaultStorageResolver : StorageResolver {
    override fun createFile(file: String, increment: Boolean): String {
        var target = File(file)
        if (increment && target.exists()) {
            val base = target.nameWithoutExtension
            val ext = if (target.extension.isEmpty()) "" else "." + target.extension
            var n = 1
            while (target.exists()) {
                target = File(target.parentFile, "$base ($n)$ext")
                n++
            }
        }
        target.parentFile?.mkdirs()
        if (!target.exists()) target.createNewFile()
        return target.absolutePath
    }

    override fun deleteFile(file: String): Boolean = File(file).delete()

    override fun renameFile(oldFile: String, newFile: String): Boolean = File(oldFile).renameTo(File(newFile))

    override fun fileExists(file: String): Boolean = File(file).exists()
}
