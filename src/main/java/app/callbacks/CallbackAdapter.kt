/*
 * Gathers many single-method callback interfaces into one class; each method casts the captured
 * first and second values, and sometimes its argument, to the types it needs. In onResult and
 * invoke, kind picks the branch. A wrong pairing of kind and values throws ClassCastException at
 * the cast.
 */
package app.callbacks

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import callback.ResultListener
import com.applovin.exoplayer2.am
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity
import com.code.app.downloader.manager.DownloadManager2
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.common.collect.o0_2
import download.DownloadError
import events.PlaybackListener
import events.SelectorFunction
import timber.log.Timber
import persistence.EventStore
import queue.QueueItem
import requests.PendingRequests
import source.TrackGroup
import storage.SyncGuard
import tracks.TrackSelector
import upload.Uploader
import util.ListenerSet

class CallbackAdapter(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : CallbackRegistry.Listener, com.applovin.exoplayer2.l.p.a_2, com.applovin.impl.sdk.utils.b_2.a_2,
    ResultListener, SyncGuard.PrefsListener, EventStore.Function, ListenerSet.Event,
    TrackSelector.TrackInfo.Factory, Continuation<Any?, Any?> {
    /**
     * Adds one TrackCandidate per track index of group, each given that index's formatSupport
     * entry; formatSupport shorter than group.length makes the loop throw.
     */
    override fun create(i: Int, group: TrackGroup, formatSupport: IntArray): o0_2 {
        val parameters = first as TrackSelector.Parameters
        val rendererName = second as String
        val listBuilder = com.google.common.collect.v_2.a_2<TrackSelector.TrackCandidate>()
        for (index in 0 until group.length) {
            listBuilder.c(TrackSelector.TrackCandidate(i, group, index, parameters, formatSupport[index], rendererName))
        }
        return listBuilder.f()
    }

    /**
     * The context id is looked up in the passed db. The events query then runs on
     * store.getDatabase(), and its cursor is read through SelectorFunction(5). An item without a
     * context id yields false without querying.
     */
    override fun apply(t: Any?): Any? {
        val store = first as EventStore
        val item = second as QueueItem
        val db = t as SQLiteDatabase
        return EventStore.getContextId(db, item)?.let {
            val cursor = store.getDatabase().rawQuery(
                "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                arrayOf(it.toString())
            )
            EventStore.tryWithCursor(cursor, SelectorFunction(5)) as Boolean
        } ?: false
    }

    /**
     * Kind 3 handles a DownloadError; every other kind handles a result list.
     */
    override fun onResult(t: Any?) {
        when (kind) {
            3 -> {
                t as DownloadError
                val update = first as DownloadUpdate?
                val manager = second as DownloadManager2
                // With no update there is nothing to dispatch, but the throwable is still logged.
                update?.let { DownloadManager2.dispatchStatus(manager, DownloadStatus.ERROR, update) }
                Timber.e(t.throwable)
            }
            else -> {
                val standard = first as ResultListener?
                val emptyCallback = second as ResultListener?
                val result = t as List<*>
                // An empty list sends REQUEST_DOES_NOT_EXIST to the second listener and nothing to
                // the first; a null listener drops that outcome.
                if (result.isNotEmpty()) {
                    standard?.onResult(result.k0())
                } else {
                    emptyCallback?.onResult(DownloadError.REQUEST_DOES_NOT_EXIST)
                }
            }
        }
    }

    /**
     * Marks every item in second as completed in the uploader's store; the null return is the
     * whole result.
     */
    override fun execute(): Any? {
        (first as Uploader).store.markCompleted(second as Iterable<*>)
        return null
    }

    /**
     * Any kind other than 1, 6 or 7 falls through to onRemoved, so a PlaybackListener target is
     * required for all of those.
     */
    override fun invoke(target: Any?) {
        when (kind) {
            1 -> com.applovin.exoplayer2.a.a_2.k(
                first as com.applovin.exoplayer2.a.b_2.a_2,
                second as am,
                target as com.applovin.exoplayer2.a.b_2
            )
            6 -> (target as PlaybackListener).onLoaded()
            7 -> (target as PlaybackListener).onRestored()
            else -> (target as PlaybackListener).onRemoved()
        }
    }

    override fun onActivityCreated(activity: Activity) {
        com.applovin.impl.mediation.debugger.ui.a.d_2.d(
            first as com.applovin.impl.mediation.debugger.b.a.a_2,
            second as com.applovin.impl.sdk.o_2,
            activity as MaxDebuggerAdUnitWaterfallsListActivity
        )
    }

    /**
     * The removal holds tm's monitor, and the task is returned unchanged, so the continuation
     * yields the original task.
     */
    override fun then(task: Task<Any?>): Any? {
        val tm = first as PendingRequests
        val taskId = second as String
        synchronized(tm) { tm.inFlight.remove(taskId) }
        return task
    }
}
