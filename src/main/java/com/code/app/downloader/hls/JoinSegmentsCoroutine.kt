/*
 * Copies the segment files in list order into one stream from filePos onward, checking for
 * cancellation before each step. It then passes every segment file to the storage helper's
 * canWriteFile. The returned total is the sum of the Long in each pair, not a count of the bytes
 * actually copied.
 */
package com.code.app.downloader.hls

import com.code.app.safhelper.utils.UriOutputStream
import kotlinx.coroutines.CoroutineScope
import okio.buffer
import okio.sink
import okio.source
import java.io.File

/**
 * Writes downloaded segments to an OutputStream starting at [filePos] and returns the summed
 * segment sizes.
 */
class JoinSegmentsCoroutine(private val filePos: Long,
                            private val streamDownload: StreamDownload,
                            private val outStream: UriOutputStream,
                            private val segmentFiles: List<Pair<Long, File?>?>) {


  suspend operator fun invoke(coroutineScope: CoroutineScope): Long {
    var bytes: Long = 0
    streamDownload.throwIfCancelled(coroutineScope)
    outStream.offset = filePos
    streamDownload.throwIfCancelled(coroutineScope)
    val bufferedSink = outStream.sink().buffer()
    streamDownload.throwIfCancelled(coroutineScope)
    for (fileEntry in segmentFiles) {
      streamDownload.throwIfCancelled(coroutineScope)
      // Write file segment.
      val segmentFile = fileEntry?.second
      // A null pair or a null file writes nothing. A null pair adds 0, while a pair with a null
      // file still adds its size.
      if (segmentFile != null) {
        val fileSource = segmentFile.source().buffer()
        // The use block closes each segment source even when cancellation throws inside it.
        fileSource.use {
          streamDownload.throwIfCancelled(coroutineScope)
          bufferedSink.writeAll(fileSource)
          bufferedSink.flush() // Flush
        }
      }
      // Example: the entries (100, f1), null and (50, null) give a total of 150.
      bytes += fileEntry?.first ?: 0L
    }
    streamDownload.throwIfCancelled(coroutineScope)
    bufferedSink.flush() // Flush

    // Reached only when every segment has been written and flushed; a cancellation thrown earlier
    // skips this loop.
    segmentFiles.forEach { fileEntry ->
      val segmentFile = fileEntry?.second
      if (segmentFile != null) {
        streamDownload.storageHelper.canWriteFile(streamDownload.context, segmentFile)
      }
    }
    return bytes
  }

}
