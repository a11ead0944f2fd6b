/*
 * Bridges a Flowable to a ResultCallback: it accepts one subscription, requests without limit, and
 * forwards each item or error as a pair. Completion detaches the callback. Cancelling through
 * Disposable cancels the held subscription.
 */
package app.usecase

import io.reactivex.rxjava3.exceptions.ProtocolViolationException
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper
import lifecycle.Disposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.core.FlowableSubscriber
import org.reactivestreams.Subscription
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference

class CallbackSubscriber<T : Any>(
    downstream: UseCase.ErrorMappingCallback<T>
) : FlowableSubscriber<T>, Disposable {

    val subscription = AtomicReference<Subscription>()

    var downstream: ResultCallback<T>? = downstream

    override fun onSubscribe(s: Subscription) {
        Objects.requireNonNull(s, "next is null")
        var added = false
        // Only the first subscription is kept. A second one finds the reference set, so the loop
        // ends with added false.
        while (true) {
            if (subscription.compareAndSet(null, s)) { added = true; break }
            if (subscription.get() != null) { added = false; break }
        }
        if (!added) {
            s.cancel()
            // After cancel the reference holds CANCELLED, so a late subscription is cancelled
            // quietly; any other held value means a second subscribe, which is reported to
            // RxJavaPlugins.
            if (subscription.get() !== SubscriptionHelper.CANCELLED) {
                val cls = CallbackSubscriber::class.java
                RxJavaPlugins.onError(ProtocolViolationException(
                    "It is not allowed to subscribe with a(n) ${cls.name} multiple times. Please create a fresh instance of ${cls.name} and subscribe that to the target source instead."
                ))
            }
        }
        // Long.MAX_VALUE asks for every item at once, so no further requests are ever made.
        if (added) subscription.get().request(Long.MAX_VALUE)
    }

    override fun onNext(t: T) {
        // Items arrive with a null error and errors with a null result, matching ResultCallback's
        // pair.
        downstream?.onResult(t, null)
    }

    override fun onError(t: Throwable) {
        downstream?.onResult(null, t)
    }

    override fun onComplete() {
        // Clearing downstream makes any later signal a no-op.
        downstream = null
    }

    override fun cancel() {
        SubscriptionHelper.cancel(subscription)
    }
}
