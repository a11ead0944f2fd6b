package di

import adconfig.AdConfigHolder
import android.content.Context
import app.ads.AdSettings
import appconfig.AppConfigInteractor
import com.code.data.utils.AppConfigRepository

class RemoteConfigProvider private constructor(
    val type: Int,
    val dependency: Any,
    val provider: tf.a_2<*>
) : hf.d_2<Any> {

    /**
     * Type 0 needs provider to yield AdSettings. Type 1 needs a Context and an AppConfigInteractor
     * provider.
     */
    constructor(dependency: androidx.room.o_2, provider: tf.a_2<*>) : this(0, dependency, provider)

    constructor(provider: tf.a_2<*>, dependency: tf.a_2<*>) : this(1, dependency, provider)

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
                    (dependency as tf.a_2<*>).get() as AppConfigInteractor
                )
            }
        }
    }
}
