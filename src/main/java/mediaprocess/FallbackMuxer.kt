/*
 * Opens one MediaExtractor per input and a framework muxer on the output, and takes the first
 * video track and the first audio track. It copies all video samples, then all audio samples, and
 * stops the muxer. A missing video track fails; a missing audio track gives a video-only file.
 * Everything is released even when a step throws.
 */
package mediaprocess

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.IOException
import java.nio.ByteBuffer

/**
 * The muxer of the Android framework: copies the video track of the video file and the audio
 * track of the audio file, sample by sample, into an MP4 (android.media.MediaMuxer).
 */
class FallbackMuxer : MediaMuxer {

    override fun mux(videoFile: String, audioFile: String, outputFile: String) {
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        val muxer = android.media.MediaMuxer(outputFile, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            videoExtractor.setDataSource(videoFile)
            audioExtractor.setDataSource(audioFile)
            val videoTrack = selectTrack(videoExtractor, "video/")
            val audioTrack = selectTrack(audioExtractor, "audio/")
            // Checked before any addTrack, so the muxer is never started without video; the
            // finally block still releases it.
            if (videoTrack < 0) throw IOException("No video track in $videoFile")
            val muxVideo = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack))
            val muxAudio = if (audioTrack >= 0) muxer.addTrack(audioExtractor.getTrackFormat(audioTrack)) else -1
            muxer.start()
            copySamples(videoExtractor, muxer, muxVideo)
            if (muxAudio >= 0) copySamples(audioExtractor, muxer, muxAudio)
            muxer.stop()
        } finally {
            videoExtractor.release()
            audioExtractor.release()
            muxer.release()
        }
    }

    /** Selects and returns the first track whose mime type starts with [prefix], or -1. */
    private fun selectTrack(extractor: MediaExtractor, prefix: String): Int {
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: continue
            if (mime.startsWith(prefix)) {
                extractor.selectTrack(i)
                return i
            }
        }
        return -1
    }

    private fun copySamples(extractor: MediaExtractor, muxer: android.media.MediaMuxer, track: Int) {
        // One 1 MiB buffer (1 shl 20 = 1,048,576 bytes) is reused for every sample, so each sample
        // must fit in it.
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            info.offset = 0
            info.size = extractor.readSampleData(buffer, 0)
            // A negative size means the extractor has run out of samples on the selected track.
            if (info.size < 0) break
            info.presentationTimeUs = extractor.sampleTime
            // Only the sync flag carries over, as the muxer's key-frame flag; other extractor
            // flags are dropped.
            info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            muxer.writeSampleData(track, buffer, info)
            extractor.advance()
        }
    }
}
