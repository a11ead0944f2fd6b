package androidx.room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class `i0_2$a`(
    private val continuation: CancellableContinuation<ContinuationInterceptor>,
    private val controlJob: Job,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(coroutineScope: CoroutineScope) {
    // Hands this thread's dispatcher to the waiting caller, then keeps the thread until the job ends.
    continuation.resume(coroutineScope.coroutineContext[ContinuationInterceptor]!!)
    controlJob.join()
  }
}
