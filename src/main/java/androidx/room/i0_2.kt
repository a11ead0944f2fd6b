package androidx.room

import kotlin.coroutines.ContinuationInterceptor

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

class i0_2(
  val continuation: CancellableContinuation<ContinuationInterceptor>,
  val controlJob: Job
) : Runnable {
  /**
   * The calling executor loses this thread for as long as controlJob stays active.
   */
  override fun run() {
    // Blocks this thread on its own event loop until the control job finishes.
    runBlocking(block = `i0_2$a`(continuation, controlJob))
  }
}
