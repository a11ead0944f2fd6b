/*
 * Dagger factory returning the default SharedPreferences for the provided Context through androidx
 * PreferenceManager.
 */
package di

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class SharedPreferencesProvider(
    val module: AppModule,
    val contextProvider: javax.inject.Provider<Context>
) : dagger.internal.Factory<SharedPreferences> {
    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
