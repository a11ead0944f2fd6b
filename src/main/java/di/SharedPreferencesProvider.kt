package di

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class SharedPreferencesProvider(
    val module: AppModule,
    val contextProvider: tf.a_2<Context>
) : hf.d_2<SharedPreferences> {
    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        // Returns the app's default preferences file, the same file on every call.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
