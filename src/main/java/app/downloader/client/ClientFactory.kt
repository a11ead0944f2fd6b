/*
 * Supplies dependencies by index: 0 builds a DownloadClient from a Context provider, 1 builds an
 * InstagramMediaSource from a data-store provider, and any other index returns the shared RxJava
 * IO scheduler.
 */
package app.downloader.client

import android.content.Context
import androidx.room.SchedulerModule
import com.code.data.datastore.DataStoreDependencies
import dagger.internal.Factory as ProviderFactory
import app.clips.InstagramMediaSource
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Provider

class ClientFactory(val dependency: Any, val providerField: Int) :
    ProviderFactory<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any {
        return when (providerField) {
            0 -> DownloadClient((dependency as Provider<Context>).get())
            1 -> InstagramMediaSource((dependency as Provider<DataStoreDependencies>).get())
            else -> {
                // This only checks the type: a dependency that is not a SchedulerModule throws
                // ClassCastException.
                dependency as SchedulerModule
                Schedulers.io()
            }
        }
    }
}
