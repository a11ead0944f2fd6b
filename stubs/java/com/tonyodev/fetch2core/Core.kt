// Stand-in for Fetch2's core module (com.tonyodev.fetch2core), which is not served here: the
// callback type, the HTTP downloader contract, download blocks and the storage resolver, with only
// the members the app uses. The downloads themselves run in com.tonyodev.fetch2.Fetch.
package com.tonyodev.fetch2core

import android.content.Context
import android.net.Uri
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/** Callback with one result. */
fun interface Func<R> {
    fun call(result: R)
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
    ) {
        /** The file as a uri: a content:// or file:// path as given, a plain path as a file uri. */
        val fileUri: Uri
            get() = if (isUriPath(file)) Uri.parse(file) else Uri.fromFile(File(file))
    }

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

/** True when [path] is a content:// or file:// uri rather than a plain file path. */
fun isUriPath(path: String): Boolean =
    path.isNotEmpty() && (path.startsWith("content://") || path.startsWith("file://"))

/** Where a download's bytes are written, from a position set before the first write. */
interface OutputResourceWrapper : Closeable {
    fun setWriteOffset(offset: Long)
    fun write(byteArray: ByteArray, offSet: Int, length: Int)
    fun flush()
    override fun close()
}

/** Creates, deletes and renames the files that downloads write to, and opens them for writing. */
interface StorageResolver {
    /** Makes sure [file] can be written and returns the path to write to. */
    fun createFile(file: String, increment: Boolean): String
    fun deleteFile(file: String): Boolean
    fun renameFile(oldFile: String, newFile: String): Boolean
    fun fileExists(file: String): Boolean
    /** Opens the file (a path or a content:// or file:// uri) of [request] for writing. */
    fun getRequestOutputResourceWrapper(request: Downloader.ServerRequest): OutputResourceWrapper
}

/** Plain file system storage; uris are opened through the content resolver of [context]. */
open class DefaultStorageResolver(
    protected val context: Context,
    protected val defaultTempDir: String
) : StorageResolver {
    override fun createFile(file: String, increment: Boolean): String {
        if (isUriPath(file)) return file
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

    override fun deleteFile(file: String): Boolean =
        if (file.startsWith("content://")) {
            context.contentResolver.delete(Uri.parse(file), null, null) > 0
        } else {
            File(if (isUriPath(file)) Uri.parse(file).path ?: file else file).delete()
        }

    override fun renameFile(oldFile: String, newFile: String): Boolean = File(oldFile).renameTo(File(newFile))

    override fun fileExists(file: String): Boolean =
        if (isUriPath(file)) File(Uri.parse(file).path ?: "").exists() else File(file).exists()

    override fun getRequestOutputResourceWrapper(request: Downloader.ServerRequest): OutputResourceWrapper {
        val file = request.file
        if (!isUriPath(file) || request.fileUri.scheme == "file") {
            val raf = RandomAccessFile(request.fileUri.path ?: file, "rw")
            return object : OutputResourceWrapper {
                override fun setWriteOffset(offset: Long) = raf.seek(offset)
                override fun write(byteArray: ByteArray, offSet: Int, length: Int) = raf.write(byteArray, offSet, length)
                override fun flush() {}
                override fun close() = raf.close()
            }
        }
        val pfd = context.contentResolver.openFileDescriptor(request.fileUri, "rw")
            ?: throw IOException("Cannot open $file")
        val out = FileOutputStream(pfd.fileDescriptor)
        return object : OutputResourceWrapper {
            override fun setWriteOffset(offset: Long) { out.channel.position(offset) }
            override fun write(byteArray: ByteArray, offSet: Int, length: Int) = out.write(byteArray, offSet, length)
            override fun flush() = out.flush()
            override fun close() {
                out.close()
                pfd.close()
            }
        }
    }
}
