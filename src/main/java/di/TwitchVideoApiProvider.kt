/*
 * Each get() wires the OkHttp client and Gson from their providers into one new Retrofit instance,
 * with an RxJava3 call adapter and a Gson converter, and returns the TwitchVideoApi proxy built
 * from it.
 */
package di

import app.network.TwitchVideoApi
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service of the Twitch helix API (videos and clips), like
 * TwitchAuthProvider does for id.twitch.tv.
 */
class TwitchVideoApiProvider(
    val module: AppModule,
    val clientProvider: javax.inject.Provider<OkHttpClient>,
    val gsonProvider: javax.inject.Provider<Gson>
) : dagger.internal.Factory<TwitchVideoApi> {

    override fun get(): TwitchVideoApi {
        val okHttpClient = clientProvider.get()
        val gson = gsonProvider.get()
        // The base url is the "sites.twitch.api" system property when set, else the public host;
        // Retrofit rejects a base url not ending in "/".
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("sites.twitch.api", "https://api.twitch.tv/"))
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // Nothing is cached here, so every get() builds a fresh Retrofit and service.
        return retrofit.create(TwitchVideoApi::class.java)
    }
}
