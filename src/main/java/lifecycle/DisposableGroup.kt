package lifecycle

/**
 * The Disposables a use case started, cancelled together when the use case is destroyed. Once
 * disposed, the group cancels anything added to it at once. Callers lock on the group itself
 * while they read or replace resources.
 */
class DisposableGroup {

    @Volatile
    @JvmField
    var disposed: Boolean = false

    @JvmField
    var resources: HashSet<Disposable>? = null

    /** Adds d, or cancels it when the group is already disposed; returns whether it was added. */
    fun add(d: Disposable): Boolean {
        if (!disposed) {
            synchronized(this) {
                if (!disposed) {
                    val set = resources ?: HashSet<Disposable>().also { resources = it }
                    set.add(d)
                    return true
                }
            }
        }
        d.cancel()
        return false
    }

    /** Removes d and cancels it; returns whether it was in the group. */
    fun remove(d: Disposable): Boolean {
        if (delete(d)) {
            d.cancel()
            return true
        }
        return false
    }

    /** Removes d without cancelling it. */
    fun delete(d: Disposable): Boolean {
        if (disposed) return false
        synchronized(this) {
            if (disposed) return false
            return resources?.remove(d) == true
        }
    }

    companion object {
        /**
         * Cancels every member of set (null does nothing); the first failure is rethrown after
         * all were tried.
         */
        @JvmStatic
        fun disposeAll(set: Set<Disposable>?) {
            if (set == null) return
            var first: Throwable? = null
            for (d in set) {
                try {
                    d.cancel()
                } catch (t: Throwable) {
                    if (first == null) first = t
                }
            }
            if (first != null) throw first
        }
    }
}
