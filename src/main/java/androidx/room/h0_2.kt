/*
 * Cancels the stored job on every call; the passed throwable, even null, is ignored.
 */
package androidx.room

import kotlinx.coroutines.Job

class h0_2(private val controlJob: Job) : (Throwable?) -> Unit {
  override fun invoke(e: Throwable?) {
    controlJob.cancel(null)
  }
}
