/*
 * Dagger factory with two bindings chosen by constructor: the AdModule form wraps AdSettings in a
 * NativeAdHolder, and the two-provider form builds an AppConfigRepository.
 */
package di

import holders.NativeAdHolder as AdConfigHolder
import android.content.Context
import app.ads.AdSettings
import interactor.AppConfigInteractor
import com.code.data.utils.AppConfigRepository

class RemoteConfigProvider private constructor(
    val type: Int,
    val dependency: Any,
    val provider: javax.inject.Provider<*>
) : dagger.internal.Factory<Any> {

    constructor(dependency: AdModule, provider: javax.inject.Provider<*>) : this(0, dependency, provider)

    /**
     * Here the first provider yields the Context and the second, kept as dependency, yields the
     * AppConfigInteractor; a value of any other type makes the casts in get() throw
     * ClassCastException.
     */
    constructor(provider: javax.inject.Provider<*>, dependency: javax.inject.Provider<*>) : this(1, dependency, provider)

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return AdConfigHolder(
                    provider.get() as AdSettings,
                )
            }

            else -> {
                return AppConfigRepository(
                    provider.get() as Context,
                    (dependency as javax.inject.Provider<*>).get() as AppConfigInteractor
                )
            }
        }
    }
}
