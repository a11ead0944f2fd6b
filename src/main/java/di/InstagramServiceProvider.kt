/*
 * Dagger factory that builds a Retrofit instance over the provided OkHttpClient and Gson, with
 * RxJava 3 call adapting and Gson conversion, and returns its InstagramApi implementation.
 */
package di

import app.network.InstagramApi
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class InstagramServiceProvider(
    val module: AppModule,
    val clientProvider: javax.inject.Provider<OkHttpClient>,
    val gsonProvider: javax.inject.Provider<Gson>
) : dagger.internal.Factory<InstagramApi> {
    override fun get(): InstagramApi {
        val okHttpClient = clientProvider.get()
        val gson = gsonProvider.get()
        // The sites.instagram system property overrides the default base URL; Retrofit rejects a
        // base URL whose path does not end in a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("sites.instagram", "https://www.instagram.com/"))
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(InstagramApi::class.java)
    }
}
