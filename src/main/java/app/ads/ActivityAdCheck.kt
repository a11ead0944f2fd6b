package app.ads

import android.app.Activity

/**
 * Checks whether ads may be shown for an activity
 */
interface ActivityAdCheck {
    /**
     * Check if it's safe to show ads in this activity
     * 
     * @param activity Parent activity
     * @return true if it's safe to show ads
     */
    fun isReady(activity: Activity): Boolean
}
