/*
 * Runs repository flows for a caller. execute builds the Flowable from repo, subscribes on
 * scheduler, and delivers results on the post-execution thread's scheduler. Delivery goes through
 * a CallbackSubscriber that wraps the callback in ErrorMappingCallback. Each subscriber joins
 * disposables, so destroy cancels every outstanding run once.
 */
package app.usecase

import android.util.Log
import kotlin.Function2
import io.reactivex.rxjava3.internal.functions.ObjectHelper
import com.code.domain.logic.utils.Destroyable
import kotlin.Unit
import exceptions.MediaFileNotFoundException
import failures.NetworkException
import lifecycle.Disposable
import lifecycle.DisposableGroup
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import app.executor.PostExecutionThread
import java.util.Objects

abstract class UseCase<Repo>(
    val scheduler: Scheduler,
    val postExecutionThread: PostExecutionThread,
    val repo: Repo
) : Destroyable {

    val disposables = DisposableGroup()

    open fun <Result : Any> execute(
        flowSource: FlowableSource<Repo, Result>,
        callback: Function2<in Result?, in Throwable?, Unit>
    ): UseCaseHandle {
        val flowable = flowSource.createFlowable(repo)
                .subscribeOn(scheduler)
        val observeScheduler = postExecutionThread.getScheduler()
        Objects.requireNonNull(observeScheduler, "scheduler is null")
        val bufferSize = Flowable.bufferSize()
        ObjectHelper.verifyPositive(bufferSize, "bufferSize")
        // With delayError false, an error is passed on as soon as it reaches observeOn, dropping
        // items still queued; bufferSize bounds that queue (Flowable.bufferSize(), 128 unless
        // configured).
        val observed: Flowable<Result> = flowable.observeOn(observeScheduler, false, bufferSize)
        val subscriber = CallbackSubscriber<Result>(ErrorMappingCallback(callback))
        observed.subscribe(subscriber)
        // Registering the subscriber lets destroy cancel it; the returned handle exposes that same
        // object as a Disposable.
        disposables.add(subscriber)
        return UseCaseHandle(subscriber)
    }

    final override fun destroy() {
        // Any exception from disposal is logged under the Interactor tag, never thrown to the
        // caller.
        try {
            val disposables = this.disposables
            // The unlocked check skips the lock once disposed; the check inside the lock ensures
            // that only one of two racing calls disposes.
            if (!disposables.disposed) {
                // detach the current resources and dispose them outside the lock
                val resources = synchronized(disposables) {
                    // This return leaves destroy entirely, so the losing caller does nothing.
                    if (disposables.disposed) return
                    disposables.disposed = true
                    val current = disposables.resources
                    disposables.resources = null
                    current
                }
                DisposableGroup.disposeAll(resources)
            }
        } catch (e: Throwable) { Log.e("Interactor", e.message, e) }
    }

    class ErrorMappingCallback<Result>(
        private val callback: Function2<in Result?, in Throwable?, Unit>
    ) : ResultCallback<Result> {
        /**
         * A null error passes the result through with null. Otherwise the error is rewrapped with
         * a user message and the original as cause: a NetworkException keeps its own message, or
         * gets the wifi text if that is null; MediaFileNotFoundException gets "Data object not
         * found"; anything else gets the generic retry text.
         */
        override fun onResult(result: Result?, error: Throwable?) {
            val mapped: Exception? = error?.let { Exception(
                when (it) {
                    is NetworkException ->
                        it.message ?: "Connection error. Please turn on your wifi or cellular data."
                    is MediaFileNotFoundException -> "Data object not found"
                    else -> "An error has occurred. Please try again!"
                }, it
            ) }
            callback.invoke(result, mapped)
        }
    }

    class UseCaseHandle(subscriber: CallbackSubscriber<*>) {
        val disposable: Disposable = subscriber
    }
}
