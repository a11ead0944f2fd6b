/*
 * Runs one of four jobs chosen by type, each reading first, second and third through casts.
 * Callers must therefore pass the order and types that branch expects, or run throws
 * ClassCastException. Type 0 starts the promotion flow that PromotionImageTarget and
 * PromotionManager continue, types 1 and 2 forward playback calls, and any other type handles an
 * intent and then completes a task.
 */
package com.code.app.utils

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.code.domain.app.model.Promotion
import com.google.android.exoplayer2.l0_2
import com.google.android.exoplayer2.v0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.v_2
import decoder.DecoderReuseResult
import messaging.IntentProcessingService
import source.PlaybackSource
import video.VideoEventListener
import java.util.Date

class TaskRunnable(private val first: Any, private val second: Any, private val third: Any, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // Records the promotion time, then loads the header image (if any) before showing the promotion
                val manager = first as PromotionManager
                val activity = second as Activity
                val promotion = third as Promotion

                // Checked before the time is stored, so a promotion skipped for a gone activity
                // leaves the last promotion time unchanged.
                if (activity.isDestroyed or activity.isFinishing) return

                manager.preferences.edit()
                    .putLong("LAST_PROMOTION_TIME_PREF_KEY", Date().time)
                    .apply()

                // Without a header URL the header step is skipped and loadIconAndShow gets null,
                // so the dialog falls back to a colour header.
                if (!TextUtils.isEmpty(promotion.headerImageUrl)) {
                    val requestBuilder = com.bumptech.glide.Glide.with(activity)
                        .load(promotion.headerImageUrl)
                    requestBuilder.into(PromotionImageTarget(manager, activity, promotion))
                } else {
                    manager.loadIconAndShow(activity, promotion, null)
                }
            }
            1 -> {
                val index = first as v0_2
                @Suppress("UNCHECKED_CAST")
                val wrapper = second as v_2.a_2<PlaybackSource.PeriodId>
                val group = third as PlaybackSource.PeriodId
                val targetGroup = wrapper.f()
                index.c.Q(targetGroup, group)
            }
            2 -> {
                val lifecycle = first as VideoEventListener.Dispatcher
                val handle = second as l0_2
                val instance = third as DecoderReuseResult

                // onFormatChangeStarted is called before onInputFormatChanged, in that order, on
                // the same listener.
                val listener = lifecycle.listener
                listener.onFormatChangeStarted()
                listener.onInputFormatChanged(handle, instance)
            }
            else -> {
                val errorHandler = first as IntentProcessingService
                val eh = second as Intent
                @Suppress("UNCHECKED_CAST")
                val taskSrc = third as TaskCompletionSource<Void?>
                // finally completes the task with null even when handleIntent throws, so anyone
                // waiting on the task is released; the exception still propagates out of run.
                try {
                    errorHandler.handleIntent(eh)
                } finally {
                    taskSrc.setResult(null)
                }
            }
        }
    }
}
