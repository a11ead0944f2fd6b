/*
 * Reacts to Firebase Remote Config real-time updates. Each update logs the changed keys and
 * activates the fetched values; values fetched but not activated stay invisible to readers, so the
 * activate() call is what makes an update take effect. Errors are only logged.
 */
package com.code.app

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import timber.log.Timber

class RemoteConfigListener(@JvmField val remoteConfig: FirebaseRemoteConfig) : ConfigUpdateListener {
    override fun onUpdate(remoteConfigUpdate: ConfigUpdate) {
        Timber.d("Remote config updated keys: " + remoteConfigUpdate.updatedKeys)
        // Every update calls remoteConfig.activate(), and its completion goes to androidx.room.d_2 with
        // kind 7.
        remoteConfig.activate().addOnCompleteListener(androidx.room.d_2(7))
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        Timber.e(error)
    }
}
