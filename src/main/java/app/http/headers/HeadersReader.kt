package app.http.headers

import java.io.IOException
import okhttp3.Headers
import app.io.h_2

class HeadersReader(
    @JvmField val source: h_2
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
            val line: String = source.q0(bytesRemaining)
            bytesRemaining -= line.length.toLong()
            if (line.length == 0) break // Empty line means end of headers.
            result.b(line)
        }
        return result.build()
    }
}
