/*
 * Routes five callback interfaces through one object holding a type code and two captured values,
 * each method casting them as it needs. A list result forwards its first element to the first
 * callback or, when the list is empty, REQUEST_DOES_NOT_EXIST to the second. The activity and task
 * callbacks hand both captured values straight on, and the continuation returns whatever b
 * returns.
 */
package com.applovin.exoplayer2.a

import android.app.Activity

import analytics.PlayerEventListener
import callbacks.ResultCallback
import com.applovin.impl.mediation.debugger.ui.a.d_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import errors.DownloadError
import listener.ListenerGroup

/**
 * Shared callback object; [type] selects which captured action runs.
 */
class l_2(
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    com.applovin.impl.sdk.utils.b_2.a_2,
    ListenerGroup.Notification<Any?>,
    Continuation<Any?, Any?>,
    ResultCallback<Any?> {

    override fun onResult(downloads: Any?) {
        val listener = first as ResultCallback<Any?>?
        val onFailure = second as ResultCallback<Any?>?
        val result = downloads as List<*>
        // Both callbacks are nullable, so a null one is skipped and nothing else is told.
        if (result.isNotEmpty()) {
            listener?.onResult(result.first())
        } else {
            onFailure?.onResult(DownloadError.REQUEST_DOES_NOT_EXIST)
        }
    }

    override fun invoke(o: Any?) {
        when (type) {
            // Only type 0 takes this path; every other code, not just 1, reaches the decoder
            // event.
            0 -> a_2.E(first as b_2.a_2, second as String, o as b_2)

            else -> (o as PlayerEventListener).onDecoderEvent()
        }
    }

    override fun onActivityCreated(activity: Activity) {
        d_2.b(
            first as com.applovin.impl.mediation.debugger.b.a.a_2,
            second as com.applovin.impl.sdk.o_2,
            activity as MaxDebuggerAdUnitDetailActivity
        )
    }

    override fun then(task: Task<Any?>): Any? {
        val component = first as com.google.firebase.remoteconfig.internal.b_2
        val activateTask = second as Map<String, String>
        // A fixed 0L goes first, ahead of the task and the captured map.
        return component.b(0L, task, activateTask)
    }
}
