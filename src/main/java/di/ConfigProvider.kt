/*
 * Dagger factory that creates a fresh NativeAdHolder, aliased AdConfigHolder, from the provided
 * AdSettings whenever get() is called.
 */
package di

import holders.NativeAdHolder as AdConfigHolder
import app.ads.AdSettings

class ConfigProvider(val module: AdModule, val adSettingsProvider: javax.inject.Provider<AdSettings>) :
    dagger.internal.Factory<AdConfigHolder> {
    override fun get(): AdConfigHolder {
        val adSettings = adSettingsProvider.get()
        return AdConfigHolder(adSettings)
    }
}
