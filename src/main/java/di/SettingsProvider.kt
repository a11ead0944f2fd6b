/*
 * Dagger factory that wraps the provided AdSettings in a new BannerAdHolder, aliased AdHolder, on
 * each get().
 */
package di

import holders.BannerAdHolder as AdHolder
import app.ads.AdSettings

class SettingsProvider(val module: AdModule, val adSettingsProvider: javax.inject.Provider<AdSettings>) :
    dagger.internal.Factory<AdHolder> {
    override fun get(): AdHolder {
        val adSettings = adSettingsProvider.get()
        return AdHolder(adSettings)
    }
}
