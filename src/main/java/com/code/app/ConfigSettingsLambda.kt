package com.code.app

import wd.i_2

/**
 * Sets the remote config minimum fetch interval to one hour.
 */
class ConfigSettingsLambda : (i_2.a_2) -> Unit {
    override fun invoke(remoteConfigSettings: i_2.a_2) {
        // The value is in seconds, so 3600 is one hour.
        remoteConfigSettings.b = 3600L
    }
}
