/*
 * Routes three callback interfaces through one object holding a type code and two captured values.
 * a() hands both values to the static y_2.a. invoke chooses by type code among two a_2 calls, a
 * track selection update, the tracks and video size events, and a position change that reports 4.
 */
package com.applovin.exoplayer2.a



import analytics.PlayerEventListener
import com.applovin.exoplayer2.ak
import com.chartboost.sdk.impl.y7_2
import com.google.android.exoplayer2.c1_2
import com.google.android.exoplayer2.e1_2
import listener.ListenerGroup
import selection.SelectionArray

/**
 * Shared callback object; [type] selects which captured action runs.
 */
class n_2(
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    y7_2.b_2,
    ListenerGroup.Notification<Any?> {

    override fun a() {
        val network = first as com.chartboost.sdk.impl.y_2
        val service = second as com.chartboost.sdk.internal.Model.a_2
        com.chartboost.sdk.impl.y_2.a(network, service)
    }

    override fun invoke(o: Any?) {
        when (type) {
            0 -> a_2.g0(first as b_2.a_2, second as ak, o as b_2)

            1 -> a_2.s(first as b_2.a_2, second as com.applovin.exoplayer2.c.e_2, o as b_2)

            // Only the playback info's h field goes along with the selections.
            4 -> {
                val playbackInfo = first as c1_2
                val selections = second as SelectionArray
                (o as e1_2.c_2).H(playbackInfo.h, selections)
            }

            5 -> (o as PlayerEventListener).onTracksEvent()

            // Both video size events fire back to back, in this order.
            6 -> {
                val listener = o as PlayerEventListener
                listener.onVideoSizeEvent()
                listener.onVideoSizeLegacyEvent()
            }

            else -> {
                // Codes 2 and 3, and any code not listed, land here: D gets 4, then X gets 4 with
                // both positions.
                val fromPosition = first as e1_2.d_2
                val toPosition = second as e1_2.d_2
                val playerListener = o as e1_2.c_2
                playerListener.D(4)
                playerListener.X(4, fromPosition, toPosition)
            }
        }
    }
}
