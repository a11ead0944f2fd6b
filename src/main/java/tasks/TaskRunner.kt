/*
 * Packs many unrelated deferred calls into one Runnable type. An integer kind selects the branch,
 * and target and arg are cast to that branch's expected types when run executes. The branches
 * cover advancing a serial executor, forwarding listener callbacks, one-time provider setup,
 * thread priority setup, error reporting around a task, forced report upload and intent handling.
 * A wrong kind for the given objects fails with a ClassCastException at run time, not at
 * construction.
 */
package tasks

import android.content.Intent
import android.database.SQLException
import android.os.Process
import android.os.StrictMode
import android.util.Log
import api.ApiClient
import api.ResponseConsumer
import codec.CodecListener
import com.applovin.exoplayer2.d.g_2
import com.applovin.exoplayer2.l.w_2
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.impl.c4_2
import com.inmobi.media.cx
import components.OptionalProvider
import executors.ExceptionPolicies
import executors.PriorityThreadFactory
import inject.Provider
import java.util.concurrent.CountDownLatch
import logging.Logging
import messaging.IntentHandler
import model.Report
import playback.PlaybackListener
import playerutil.PlayerUtil
import reports.ReportQueue
import runtime.TransportImpl
import runtime.TransportRuntime
import transport.Priority
import transport.Transport
import video.VideoRenderer

/** Runs one of several deferred calls, selected by [kind], on [target] with [arg]. */
class TaskRunner(val kind: Int, val target: Any?, val arg: Any?) : Runnable {

    /**
     * Maps to kind 10. The policy becomes target and the task becomes arg, swapping the order the
     * parameters are given in.
     */
    constructor(task: Runnable, handler: ExceptionPolicies.Policy) : this(10, handler, task)

    override fun run() {
        // Kind 1 and any other value not listed fall through to the final branch.
        when (kind) {
            0 -> {
                val hook = target as TaskExecutors.SerialExecutor
                val real = arg as Runnable
                // scheduleNext runs in finally, so the serial executor moves to its next task even
                // when this one throws.
                try {
                    real.run()
                } finally {
                    hook.scheduleNext()
                }
            }
            2 -> {
                val decoder = target as g_2.a_2
                val runnable = arg as g_2
                g_2.a_2.d(decoder, runnable)
            }
            3 -> {
                val producerWrapper = target as w_2
                val prod = arg as w_2.b_2
                w_2.a(producerWrapper, prod)
            }
            4 -> {
                val listener = target as InterstitialCallback
                val ad = arg as Interstitial
                c4_2.c(listener, ad)
            }
            5 -> {
                val receiverWrapper = target as PlaybackListener.EventDispatcher
                val e = arg as Exception
                val sdkInt = PlayerUtil.sdkInt
                // Delivers the exception to the dispatcher's listener on whichever thread runs
                // this task.
                receiverWrapper.listener.onError(e)
            }
            6 -> {
                val runnable = target as VideoRenderer.PendingChange
                val renderer = arg as VideoRenderer
                // Applies the pending change's key and value to the renderer.
                renderer.applyChange(runnable.key, runnable.value)
            }
            7 -> {
                val decoder = target as CodecListener.EventDispatcher
                val dataId = arg as String
                val sdkInt = PlayerUtil.sdkInt
                decoder.listener.onReleased(dataId)
            }
            8 -> {
                val target = target as OptionalProvider
                val argument = arg as Provider
                // provide may succeed only once; a second call finds the delegate already replaced
                // and throws.
                if (target.delegate !== OptionalProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The delegate is swapped and the waiting handler taken out under the provider's
                // lock. The handler is then called outside the lock.
                val handler = synchronized(target) {
                    val pending = target.handler
                    target.handler = null
                    target.delegate = argument
                    pending
                }
                handler.handle(argument)
            }
            9 -> {
                val runner = target as PriorityThreadFactory
                val task = arg as Runnable
                // Sets the priority, and the StrictMode policy if there is one, on the current
                // thread before the task runs, so both apply for the task's whole run.
                Process.setThreadPriority(runner.threadPriority)
                val threadPolicy = runner.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                task.run()
            }
            10 -> {
                val task = arg as Runnable
                val handler = target as ExceptionPolicies.Policy
                // A failing task is reported through the policy and then rethrown, so the caller
                // still sees the exception.
                try {
                    task.run()
                } catch (e1: Exception) {
                    (handler as ExceptionPolicies.ReportingPolicy).report(e1)
                    throw e1
                }
            }
            11 -> {
                val sender = target as ReportQueue
                val finishedSignal = arg as CountDownLatch
                try {
                    val transport: Transport<Report> = sender.transport
                    // An upload is forced at the highest priority, but only for TransportImpl
                    // instances; any other transport is just logged.
                    val priority = Priority.HIGHEST
                    if (transport is TransportImpl<*>) {
                        val transportContext = transport.transportContext.withPriority(priority)
                        TransportRuntime.getInstance().uploader.upload(transportContext, 1)
                    } else {
                        val tag = Logging.getTag("ForcedSender")
                        // Level 5 is Log.WARN, so the message is written only when warnings are
                        // enabled for the tag.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport))
                        }
                    }
                } catch (e1: SQLException) {
                }
                // Reached after success, after the warning path or after a swallowed SQLException,
                // releasing the thread waiting on the latch.
                finishedSignal.countDown()
            }
            12 -> {
                val activity = target as IntentHandler
                val nextIntent = arg as Intent
                // Only the intent is forwarded, through the static handler.
                IntentHandler.handleIntent(nextIntent)
            }
            13 -> {
                val message = target as cx
                val error = arg as String
                cx.c(message, error)
            }
            else -> {
                val runner = target as ResponseConsumer
                val task = arg as ApiClient.Response
                // Queues the API response on the consumer.
                runner.pushTask(task)
            }
        }
    }
}
