package di

import adconfig.AdHolder
import app.ads.AdSettings

class SettingsProvider(val module: androidx.room.o_2, val adSettingsProvider: tf.a_2<AdSettings>) :
    hf.d_2<AdHolder> {
    /**
     * Builds a new holder on each call.
     */
    override fun get(): AdHolder {
        val adSettings = adSettingsProvider.get()
        return AdHolder(adSettings)
    }
}
