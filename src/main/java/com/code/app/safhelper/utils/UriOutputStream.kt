package com.code.app.safhelper.utils

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * UriOutputStream provides a simple OutputStream interface for a file based on
 * a URI.
 *
 */
class UriOutputStream @Throws(IOException::class) constructor(
    context: Context,
    /**
     * Returns the URI for the open stream.
     *
     * @return URI for this stream.
     */
    val uri: Uri,
) : OutputStream() {
    /**
     * Each stream sits on its own descriptor from the content resolver: writes go through the "rw"
     * one, size() reads through the "r" one.
     */
    private var outputStream: FileOutputStream? = null
    private var writeDescriptor: ParcelFileDescriptor? = null
    private var inputStream: FileInputStream? = null
    private var readDescriptor: ParcelFileDescriptor? = null
    /**
     * Writes start at byte 0 and continue from here. Nothing truncates the file, so old bytes past
     * the last written position stay as they were.
     */
    var offset: Long = 0

    /**
     * Creates a new URI file output stream.
     *
     * @param context  The context used to access the content resolver.
     * @param uri The URI to open.
     * @throws IOException if an I/O error occurs.
     */
    init {
        if ("rw" == "rw") {
            val wfd = context.contentResolver.openFileDescriptor(uri, "rw")
            if (wfd != null) {
                // If the resolver returns no descriptor, outputStream stays null and every write
                // or flush throws "File closed".
                outputStream = FileOutputStream(wfd.fileDescriptor)
            }
            writeDescriptor = wfd

            val rfd = context.contentResolver.openFileDescriptor(uri, "r")
            if (rfd != null) {
                // If this read descriptor is missing, size() throws "File closed" even though
                // writes still work.
                inputStream = FileInputStream(rfd.fileDescriptor)
                inputStream?.channel?.size() // size is read but not used
            }
            readDescriptor = rfd
        } else if ("rw" == "r") {
            val rfd = context.contentResolver.openFileDescriptor(uri, "r")
            if (rfd != null) {
                inputStream = FileInputStream(rfd.fileDescriptor)
                inputStream?.channel?.size() // size is read but not used
            }
            readDescriptor = rfd
        }
    }

    /**
     * Closes the file output stream.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    override fun close() {
        // Channels close first, then streams, then descriptors. Nulling the fields afterwards
        // makes a second close a no-op and makes later writes throw.
        inputStream?.channel?.close()
        outputStream?.channel?.close()

        outputStream?.close()
        inputStream?.close()
        readDescriptor?.close()
        writeDescriptor?.close()

        outputStream = null
        inputStream = null
        readDescriptor = null
        writeDescriptor = null
    }

    /**
     * Write a buffer into the file at the current position.
     *
     * @param buffer The buffer to write.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun writeBuffer(buffer: ByteBuffer) {
        val channel = outputStream?.channel ?: throw IOException("File closed")
        // The channel is placed at offset before every write, so each write carries on where the
        // last one ended, whatever else moved the channel.
        channel.position(offset)
        channel.write(buffer)
        offset = channel.position()
        channel.size() // size is read but not used
    }

    /**
     * Sync the file.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    override fun flush() {
        val channel = outputStream?.channel ?: throw IOException("File closed")
        // force(true) flushes file metadata as well as content, then the descriptor itself is
        // synced.
        channel.force(true)

        val writeBuffer = writeDescriptor
        writeBuffer?.fileDescriptor?.sync()
    }

    /**
     * Returns the file position.
     *
     * @return file position.
     */
    @Throws(IOException::class)
    fun position(): Long {
        // This is the tracked offset only; no I/O happens here.
        return offset
    }

    /**
     * Returns the file size in bytes.
     *
     * @return file size.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun size(): Long {
        val channel = inputStream?.channel ?: throw IOException("File closed")
        return channel.size()
    }

    /**
     * Writes a 8-bit byte.
     *
     * @param b value to write.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    override fun write(b: Int) {
        val buffer = ByteBuffer.allocate(1)
        buffer.put(b.toByte())
        // Without rewinding, the buffer would have nothing remaining and no byte would be written.
        buffer.position(0)
        writeBuffer(buffer)
    }

    /**
     * Writes a byte array.
     *
     * @param b data to write.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    override fun write(b: ByteArray) {
        val buffer = ByteBuffer.wrap(b)
        writeBuffer(buffer)
    }

    /**
     * Writes a region of a byte array to the file.
     *
     * @param data    source data
     * @param start   start position in the source
     * @param length  number of bytes to write
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    override fun write(data: ByteArray, start: Int, length: Int) {
        // An out-of-range start or length throws from wrap before anything is written; wrap(data,
        // 2, 3) writes data[2..4].
        val buffer = ByteBuffer.wrap(data, start, length)
        writeBuffer(buffer)
    }
}
