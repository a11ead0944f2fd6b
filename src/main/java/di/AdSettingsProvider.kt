/*
 * Dagger factory serving two bindings chosen by type: 0 wraps the provided AdSettings in an
 * AdHolder, and any other value returns the provider's object cast to UiThread.
 */
package di

import holders.AdHolder as AdSettingsHolder
import app.ads.AdSettings
import app.executor.UiThread

class AdSettingsProvider(val dependency: Any, val provider: javax.inject.Provider<*>, val type: Int) : dagger.internal.Factory<Any> {

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return AdSettingsHolder(provider.get() as AdSettings)
            }

            else -> {
                // The cast throws ClassCastException if the provider yields anything other than a
                // UiThread.
                return provider.get() as UiThread
            }
        }
    }
}
