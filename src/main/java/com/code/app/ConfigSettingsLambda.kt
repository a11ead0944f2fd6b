package com.code.app

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Sets the remote config minimum fetch interval to one hour.
 */
class ConfigSettingsLambda : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(remoteConfigSettings: FirebaseRemoteConfigSettings.Builder) {
        // The value is in seconds, so 3600 is one hour.
        remoteConfigSettings.minimumFetchIntervalInSeconds = 3600L
    }
}
