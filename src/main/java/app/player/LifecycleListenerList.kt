/*
 * Fans each onPause and onResume out to every registered listener in list order, and lets the
 * whole registration list be emptied at once.
 */
package app.player

class LifecycleListenerList: LifecycleListener {
    val listeners = mutableListOf<LifecycleListener>()

    fun clear() {
        // The predicate returns true for every element, so this removes all listeners.
        listeners.removeAll(AcceptAllPredicate.ACCEPT_ALL)
    }

    override fun onPause() {
        // Adding or removing listeners from inside a callback during this loop throws
        // ConcurrentModificationException.
        for (listener in listeners) {
            listener.onPause()
        }
    }

    override fun onResume() {
        for (listener in listeners) {
            listener.onResume()
        }
    }

    class AcceptAllPredicate : (LifecycleListener) -> Boolean {
        override fun invoke(listener: LifecycleListener) = true

        companion object {
            val ACCEPT_ALL = AcceptAllPredicate()
        }
    }
}
