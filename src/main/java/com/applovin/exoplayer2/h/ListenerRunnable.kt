/*
 * Runs one of three branches selected by kind, casting up to four captured values to what each
 * branch needs.
 */
package com.applovin.exoplayer2.h

import java.util.LinkedHashSet

// Runs one of several unrelated tasks, chosen by kind, on the captured values.
class ListenerRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> q_2.a_2.a(
                first as q_2.a_2, second as q_2,
                third as j_2, fourth as m_2
            )
            1 -> {
                // Kind 1 unpacks a and b from the event in first and passes them, with third and
                // fourth, to S on second.
                val event = first as k8.v_2.a_2
                (second as k8.v_2).S(
                    event.a, event.b, third as k8.l_2, fourth as k8.o_2
                )
            }
            else -> {
                first as ye.a_2
                val download = fourth as we.a_2?
                synchronized(first.a) {
                    for (listener in first.a as LinkedHashSet<we.i_2>) {
                        listener.a()
                        if (download != null) {
                            listener.b()
                        }
                    }
                }
            }
        }
    }

}
