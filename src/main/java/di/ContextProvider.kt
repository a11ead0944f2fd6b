package di

import adconfig.AdInitializer
import android.app.Application
import android.content.Context
import app.ads.AdSettings

class ContextProvider(
    val module: androidx.room.o_2,
    val contextProvider: tf.a_2<Context>,
    val adSettingsProvider: tf.a_2<AdSettings>
) : hf.d_2<AdInitializer> {
    override fun get(): AdInitializer {
        val context = contextProvider.get()
        val adSettings = adSettingsProvider.get()
        // The context must be an Application; any other Context throws ClassCastException.
        return AdInitializer(context as Application, adSettings)
    }
}
