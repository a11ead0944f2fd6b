/*
 * Runs a Callable and resumes a waiting coroutine with its value or thrown error.
 */
package androidx.room

import java.util.concurrent.Callable
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

internal class CallableJob(
    private val callable: Callable<Any?>,
    private val continuation: CancellableContinuation<Any?>
) {
    fun run() {
        // Any Throwable is caught, so the continuation is resumed even when the call fails.
        try {
            val result = callable.call()
            continuation.resumeWith(Result.success(result))
        } catch (error: Throwable) {
            continuation.resumeWith(Result.failure(error))
        }
    }
}
