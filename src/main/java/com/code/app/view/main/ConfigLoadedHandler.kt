package com.code.app.view.main

import com.code.domain.app.model.AppConfig

/**
 * Config callback that, while the activity is alive, first reports the load to the activity. It
 * then shows force update only when forceUpdate is true and forceUpdateVersion exceeds 2306240, so
 * a null config skips it.
 */
class ConfigLoadedHandler(private val activity: MainActivity) :
    Function2<AppConfig?, Throwable?, Unit> {
    override fun invoke(config: AppConfig?, error: Throwable?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.onConfigLoaded()
            if ((config?.forceUpdateVersion ?: 0) > 2306240 && config?.forceUpdate == true) {
                MainActivity.showForceUpdate(activity)
            }
        }
    }
}
