package com.applovin.exoplayer2.a

import android.database.Cursor
import android.util.Log

import abt.ExperimentException
import analytics.PlayerEventListener
import cache.ConfigSnapshot
import com.code.data.scrapper.webview.WebViewScrapper
import com.google.android.exoplayer2.e0_2
import com.google.android.exoplayer2.e1_2
import com.google.android.exoplayer2.r0_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import config.RemoteConfigClient
import listener.Flags
import listener.ListenerGroup
import timber.log.Timber
import reactive.CancelAction
import store.MetadataStore

import kotlin.jvm.internal.Ref

import org.json.JSONException

/**
 * Shared callback object; [type] selects which captured action runs where one
 * interface method serves several callers.
 */
class c0_2(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    com.applovin.exoplayer2.e.a_2.d_2,
    CancelAction,
    MetadataStore.CursorFunction<Any?, Any?>,
    ListenerGroup.IterationDone<Any?>,
    ListenerGroup.Notification<Any?>,
    Continuation<Any?, Any?> {

    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as com.applovin.exoplayer2.e.p).a(timeUs)
    }

    /**
     * Groups cursor rows by the long in column 0, adding one Entry built from columns 1 and 2 per
     * row. Rows with the same key share one set, so duplicate pairs collapse into one entry. The
     * results go into the captured map, and the method always returns null.
     */
    override fun apply(input: Any?): Any? {
        val mediaPeriodInfoHolders = target as MutableMap<Long, MutableSet<MetadataStore.Entry>>
        val cursor = input as Cursor
        // The cursor starts before the first row, so an empty cursor leaves the map unchanged. The
        // cursor is not closed here.
        while (cursor.moveToNext()) {
            val mediaPeriodId = cursor.getLong(0)
            var mediaPeriodInfoHolder = mediaPeriodInfoHolders[mediaPeriodId]
            // The set is created on first sight of a key, so only keys with at least one row get
            // an entry.
            if (mediaPeriodInfoHolder == null) {
                mediaPeriodInfoHolder = HashSet()
                mediaPeriodInfoHolders[mediaPeriodId] = mediaPeriodInfoHolder
            }
            mediaPeriodInfoHolder.add(
                MetadataStore.Entry(
                    cursor.getString(1),
                    cursor.getString(2)
                )
            )
        }
        return null
    }

    override fun then(task: Task<Any?>): Any? {
        when (type) {
            // Copies the task's outcome to the captured source. A failed task with no exception
            // sets neither a result nor an exception.
            9 -> {
                val completion = target as TaskCompletionSource<Any?>
                if (task.isSuccessful) {
                    completion.setResult(task.result)
                } else if (task.exception != null) {
                    completion.setException(task.exception!!)
                }
                return null
            }

            else -> {
                val remoteConfigComponent = target as RemoteConfigClient
                if (task.isSuccessful) {
                    val firebaseRemoteConfig = remoteConfigComponent.fetchedCache
                    // The pending task is swapped for an already completed one while holding the
                    // cache's monitor. The storage clear that follows runs outside that lock.
                    synchronized(firebaseRemoteConfig) {
                        firebaseRemoteConfig.pendingTask = Tasks.forResult(null)
                    }
                    firebaseRemoteConfig.storage.clear()
                    if (task.result != null) {
                        val abtExperiments = (task.result as ConfigSnapshot).abtExperiments
                        val abtIntegrationHelper = remoteConfigComponent.abtUpdater
                        if (abtIntegrationHelper != null) {
                            // Parse and update failures are only logged, and the method still
                            // returns true because the task itself succeeded.
                            try {
                                abtIntegrationHelper.update(RemoteConfigClient.parseExperiments(abtExperiments))
                            } catch (jsonException: JSONException) {
                                Log.e(
                                    "FirebaseRemoteConfig",
                                    "Could not parse ABT experiments from the JSON response.",
                                    jsonException
                                )
                            } catch (abtException: ExperimentException) {
                                Log.w(
                                    "FirebaseRemoteConfig",
                                    "Could not update ABT experiments.",
                                    abtException
                                )
                            }
                        }
                    } else {
                        Log.e(
                            "FirebaseRemoteConfig",
                            "Activated configs written to disk are null."
                        )
                    }
                    // True means the task succeeded, even if its result was null; false otherwise.
                    return true
                }
                return false
            }
        }
    }

    override fun onIterationDone(mediaPeriodInfo: Any?, filtered: Flags) {
        val db = target as e0_2
        val update = e1_2.b_2(filtered)
        (mediaPeriodInfo as e1_2.c_2).g0(db.f, update)
    }

    override fun invoke(o: Any?) {
        when (type) {
            0 -> a_2.p(target as b_2.a_2, o as b_2)

            5 -> {
                val error = target as com.google.android.exoplayer2.m_2
                (o as e1_2.c_2).W(error)
            }

            6 -> (o as PlayerEventListener).onPlayerEvent()

            7 -> {
                val mediaItem = target as r0_2
                (o as e1_2.c_2).j0(mediaItem, 2)
            }

            else -> {
                androidx.recyclerview.widget.b_2.i(target)
                o as e1_2.c_2
                throw NullPointerException()
            }
        }
    }

    override fun run() {
        // Cancel hook. The ref may still hold null if no scrapper was assigned, in which case only
        // the log line runs.
        val pinterestService = target as Ref.ObjectRef<*>
        Timber.d("PinterestService doOnCancel")
        val webViewScrapper = pinterestService.element as WebViewScrapper?
        webViewScrapper?.cancel()
    }
}
