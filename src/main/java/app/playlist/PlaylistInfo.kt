/*
 * Groups a total time with segment URLs, segment times and byte ranges.
 */
package app.playlist

import java.net.URL

data class PlaylistInfo(
  val totalTime: Float,
  val segmentUrls: List<URL>,
  val segmentTimes: List<Float>,
  val byteRanges: List<ByteRange>
)
