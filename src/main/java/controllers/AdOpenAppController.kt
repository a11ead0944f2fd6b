package controllers

import android.app.Activity

/**
 * What the open-app observer (com.quatera.lib.controller.AdOpenAppObserver) needs from the
 * open-app ad placement: the activity now in front, and a way to show the ad over it.
 */
interface AdOpenAppController {
    /**
     * The activity now started, or null while none is.
     */
    val activity: Activity?

    /**
     * Shows the open-app ad over [activity] when one may be shown there.
     */
    fun showAd()
}
