package androidx.room

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import timber.log.Timber

/**
 * Completion callback of a remote config activation; its only caller (RemoteConfigListener)
 * passes kind 7. The outcome is only logged.
 */
class d_2(@JvmField val kind: Int) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Timber.d("Remote config activated (kind %d): %s", kind, task.result)
        } else {
            Timber.w(task.exception, "Remote config activation failed (kind %d)", kind)
        }
    }
}
