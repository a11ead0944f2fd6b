package com.applovin.exoplayer2.e.j

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import timber.log.Timber

/**
 * Completion callback of the start-up remote config fetchAndActivate; its only caller
 * (InitializeCoroutine) passes kind 3. The outcome is only logged.
 */
class e_2(@JvmField val kind: Int) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Timber.d("Remote config fetched and activated (kind %d): %s", kind, task.result)
        } else {
            Timber.w(task.exception, "Remote config fetch failed (kind %d)", kind)
        }
    }
}
