/*
 * Runs one of eleven branches selected by kind, casting the two captured values to the types that
 * branch needs. Most branches make one delegating call. Kind 2 merges an update into a shared
 * holder, counting down its H field and applying the gathered state only when H reaches zero. Kind
 * 4 swaps in a new surface and notifies listeners before releasing the old pair.
 */
package com.applovin.exoplayer2.d

import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.c1_2
import com.google.android.exoplayer2.g1_2
import com.google.android.exoplayer2.i0_2
import com.google.android.exoplayer2.q1_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.tonyodev.fetch2.fetch.p0_2
import qc.`i_2$a`

// Runs one of several unrelated tasks, chosen by kind, on the two captured values.
class TaskRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> g_2.a_2.c(first as g_2.a_2, second as g_2)
            1 -> com.applovin.exoplayer2.m.n_2.a_2.a(
                first as com.applovin.exoplayer2.m.n_2.a_2, second as Exception
            )
            2 -> {
                first as com.google.android.exoplayer2.e0_2
                second as i0_2.d_2
                // Each update takes its count c off H. For example, H = 3 and c = 2 leaves H = 1
                // with nothing applied, and a later update with c = 1 brings H to 0.
                first.H -= second.c
                val pendingAcks: Int = first.H
                // J stays set across updates until the batch is applied below, so a flag raised by
                // an earlier update is kept.
                if (second.d) {
                    first.I = second.e
                    first.J = true
                }
                if (second.f) {
                    first.K = second.g
                }
                if (pendingAcks == 0) {
                    val newTimeline: q1_2 = second.b.a
                    // Going from a non-empty timeline in k0 to an empty one resets l0 to -1 and m0
                    // to 0.
                    if (!first.k0.a.p() && newTimeline.p()) {
                        first.l0 = -1
                        first.m0 = 0L
                    }
                    if (!newTimeline.p()) {
                        val timelines: List<q1_2> = (newTimeline as g1_2).l.asList()
                        // Entry i of o takes timeline i, so both sizes must match.
                        f9.a_2.d(timelines.size == first.o.size)
                        for (i in timelines.indices) {
                            (first.o[i] as com.google.android.exoplayer2.e0_2.d_2).b = timelines[i]
                        }
                    }
                    var positionDiscontinuity: Boolean = false
                    var startPositionUs: Long = -9223372036854775807L
                    if (first.J) {
                        // A discontinuity counts only if some update in the batch set J, and only
                        // when the period id or position differs from k0's b and s.
                        positionDiscontinuity =
                            !(second.b.b == first.k0.b && second.b.d == first.k0.s)
                        if (positionDiscontinuity) {
                            // With a non-empty timeline and b.a() false, g fills the shared period
                            // n and its g is added. For example, d = 1000 and g = 500 give 1500.
                            // Otherwise d is used as is; with no discontinuity the start stays
                            // Long.MIN_VALUE + 1.
                            startPositionUs =
                                if (!newTimeline.p() && !second.b.b.a()) {
                                    val playbackInfo: c1_2 = second.b
                                    val periodId: k8.q_2 = playbackInfo.b
                                    val positionUs: Long = playbackInfo.d
                                    val periodUid: Any? = periodId.a
                                    val period: q1_2.b_2 = first.n
                                    newTimeline.g(periodUid, period)
                                    positionUs + period.g
                                } else {
                                    second.b.d
                                }
                        }
                    } else {
                        positionDiscontinuity = false
                    }
                    // Cleared so the next batch starts without this one's flag.
                    first.J = false
                    first.D0(
                        second.b, 1, first.K, false, positionDiscontinuity,
                        first.I, startPositionUs, -1
                    )
                }
            }
            3 -> {
                first as o8.b_2.b_3
                second as Uri
                first.k = false
                first.b(second)
            }
            4 -> {
                first as h9.j_2
                second as SurfaceTexture
                val surfaceTexture: SurfaceTexture? = first.i
                val surface: Surface? = first.j
                val newSurface = Surface(second)
                // Listeners in c receive the new surface before the previous texture and surface,
                // either possibly null, are released.
                first.i = second
                first.j = newSurface
                for (listener in first.c) {
                    listener.A(newSurface)
                }
                surfaceTexture?.release()
                surface?.release()
            }
            5 -> {
                first as Runnable
                second as qc.i_2.b_2
                // Exceptions from the runnable go to second's a instead of propagating.
                try {
                    first.run()
                } catch (e: Exception) {
                    (second as `i_2$a`).a(e)
                }
            }
            6 -> {
                first as sd.n_2
                second as TaskCompletionSource<Any?>
                try {
                    // The task source always completes, with c()'s value or its exception.
                    second.setResult(first.c())
                } catch (e: Exception) {
                    second.setException(e)
                }
            }
            7 -> {
                first as p0_2
                second as we.k_2
                synchronized(first.c) {
                    second.b()
                }
            }
            8 -> {
                first as bf.i_2
                first.a()
            }
            9 -> {
                first as p0_2
                synchronized(first.c) {
                    val iterator = first.f.iterator()
                    while (iterator.hasNext()) {
                        // Stops at the first entry of f whose a() returns true.
                        if ((iterator.next() as we.k_2).a()) break
                    }
                }
            }
            else -> (first as we.j_2).y(second as we.a_2)
        }
    }

}
