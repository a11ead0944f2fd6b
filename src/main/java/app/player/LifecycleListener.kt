/*
 * Pair of callbacks through which a resume or pause is passed on to components that must follow
 * it.
 */
package app.player

interface LifecycleListener {
    fun onResume()

    fun onPause()

}
