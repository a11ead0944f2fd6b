package app.http.headers

import java.io.IOException
import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import okio.BufferedSource

class HeadersReader(
    @JvmField val source: BufferedSource
) {
    /** Length still allowed for the header lines.  */
    @JvmField
    var bytesRemaining: Long = 256 * 1024 // 256 KiB.

    @Throws(IOException::class)
    fun readHeaders(): Headers {
        val result: Headers.Builder = Headers.Builder()
        while (true) {
            // The budget is passed with each read and shrinks by each line's length, so later
            // lines get less room.
            val line: String = source.readUtf8LineStrict(bytesRemaining)
            bytesRemaining -= line.length.toLong()
            if (line.length == 0) break // Empty line means end of headers.
            addHeaderLenient(result, line)
        }
        return result.build()
    }
}
