package di

import adconfig.AdConfigHolder
import app.ads.AdSettings

class AdConfigProvider(val module: androidx.room.o_2, val adSettingsProvider: tf.a_2<AdSettings>) :
    hf.d_2<AdConfigHolder> {
    /**
     * Builds a new holder on each call.
     */
    override fun get(): AdConfigHolder {
        val adSettings = adSettingsProvider.get()
        return AdConfigHolder(adSettings)
    }
}
