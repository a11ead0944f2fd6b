/*
 * Serves as a Dagger Factory whose providerId picks what get builds. Id 0 builds PremiumAdSettings
 * from DoubleCheck-wrapped lazies over provider and arg. Id 1 builds an InterstitialAdHolder from
 * provider's AdSettings. Any other id returns provider.get() unchanged.
 */
package app.ads3

import app.ads.AdSettings

import com.code.app.view.main.reward.RewardAdManager
import com.pelteto.lib.BillingManager

import dagger.internal.DelegateFactory
import dagger.internal.DoubleCheck
import dagger.internal.Factory

import holders.InterstitialAdHolder

import dagger.Lazy

import javax.inject.Provider

@Suppress("UNCHECKED_CAST")
class FactoryProvider(val arg: Any?, val provider: Provider<*>, val providerId: Int) : Factory<Any> {

    /**
     * Fixes providerId to 0, so arg must be a Provider of the reward manager.
     */
    constructor(provider: Provider<*>, arg: DelegateFactory<*>) : this(arg, provider, 0)

    override fun get(): Any {
        return when (providerId) {
            0 -> {
                PremiumAdSettings(
                    DoubleCheck.lazy(provider) as Lazy<BillingManager>,
                    DoubleCheck.lazy(arg as Provider<*>) as Lazy<RewardAdManager>
                )
            }
            1 -> {
                InterstitialAdHolder(provider.get() as AdSettings)
            }
            else -> {
                provider.get() as Any
            }
        }
    }
}
