package com.code.app

import timber.log.Timber

class RemoteConfigListener(@JvmField val remoteConfig: wd.d_2) : wd.c_2 {
    override fun a(remoteConfigUpdate: wd.a_2) {
        Timber.d("Remote config updated keys: " + remoteConfigUpdate.a)
        // Every update calls remoteConfig.a(), and its completion goes to androidx.room.d_2 with
        // kind 7.
        remoteConfig.a().addOnCompleteListener(androidx.room.d_2(7))
    }

    override fun b(error: wd.f) {
        // Update errors are only logged.
        Timber.e(error)
    }
}
