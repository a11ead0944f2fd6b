/*
 * Adapts ExoPlayer's DefaultLoadControl behind mutable fields: every LoadControl method forwards
 * to one lazily built delegate, so the fields must be set before the player makes its first call.
 */
package com.code.app.mediaplayer

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator

/**
 * The player's load control. PlayerManager.initExoPlayer scales it from PlayerConfig.bufferSize
 * before the player is built: targetBufferSize counts units of UNIT_BYTES, and the minimum and
 * maximum buffer durations keep their ratio to it. The values are read once, when the player
 * first asks for them.
 */
class BufferConfig : LoadControl {

    /**
     * Defaults to 2 units, which is 2 × 33,554,432 = 67,108,864 target bytes.
     */
    var targetBufferSize: Long = 2L
    var minBufferUs: Long = 15_000_000L
    var maxBufferUs: Long = 50_000_000L

    private val delegate: DefaultLoadControl by lazy {
        // Microseconds become milliseconds, with a floor of 2500 ms; the default 15,000,000 µs
        // gives 15,000 ms.
        val minMs = (minBufferUs / 1000L).toInt().coerceAtLeast(2500)
        // DefaultLoadControl's builder rejects a maximum below the minimum, so the maximum is
        // raised to at least minMs.
        val maxMs = (maxBufferUs / 1000L).toInt().coerceAtLeast(minMs)
        // Because of the 2500 floor, the rebuffer threshold always comes out as 2500 and never
        // exceeds minMs. The byte target is clamped to the Int range, so 100 units (3,355,443,200
        // bytes) become 2,147,483,647.
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(minMs, maxMs, 1000, 2500.coerceAtMost(minMs))
            .setTargetBufferBytes((targetBufferSize * UNIT_BYTES).coerceIn(UNIT_BYTES, Int.MAX_VALUE.toLong()).toInt())
            .build()
    }

    override fun onPrepared() = delegate.onPrepared()

    override fun onTracksSelected(renderers: Array<out Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<out ExoTrackSelection>) =
        delegate.onTracksSelected(renderers, trackGroups, trackSelections)

    override fun onStopped() = delegate.onStopped()

    override fun onReleased() = delegate.onReleased()

    override fun getAllocator(): Allocator = delegate.allocator

    override fun getBackBufferDurationUs(): Long = delegate.backBufferDurationUs

    override fun retainBackBufferFromKeyframe(): Boolean = delegate.retainBackBufferFromKeyframe()

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean =
        delegate.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed)

    override fun shouldStartPlayback(bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean =
        delegate.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs)

    companion object {
        // 32 MiB per unit of targetBufferSize.
        const val UNIT_BYTES = 32L * 1024 * 1024
    }
}
