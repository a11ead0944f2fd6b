/*
 * A completion handler that, on any completion cause, cancels both the CancellationSignal and the
 * given Job.
 */
package androidx.room

import android.os.CancellationSignal
import kotlinx.coroutines.Job

internal class CancelOnCompletion(
    private val cancellationSignal: CancellationSignal,
    private val job: Job
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        cancellationSignal.cancel()
        job.cancel(null)
    }
}
