package com.applovin.exoplayer2.a

import com.code.data.scrapper.webview.WebViewScrapper
import io.reactivex.rxjava3.functions.Action
import timber.log.Timber

import kotlin.jvm.internal.Ref

/**
 * Shared callback object; [type] selects which captured action runs where one
 * interface method serves several callers.
 *
 * Its app callback is the Pinterest scrape's cancel action (run). R8 merged library lambdas into
 * the same class (AppLovin's seeker, the transport runtime's cursor reader, Firebase's task
 * continuations, ExoPlayer's listener events): those libraries run their own in this build, so
 * their interfaces are not listed and their methods are kept below as comments.
 */
class c0_2(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : Action {

    /* The libraries' callbacks, as R8 merged them:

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
    */

    override fun run() {
        // Cancel hook. The ref may still hold null if no scrapper was assigned, in which case only
        // the log line runs.
        val pinterestService = target as Ref.ObjectRef<*>
        Timber.d("PinterestService doOnCancel")
        val webViewScrapper = pinterestService.element as WebViewScrapper?
        webViewScrapper?.cancel()
    }
}
