/*
 * Dagger factory chosen by type: 0 returns RxJava's shared IO scheduler, and any other value
 * builds a FallbackMediaSource from a DataStoreConfig.
 */
package di

import app.clips.FallbackMediaSource
import io.reactivex.rxjava3.schedulers.Schedulers

class SchedulerProvider(val dependency: Any, val type: Int) : dagger.internal.Factory<Any> {

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                return Schedulers.io()
            }

            else -> {
                // dependency must be a Provider yielding DataStoreConfig, or the cast throws.
                return FallbackMediaSource(
                    (dependency as javax.inject.Provider<*>).get() as com.code.data.datastore.DataStoreConfig
                )
            }
        }
    }
}
