/*
 * Dagger factory whose constructor selects one of two bindings. The AppModule constructor sets
 * type 0 and builds an OkHttpClient. The three-provider constructor sets type 1 and builds an
 * AppConfigInteractor, storing its third provider in dependency, so get() unwraps that provider
 * from there.
 */
package di

import android.content.Context
import android.content.SharedPreferences
import app.media.MediaCatalog
import interactor.AppConfigInteractor
import okhttp3.Cache
import okhttp3.OkHttpClient
import io.reactivex.rxjava3.core.Scheduler
import app.executor.PostExecutionThread
import java.util.concurrent.TimeUnit

class HttpClientProvider private constructor(
    val type: Int,
    val dependency: Any,
    val firstProvider: javax.inject.Provider<*>,
    val secondProvider: javax.inject.Provider<*>
) : dagger.internal.Factory<Any> {

    constructor(module: AppModule, firstProvider: javax.inject.Provider<*>, secondProvider: javax.inject.Provider<*>) :
        this(0, module, firstProvider, secondProvider)
    /**
     * The arguments are reordered: thirdProvider becomes dependency and later supplies the
     * MediaCatalog, while the first two keep their slots.
     */
    constructor(firstProvider: javax.inject.Provider<*>, secondProvider: javax.inject.Provider<*>, thirdProvider: javax.inject.Provider<*>) :
        this(1, thirdProvider, firstProvider, secondProvider)

    override fun get(): Any {
        // type selects which binding this factory provides
        when (type) {
            0 -> {
                // Type 0 expects firstProvider to give a Context and secondProvider a
                // SharedPreferences; a mismatch throws ClassCastException.
                val context = firstProvider.get() as Context
                val preferences = secondProvider.get() as SharedPreferences
                return OkHttpClient.Builder().apply {
                    cookieJar(CookieJarImpl(preferences))
                    // Each get() builds a new client with its own 10 MiB HTTP cache in the app
                    // cache directory, and cookies come from CookieJarImpl.
                    cache(Cache(context.cacheDir, 10L * 1024 * 1024 /* 10MiB */))
                    // A read may wait up to 30 s, while a connection attempt is given only 5 s.
                    readTimeout(30L, TimeUnit.SECONDS)
                    connectTimeout(5L, TimeUnit.SECONDS)
                }.build()
            }

            else -> {
                // Type 1 expects a Scheduler, then a PostExecutionThread, then a MediaCatalog from
                // the provider held in dependency.
                return AppConfigInteractor(
                    firstProvider.get() as Scheduler,
                    secondProvider.get() as PostExecutionThread,
                    (dependency as javax.inject.Provider<*>).get() as MediaCatalog
                )
            }
        }
    }
}
