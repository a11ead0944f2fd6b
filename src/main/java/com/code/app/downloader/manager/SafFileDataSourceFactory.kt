package com.code.app.downloader.manager

import timber.log.Timber

import android.content.Context
import android.net.Uri
import com.code.app.safhelper.utils.UriOutputStream
import com.tonyodev.fetch2core.DefaultStorageResolver
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.OutputResourceWrapper
import com.tonyodev.fetch2core.isUriPath
import java.io.File
import java.io.IOException

/**
 * Writes download output through [UriOutputStream] so that content and file URIs are supported,
 * falling back to the default output when the stream cannot be opened.
 */
class SafFileDataSourceFactory(
    context: Context,
    errorMessage: String
) : DefaultStorageResolver(context, errorMessage) {

    @Throws(IOException::class)
    override fun getRequestOutputResourceWrapper(dataSpec: Downloader.ServerRequest): OutputResourceWrapper {
        val cacheKey = dataSpec.file
        // A key that passes isUriPath is parsed as a URI. Content and file URIs are kept, and any
        // other key is a file path.
        val uri = when {
            isUriPath(cacheKey) -> Uri.parse(cacheKey)
            dataSpec.fileUri.scheme == "content" || dataSpec.fileUri.scheme == "file" -> dataSpec.fileUri
            else -> Uri.fromFile(File(cacheKey))
        }
        // The stream is opened inside try, so any failure is logged and the default output from
        // the default resolver is used.
        return try {
            object : OutputResourceWrapper {
                /**
                 * Writes start at offset 0 until setWriteOffset moves them.
                 */
                private val outputStream =
                    UriOutputStream(this@SafFileDataSourceFactory.context, uri).apply { offset = 0L }
                override fun setWriteOffset(offset: Long) { outputStream.offset = offset }
                override fun close() { outputStream.close() }
                override fun write(byteArray: ByteArray, offSet: Int, length: Int) { outputStream.write(byteArray, offSet, length) }
                override fun flush() { outputStream.flush() }
            }
        } catch (th: Throwable) {
            Timber.e(th)
            super.getRequestOutputResourceWrapper(dataSpec)
        }
    }
}
