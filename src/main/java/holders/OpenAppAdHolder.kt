package holders

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.ads.AdSettings
import com.quatera.lib.controller.AdOpenAppObserver
import controllers.AdOpenAppController

/**
 * The app-open placement. It follows the application's activities to know which one is in
 * front; once initialize() has tied it to a lifecycle (the whole process, from MainApplication),
 * each start of that lifecycle tries to show the ad over the front activity.
 */
class OpenAppAdHolder(val application: Application, adSettings: AdSettings) : AdHolder(adSettings),
    AdOpenAppController, Application.ActivityLifecycleCallbacks {

    override var activity: Activity? = null
        private set

    /**
     * Activity classes the ad is never shown over.
     */
    var excludedActivities: List<Class<*>> = emptyList()

    /**
     * Tells whether the ad may be shown over a given activity; until initialize() runs, over none.
     */
    var canShowOver: (Activity) -> Boolean = { false }

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun initialize(lifecycle: Lifecycle, excluded: List<Class<*>>, canShowOver: (Activity) -> Boolean) {
        this.excludedActivities = excluded
        this.canShowOver = canShowOver
        lifecycle.addObserver(AdOpenAppObserver(this))
    }

    /**
     * Shows the first ready open-app ad over the front activity when ads are on, that activity is
     * not going away, not excluded, and accepted by canShowOver. Otherwise nothing happens.
     */
    override fun showAd() {
        val current = activity ?: return
        if (current.isFinishing || current.isDestroyed) return
        if (excludedActivities.any { it.isInstance(current) }) return
        if (!canShowOver(current)) return
        onPlacementEvent(8, current)
    }

    override fun onActivityStarted(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (this.activity === activity) {
            this.activity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
