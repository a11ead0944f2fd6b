/*
 * Dagger factory that builds an OpenAppAdHolder, aliased AdInitializer, from the provided Context
 * and AdSettings on each get().
 */
package di

import holders.OpenAppAdHolder as AdInitializer
import android.app.Application
import android.content.Context
import app.ads.AdSettings

class ContextProvider(
    val module: AdModule,
    val contextProvider: javax.inject.Provider<Context>,
    val adSettingsProvider: javax.inject.Provider<AdSettings>
) : dagger.internal.Factory<AdInitializer> {
    override fun get(): AdInitializer {
        val context = contextProvider.get()
        val adSettings = adSettingsProvider.get()
        // The context must be the Application itself; any other Context makes this cast throw.
        return AdInitializer(context as Application, adSettings)
    }
}
