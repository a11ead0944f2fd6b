/*
 * Adds a fragment over R.id.mainContentOver in a back-stacked transaction, optionally notifying a
 * callback once the fragment can be found by its tag after the back stack changes.
 */
package app.list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentManager
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import java.util.Date

class FragmentNavigator(
    val context: Context
) {

    fun addFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String? = null,
        transit: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
        callback: ((Fragment) -> Unit)? = null
    ) {
        var listener: FragmentManager.OnBackStackChangedListener? = null
        try {
            with(fragmentManager) {
                if (!isDestroyed) {
                    // Without a tag, the current epoch milliseconds are used; the same string
                    // names both the fragment and its back stack entry.
                    val tagToUse = tag ?: Date().time.toString()
                    callback?.let {
                        // The listener is registered before commit so it is in place for the
                        // change this transaction causes.
                        listener = BackStackChangeListener(fragmentManager, tagToUse, it).apply {
                            addOnBackStackChangedListener(this)
                        }
                    }
                    beginTransaction().apply {
                        setTransition(transit)
                        add(R.id.mainContentOver, fragment, tagToUse)
                        addToBackStack(tagToUse)
                    }.commit()
                }
            }
        } catch (e: Throwable) {
            listener?.let { fragmentManager.removeOnBackStackChangedListener(it) }
            Timber.d(e)
        }
    }

}
