/*
 * Groups several callback interfaces into one class. Each overridden method casts target to the
 * one type it needs and acts on it, so an instance only works through the method that matches its
 * target; any other call fails with a ClassCastException. Only invoke reads kind, which selects
 * one of three dispatch forms.
 */
package app.ads.admob

import actions.Action
import analytics.PlaybackListener
import android.database.Cursor
import android.util.Log
import com.applovin.exoplayer2.a.l0_2
import com.applovin.exoplayer2.l.p
import com.code.app.downloader.manager.DownloadManager2
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.logic.utils.ResultEmitterCallback
import com.google.android.exoplayer2.e1_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import consumers.Consumer
import crash.NativeComponent
import crash.NativeComponentProxy
import deferred.DeferredValue
import deferred.ValueProvider
import events.EventDrop
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.internal.operators.flowable.c_2
import kotlinx.coroutines.d0_2
import timber.log.Timber
import persistence.EventStore
import playback.PlaybackEvent
import results.ResultStore
import sources.EmitterSource

class CallbackDispatcher(val target: Any, val kind: Int) :
    p.a_2<Any>,
    Consumer<Any>,
    Action,
    EmitterSource<Any>,
    EventStore.CursorFunction<Cursor, Any?>,
    ResultStore.ResultListener<Any>,
    DeferredValue.Handler<NativeComponent>,
    Continuation<Any?, Any?> {
    /**
     * Marks every remaining cursor row as a dropped event, taking the id from column 0 and the
     * second argument from column 1; the cursor is read to its end here but not closed.
     */
    override fun apply(cursor: Cursor): Any? = (target as EventStore).run {
        while (cursor.moveToNext()) {
            recordDroppedEvent(
                cursor.getInt(0),
                EventDrop.Reason.MESSAGE_TOO_OLD,
                cursor.getString(1))
        }
        null
    }

    /**
     * The incoming value is ignored; each call reports an ERROR status with a fresh, empty
     * DownloadUpdate.
     */
    override fun accept(value: Any) {
        val manager = target as DownloadManager2
        DownloadManager2.notifyStatus(manager, DownloadStatus.ERROR, DownloadUpdate())
    }

    override fun subscribe(emitter: c_2.a_2<Any>) {
        @Suppress("UNCHECKED_CAST")
        val executor = target as (ResultEmitterCallback) -> Unit
        // The catch path checks e() again before handing the error to f(); if reporting throws
        // too, only the original error is logged.
        if (!emitter.e()) {
            try {
                executor(ResultEmitterCallback(emitter))
            } catch (error: Throwable) {
                try {
                    if (!emitter.e()) {
                        emitter.f(error)
                    }
                } catch (reportError: Throwable) {
                    Log.e("RxUtils", error.message, error)
                }
            }
        }
    }

    override fun handle(provider: ValueProvider<NativeComponent>) {
        val proxy = target as NativeComponentProxy
        // Level 3 is Log.DEBUG, so the message appears only when debug logging is enabled for that
        // tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        proxy.componentRef.set(provider.get())
    }

    override fun invoke(o: Any) {
        when (kind) {
            1 -> com.applovin.exoplayer2.a.a_2.I(
                target as com.applovin.exoplayer2.a.b_2.a_2,
                o as com.applovin.exoplayer2.a.b_2
            )
            7 -> (o as e1_2.c_2).v(target as PlaybackEvent)
            else -> (o as PlaybackListener).onPlaybackEvent()
        }
    }

    override fun run() {
        val scrapper = target as WebViewScrapper
        Timber.d("SocialService doOnCancel")
        scrapper.cancel()
    }

    /**
     * trySet calls leave an already completed source unchanged instead of throwing. A task that
     * failed without an exception leaves the source untouched, and the return value is always
     * null.
     */
    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val source = target as TaskCompletionSource<Any?>
        if (task.isSuccessful) {
            source.trySetResult(task.result)
        } else if (task.exception != null) {
            source.trySetException(task.exception!!)
        }
        return null
    }
}
