package com.code.app

import android.app.Activity
import com.code.app.view.main.MainActivity

/**
 * Given to the open-app ad controller in MainApplication.onCreate: tells whether the open-app ad
 * may be shown over the activity now in front. Only MainActivity of this application qualifies,
 * and only when ExternalIntentChecker finds it was not opened to download a link.
 */
class MainActivityLifecycle(@JvmField val application: MainApplication) : (Activity) -> Boolean {
    override fun invoke(activity: Activity): Boolean {
        return activity is MainActivity && activity.application === application && ExternalIntentChecker(application).isReady(activity)
    }
}
