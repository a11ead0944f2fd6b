package com.applovin.exoplayer2.a

import android.content.Context

import com.code.app.MainApplication
import com.code.app.downloader.manager.TotalDownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Func

/**
 * Shared callback object; [type] selects which captured action runs.
 *
 * Its app callbacks are the Firebase installation id listener (MainApplication) and Fetch's error
 * callback of a retried download. R8 merged library lambdas into the same class (ExoPlayer's video
 * track candidates, the transport runtime's dropped-event record, AppLovin's analytics event, remote
 * config's fetch bookkeeping): those libraries run their own in this build, so their interfaces are
 * not listed and their methods are kept below as comments.
 */
class x_2(
    @JvmField val type: Int,
    @JvmField val data: Any?,
    @JvmField val target: Any?
) : OnCompleteListener<String>,
    Func<Error> {

    /* ExoPlayer DefaultTrackSelector's video track candidates and the transport runtime's
       dropped-event record, as R8 merged them:

    /**
     * Builds one candidate per track. A track is within the limit when its area is no larger than
     * the smallest track that still fills the viewport to 98%.
     */
    override fun create(rendererIndex: Int, trackGroups: TrackGroupInfo, selected: IntArray): o0_2<*> {
        val trackSelectorParameters = data as TrackChooser.Constraints
        val rendererFormatSupports = target as IntArray
        val absoluteSupport = rendererFormatSupports[rendererIndex]
        val maxVideoWidth = trackSelectorParameters.viewportWidth
        var minimumAreaSuggestion = Int.MAX_VALUE
        // Int.MAX_VALUE in either viewport dimension means no bound, so minimumAreaSuggestion
        // stays MAX_VALUE and every track qualifies.
        if (maxVideoWidth != Int.MAX_VALUE) {
            val maxVideoHeight1 = trackSelectorParameters.viewportHeight
            if (maxVideoHeight1 != Int.MAX_VALUE) {
                var referenceWidth: Int
                var referenceHeight: Int

                for (trackGroupIndex in 0 until trackGroups.length) {
                    val format = trackGroups.formats[trackGroupIndex]

                    val trackFormatWidth = format.s
                    val trackFormatHeight = format.t
                    // Tracks without positive dimensions never set the bound.
                    if (trackFormatWidth > 0 && trackFormatHeight > 0) {
                        // The viewport may be rotated to match the track's orientation.
                        if (!trackSelectorParameters.viewportOrientationMayChange || (trackFormatWidth > trackFormatHeight) == (maxVideoWidth > maxVideoHeight1)) {
                            referenceWidth = maxVideoWidth
                            referenceHeight = maxVideoHeight1
                        } else {
                            referenceWidth = maxVideoHeight1
                            referenceHeight = maxVideoWidth
                        }

                        // Cross-multiplying compares aspect ratios without division. For a
                        // 1920x1080 viewport and a 1280x720 track, both products are 1382400, so
                        // the target becomes 1920 x ceil(1382400/1280) = 1920x1080.
                        val scaledReferenceWidth = referenceWidth * trackFormatHeight
                        val scaledReferenceHeight = referenceHeight * trackFormatWidth

                        val adjustedTargetSize: Point =
                            if (scaledReferenceHeight >= scaledReferenceWidth) {
                                // (a + b - 1) / b is ceiling division for positive values.
                                Point(
                                    referenceWidth,
                                    (scaledReferenceWidth + trackFormatWidth - 1) / trackFormatWidth
                                )
                            } else {
                                Point(
                                    (scaledReferenceHeight + trackFormatHeight - 1) / trackFormatHeight,
                                    referenceHeight
                                )
                            }

                        val trackMinimumArea = trackFormatWidth * trackFormatHeight

                        // The 0.98 factor accepts tracks slightly under the fitted size. A
                        // 1920x1080 target accepts widths from 1881 and heights from 1058.
                        if (trackFormatWidth >= (adjustedTargetSize.x * 0.98f).toInt() &&
                            trackFormatHeight >= (adjustedTargetSize.y * 0.98f).toInt() &&
                            trackMinimumArea < minimumAreaSuggestion
                        ) {
                            minimumAreaSuggestion = trackMinimumArea
                        }
                    }
                }
            }
        }

        val resultBuilder = v_2.a_2<Any?>()

        for (trackGroupIndex in 0 until trackGroups.length) {
            val format = trackGroups.formats[trackGroupIndex]
            // A -1 in either dimension marks an unknown size. Such tracks fall outside the limit
            // once a limit exists.
            val pixelCount = if (format.s != -1 && format.t != -1) {
                format.s * format.t
            } else -1

            // With no limit found, every track counts as within the limit, including tracks of
            // unknown size.
            val isWithinLimit =
                minimumAreaSuggestion == Int.MAX_VALUE || pixelCount != -1 && pixelCount <= minimumAreaSuggestion

            val trackFormatSupport = selected[trackGroupIndex]
            resultBuilder.c(
                TrackChooser.VideoCandidate(
                    rendererIndex,
                    trackGroups,
                    trackGroupIndex,
                    trackSelectorParameters,
                    trackFormatSupport,
                    absoluteSupport,
                    isWithinLimit
                )
            )
        }

        return resultBuilder.f()
    }

    /**
     * Records each entry as a dropped event with reason INVALID_PAYLOD, using the value as the id
     * and the key as the name. An empty map records nothing.
     */
    override fun perform(): Any? {
        val attrHelper = data as EventUploader
        val attrIds = target as Map<String, Int>
        for ((key, value) in attrIds) {
            val attrId = value.toLong()
            val reason = DroppedEvent.Reason.INVALID_PAYLOD
            var networkKeyName = key

            attrHelper.metricsStore.recordDropped(attrId, reason, networkKeyName)
        }

        return null
    }

    */

    /**
     * A null update leaves the manager untouched. Unlike l0_2, the error value is not stored on
     * the update.
     */
    override fun call(result: Error) {
        val downloadClient = data as DownloadUpdate?
        val downloadStatus = target as TotalDownloadManager
        val downloadError = result
        downloadClient?.let {
            downloadStatus.dispatchStatus(DownloadStatus.ERROR, downloadClient)
        }
    }

    /* AppLovin's bundled ExoPlayer analytics event, as R8 merged it:

    override fun invoke(o: Any?) {
        when (type) {
            0 -> a_2.u(data as b_2.a_2, target as an.a_2, o as b_2)

            else -> (o as PlayerEventListener).onStateEvent()
        }
    }
    */

    /**
     * Only a successful task with a non-null string sets the user id, both on the reward ad
     * manager and in analytics.
     */
    override fun onComplete(task: Task<String>) {
        val context = data as MainApplication
        val addFavoritesPermission = target as Context
        if (task.isSuccessful) {
            val user = task.result
            if (user != null) {
                val adForTeaseUseCase = context.rewardAdManager
                adForTeaseUseCase.installationId = user

                FirebaseAnalytics.getInstance(addFavoritesPermission).setUserId(user)
            }
        }
    }

    /* Firebase Remote Config's fetch bookkeeping, as R8 merged it:

    /**
     * On success, writes status -1 and the captured date under the metadata lock. On failure,
     * throttle exceptions go to g() and all others to f(). A failure with no exception changes
     * nothing. The task is returned as is.
     */
    override fun then(task: Task<Any?>): Any? {
        val config = data as com.google.firebase.remoteconfig.internal.b_2
        val configUpdateDate = target as Date
        if (task.isSuccessful) {
            val configMetadata = config.h
            synchronized(configMetadata.b) {
                configMetadata.a.edit().putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", configUpdateDate.time).apply()
            }
        } else {
            val taskException = task.exception
            if (taskException != null) {
                if (taskException is FetchThrottleException) {
                    config.h.g()
                } else {
                    config.h.f()
                }
            }
        }

        return task
    }
    */
}
