/*
 * Waits for a back stack change after which the tagged fragment exists, then unregisters itself so
 * the callback fires once; changes seen while state is saved or destroyed are skipped.
 */
package app.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class BackStackChangeListener(
        val fragmentManager: FragmentManager,
        val tag: String,
        val callback: (fragment: Fragment) -> Unit
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        with(fragmentManager) {
            if (isStateSaved || isDestroyed) return
            findFragmentByTag(tag)?.apply {
                removeOnBackStackChangedListener(this@BackStackChangeListener)
                callback.invoke(this)
            }
        }
    }
}
