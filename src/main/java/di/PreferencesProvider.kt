/*
 * Dagger factory whose constructor sets type: the AdModule form returns the provider's
 * PremiumAdSettings, and the two-provider form builds a PromotionManager from AdSettings.
 */
package di

import android.content.SharedPreferences
import app.ads.AdSettings
import app.ads3.PremiumAdSettings
import com.code.app.utils.PromotionManager

class PreferencesProvider private constructor(
    val type: Int,
    val dependency: Any,
    val provider: javax.inject.Provider<*>
) : dagger.internal.Factory<Any> {
    constructor(dependency: AdModule, provider: javax.inject.Provider<*>) : this(0, dependency, provider)
    constructor(provider: javax.inject.Provider<*>, dependency: javax.inject.Provider<*>) : this(1, dependency, provider)

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return provider.get() as PremiumAdSettings
            }

            else -> {
                return PromotionManager((provider.get() as AdSettings)).apply {
                    // apply assigns preferences only after the constructor returns, so
                    // PromotionManager's own initialisation cannot see it; the SharedPreferences
                    // come from the second constructor argument.
                    preferences = (dependency as javax.inject.Provider<*>)
                        .get() as SharedPreferences
                }
            }
        }
    }
}
