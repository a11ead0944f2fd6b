package com.code.app.downloader.manager

import timber.log.Timber

import android.content.Context
import android.net.Uri
import com.code.app.safhelper.utils.UriOutputStream
import java.io.File
import java.io.IOException

/**
 * Writes download output through [UriOutputStream] so that content and file URIs are supported,
 * falling back to the default output when the stream cannot be opened.
 */
class SafFileDataSourceFactory(
    context: Context,
    errorMessage: String
) : bf.b_2(context, errorMessage) {

    @Throws(IOException::class)
    override fun g(dataSpec: bf.d_2.c_2): bf.s_2 {
        val cacheKey = dataSpec.c
        // A key that passes bf.g_2.t is parsed as a URI. Content and file URIs are kept, and any
        // other key is a file path.
        val uri = when {
            bf.g_2.t(cacheKey) -> Uri.parse(cacheKey)
            dataSpec.d.scheme == "content" || dataSpec.d.scheme == "file" -> dataSpec.d
            else -> Uri.fromFile(File(cacheKey))
        }
        // The stream is opened inside try, so any failure is logged and the default output from
        // super.g is used.
        return try {
            object : bf.s_2 {
                /**
                 * Writes start at offset 0 until c moves them.
                 */
                private val outputStream =
                    UriOutputStream(this@SafFileDataSourceFactory.a, uri).apply { offset = 0L }
                override fun c(offset: Long) { outputStream.offset = offset }
                override fun close() { outputStream.close() }
                override fun d(buffer: ByteArray, length: Int) { outputStream.write(buffer, 0, length) }
                override fun flush() { outputStream.flush() }
            }
        } catch (th: Throwable) {
            Timber.e(th)
            super.g(dataSpec)
        }
    }
}
