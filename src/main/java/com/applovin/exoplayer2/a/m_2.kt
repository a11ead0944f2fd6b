/*
 * Routes four callback interfaces through one object holding a type code and two captured values.
 * A list result sends its first element to the first callback or, when the list is empty,
 * REQUEST_DOES_NOT_EXIST to the second, and a null callback is skipped. invoke picks a DRM event
 * by type code, and task completion hands the captured Intent back to the captured service.
 */
package com.applovin.exoplayer2.a

import android.content.Intent

import analytics.PlayerEventListener
import callbacks.ResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import errors.DownloadError
import listener.ListenerGroup
import messaging.IntentTaskService

/**
 * Shared callback object; [type] selects which captured action runs.
 */
class m_2(
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    ListenerGroup.Notification<Any?>,
    OnCompleteListener<Any?>,
    ResultCallback<Any?> {

    override fun onResult(downloads: Any?) {
        val onSuccess = first as ResultCallback<Any?>?
        val onFailure = second as ResultCallback<Any?>?
        val objectList = downloads as List<*>
        if (objectList.isNotEmpty()) {
            onSuccess?.onResult(objectList.first())
        } else {
            onFailure?.onResult(DownloadError.REQUEST_DOES_NOT_EXIST)
        }
    }

    override fun invoke(o: Any?) {
        when (type) {
            // For type 0 the second value must be an Exception, or the cast throws.
            0 -> a_2.x(first as b_2.a_2, second as Exception, o as b_2)

            1 -> (o as PlayerEventListener).onDrmEvent()

            2 -> (o as PlayerEventListener).onDrmKeysEvent()

            3 -> (o as PlayerEventListener).onDrmSessionEvent()

            else -> (o as PlayerEventListener).onDrmReleased()
        }
    }

    /**
     * The task's outcome is never read, so success and failure both complete the Intent.
     */
    override fun onComplete(task: Task<Any?>) {
        val downloadUpdate = first as IntentTaskService
        val targetService = second as Intent
        downloadUpdate.completeIntent(targetService)
    }
}
