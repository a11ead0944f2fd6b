package app.io

import java.io.Closeable
import okio.Buffer
import okio.Timeout
import java.io.Flushable
import java.io.IOException

/**
 * Destination that accepts bytes taken from a [Buffer].
 */
interface Sink2 : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    /** Returns the timeout for this sink.  */
    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
