package com.code.app

import android.app.Activity
import com.code.app.view.main.MainActivity

/**
 * Given to the open-app ad controller in MainApplication.onCreate: tells whether the open-app ad
 * may be shown over the activity now in front. Only MainActivity of this application qualifies.
 */
class MainActivityLifecycle(@JvmField val application: MainApplication) : (Activity) -> Boolean {
    override fun invoke(activity: Activity): Boolean {
        return activity is MainActivity && activity.application === application
    }
}
