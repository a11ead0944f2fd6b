/*
 * Replaces ExoPlayer's load decisions with fixed time thresholds plus a byte target summed from
 * the selected track types. Track selection sets the byte target on a private allocator, and
 * shouldContinueLoading compares buffered time and allocated bytes against it. The prepare, stop
 * and release callbacks clear the target.
 */
package com.code.app.mediaplayer

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Util

class PlaybackBufferControl : DefaultLoadControl() {

    private var targetBufferSize = 0
    private val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)

    private val bufferMultiplier = 4
    /**
     * minBufferUs is 60,000,000 us (60 s) and maxBufferUs is 120,000,000 us (120 s). Playback
     * starts after 1 s is buffered, or after 5 s following a rebuffer.
     */
    private val minBufferUs: Long = 15000 * bufferMultiplier.toLong() * 1000L
    private val maxBufferUs: Long = bufferMultiplier.toLong() * 30000 * 1000L
    private val bufferForPlaybackUs = 1000000L
    private val bufferForPlaybackAfterRebufferUs = 5000000L

    override fun getAllocator(): DefaultAllocator = allocator

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        var minBufferDurationUs = minBufferUs
        var maxBufferDurationUs = maxBufferUs
        // Above normal speed the thresholds scale by speed. At 2x the minimum becomes 120 s,
        // capped at the maximum, and the maximum becomes 240 s.
        if (playbackSpeed > 1f) {
            minBufferDurationUs = Util.getMediaDurationForPlayoutDuration(minBufferUs, playbackSpeed).coerceAtMost(maxBufferUs)
            maxBufferDurationUs = Util.getMediaDurationForPlayoutDuration(maxBufferUs, playbackSpeed).coerceAtLeast(maxBufferUs)
        }

        val bufferState = when {
            bufferedDurationUs > maxBufferDurationUs -> 0
            bufferedDurationUs < minBufferDurationUs -> 2
            else -> 1
        }

        val buffered = synchronized(allocator) { allocator.totalBytesAllocated }
        val targetBufferReached = buffered >= targetBufferSize

        // Loading always continues below the minimum and never above the maximum. In between, it
        // continues only while allocated bytes stay under the byte target.
        return bufferState == 2 || (bufferState == 1 && !targetBufferReached)
    }

    override fun onTracksSelected(renderers: Array<out Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<out ExoTrackSelection>) {
        targetBufferSize = 0
        // Unknown renderer types throw, so every selected renderer must be one of the listed types.
        for (i in renderers.indices) {
            if (trackSelections[i] == null) continue
            // Buffer size per renderer track type
            val rendererBufferSize = when (renderers[i].trackType) {
                0 -> 144310272 // default
                1 -> 13107200 // audio
                2 -> 131072000 // video
                3, 5, 6 -> 131072 // text, metadata, camera motion
                else -> throw IllegalStateException()
            }
            // Only the video entry is multiplied, so order does not matter: video and audio give
            // 131072000*4 + 13107200 = 537395200.
            targetBufferSize += if (renderers[i].trackType == 2) rendererBufferSize * 4 else rendererBufferSize
        }
        allocator.setTargetBufferSize(targetBufferSize)
    }

    override fun shouldStartPlayback(bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean {
        val bufferedDurationToStartUs = if (rebuffering) bufferForPlaybackAfterRebufferUs else bufferForPlaybackUs
        // Playback speed and the live offset are not considered; only buffered time against the 1
        // s or 5 s threshold decides.
        return bufferedDurationToStartUs <= 0 || bufferedDurationUs >= bufferedDurationToStartUs
    }

    override fun onPrepared() {
        // onPrepared and onReleased also reset the allocator; onStopped clears only the byte target.
        resetBufferState(true)
    }

    override fun onStopped() {
        resetBufferState(false)
    }

    override fun onReleased() {
        resetBufferState(true)
    }

    /**
     * With the target at 0 the byte check always counts as reached. Until tracks are selected
     * again, loading therefore continues only below the 60 s minimum.
     */
    private fun resetBufferState(resetAllocator: Boolean) {
        targetBufferSize = 0
        if (resetAllocator) {
            // The allocator trims on reset, so its byte target drops to 0.
            allocator.reset()
        }
    }
}
