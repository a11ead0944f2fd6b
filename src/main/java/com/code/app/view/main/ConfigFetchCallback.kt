/*
 * Config callback that acts only while the activity is alive. It shows the force-update screen
 * when forceUpdate is true and forceUpdateVersion exceeds 2306240, and the optional update
 * otherwise, including on a null config or an error.
 */
package com.code.app.view.main

import com.code.domain.app.model.AppConfig

class ConfigFetchCallback(private val activity: MainActivity) :
    Function2<AppConfig?, Throwable?, Unit> {
    override fun invoke(config: AppConfig?, error: Throwable?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            if ((config?.forceUpdateVersion ?: 0) > 2306240 && config?.forceUpdate == true) {
                MainActivity.showForceUpdate(activity)
            } else {
                activity.showOptionalUpdate()
            }
        }
    }
}
