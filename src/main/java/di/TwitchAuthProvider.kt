package di

import app.network.TwitchOAuthService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class TwitchAuthProvider(
    val module: AppModule,
    val clientProvider: tf.a_2<OkHttpClient>,
    val gsonProvider: tf.a_2<Gson>
) : hf.d_2<TwitchOAuthService> {

    override fun get(): TwitchOAuthService {
        val okHttpClient = clientProvider.get()
        val gson = gsonProvider.get()
        // Retrofit requires the base URL to end with a slash. A new Retrofit instance is built on
        // each get.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://id.twitch.tv/")
            .client(okHttpClient)
            .addCallAdapterFactory(wg.h_2())
            .addConverterFactory(xg.a_2(gson))
            .build()

        return retrofit.create(TwitchOAuthService::class.java)
    }
}
