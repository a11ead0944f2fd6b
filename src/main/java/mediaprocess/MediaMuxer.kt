package mediaprocess

/**
 * Joins a video file and an audio file into one MP4. HLS downloads with a separate audio stream
 * use it (MuxingCoroutine): an FFmpeg implementation found by reflection, else FallbackMuxer.
 */
interface MediaMuxer {
    /** Writes [outputFile] from the tracks of [videoFile] and [audioFile]; throws on failure. */
    fun mux(videoFile: String, audioFile: String, outputFile: String)
}
