package com.code.app.mediaplayer

import com.google.android.exoplayer2.i1_2
import d9.o_2
import f9.f0_2
import k8.h0_2

/**
 * Load control with fixed duration thresholds and a byte target derived from the renderer types.
 */
class PlaybackBufferControl : com.google.android.exoplayer2.j_2() {

    private var targetBufferSize = 0
    private val allocator = o_2()

    private val bufferMultiplier = 4
    /**
     * 15000 * 4 * 1000 = 60,000,000 µs, so 60 s minimum.
     */
    private val minBufferUs: Long = 15000 * bufferMultiplier.toLong() * 1000L
    /**
     * 4 * 30000 * 1000 = 120,000,000 µs, so 120 s maximum.
     */
    private val maxBufferUs: Long = bufferMultiplier.toLong() * 30000 * 1000L
    /**
     * Playback starts once 1 s is buffered, or 5 s after a rebuffer.
     */
    private val bufferForPlaybackUs = 1000000L
    private val bufferForPlaybackAfterRebufferUs = 5000000L

    override fun h(): o_2 = allocator

    override fun d(bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        var minBufferDurationUs = minBufferUs
        var maxBufferDurationUs = maxBufferUs
        if (playbackSpeed > 1f) {
            // At speeds above 1 the minimum is capped at maxBufferUs and the maximum never drops
            // below it, so the range stays valid.
            minBufferDurationUs = f0_2.u(minBufferUs, playbackSpeed).coerceAtMost(maxBufferUs)
            maxBufferDurationUs = f0_2.u(maxBufferUs, playbackSpeed).coerceAtLeast(maxBufferUs)
        }

        // 0 means above the maximum, 2 below the minimum, 1 in between.
        val bufferState = when {
            bufferedDurationUs > maxBufferDurationUs -> 0
            bufferedDurationUs < minBufferDurationUs -> 2
            else -> 1
        }

        // Locked on the allocator, the same lock resetBufferState uses.
        val buffered = synchronized(allocator) { allocator.d * allocator.b }
        val targetBufferReached = buffered >= targetBufferSize

        // Below the minimum it always loads; in range only until the byte target is reached; above
        // the maximum it never loads.
        return bufferState == 2 || (bufferState == 1 && !targetBufferReached)
    }

    override fun g(renderers: Array<i1_2>, trackGroups: h0_2, trackSelections: Array<b9.g_2>) {
        targetBufferSize = 0
        // Unknown renderer types throw, so every renderer must be one of the listed types.
        for (i in renderers.indices) {
            // Buffer size per renderer track type
            targetBufferSize += when (renderers[i].x()) {
                0 -> 144310272 // default
                1 -> 13107200 // audio
                2 -> 131072000 // video
                3, 5, 6 -> 131072 // text, metadata, camera motion
                else -> throw IllegalStateException()
            }
            // This multiplies the running total, not just the video entry, so order matters: video
            // then audio gives 131072000*4 + 13107200 = 537395200, audio then video gives
            // (13107200 + 131072000)*4 = 576716800.
            if (renderers[i].x() == 2)
                targetBufferSize *= 4
        }
        allocator.f(targetBufferSize)
    }

    override fun f(bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean {
        val bufferedDurationToStartUs = if (rebuffering) bufferForPlaybackAfterRebufferUs else bufferForPlaybackUs
        return bufferedDurationToStartUs <= 0 || bufferedDurationUs >= bufferedDurationToStartUs
    }

    override fun i() {
        // i and e also reset the allocator; c clears only the byte target.
        resetBufferState(true)
    }

    override fun c() {
        resetBufferState(false)
    }

    override fun e() {
        resetBufferState(true)
    }

    private fun resetBufferState(resetAllocator: Boolean) {
        targetBufferSize = 0
        if (resetAllocator) {
            synchronized(allocator) {
                if (allocator.a)
                    allocator.f(0)
            }
        }
    }
}
