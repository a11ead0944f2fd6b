package di

import android.content.SharedPreferences
import app.ads.AdSettings
import app.ads3.PremiumAdSettings
import com.code.app.utils.PromotionManager

class PreferencesProvider private constructor(
    val type: Int,
    val dependency: Any,
    val provider: tf.a_2<*>
) : hf.d_2<Any> {
    /**
     * Type 0 uses only provider. Type 1 also needs dependency to yield SharedPreferences.
     */
    constructor(dependency: androidx.room.o_2, provider: tf.a_2<*>) : this(0, dependency, provider)
    constructor(provider: tf.a_2<*>, dependency: tf.a_2<*>) : this(1, dependency, provider)

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return provider.get() as PremiumAdSettings
            }

            else -> {
                // preferences is assigned after construction, from the second provider.
                return PromotionManager((provider.get() as AdSettings)).apply {
                    preferences = (dependency as tf.a_2<*>)
                        .get() as SharedPreferences
                }
            }
        }
    }
}
