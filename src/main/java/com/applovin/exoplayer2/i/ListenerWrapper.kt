package com.applovin.exoplayer2.i

import timber.log.Timber

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.code.app.utils.NightModeUtils
import com.code.app.utils.ThemeUtils
import com.code.app.view.more.AppShareUtils
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.data.scrapper.webview.WebViewScrapper
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.functions.Action
import kotlin.jvm.internal.Ref

// Implements several unrelated callbacks, each working on the wrapped target.
//
// Its app callbacks are the More tab's toolbar menu, the ringtone preference click and the cancel
// action of the Pinterest scrape. R8 merged callbacks of libraries into the same class (ExoPlayer's
// decoder buffers, seek map and listener events, Fetch's, Firebase Messaging's token task); those
// libraries run their own in this build, so their interfaces are not listed and their methods are
// kept below as comments.
class ListenerWrapper(val target: Any?) :
    Toolbar.OnMenuItemClickListener, Preference.OnPreferenceClickListener, Action {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // The fixed request code lets the picker's result be matched when it returns.
        return (target as SettingsActivity.SettingsFragment)
            .openRingtonePicker(preference, PICK_NOTIFICATION_SOUND)
    }

    /* ExoPlayer's seek map, Fetch's and ExoPlayer's listener callbacks, as R8 merged them:

    override fun timeUsToTargetTime(timeUs: Long): Long {
        val metadata = target as p
        // Scales microseconds by e per second and clamps the result to 0..j-1. For example, with e
        // = 44100, 500000 us gives 22050.
        return f0_2.j(timeUs * metadata.e / 1000000L, 0L, metadata.j - 1L)
    }

    override fun c(value: Any?) {
        val callback = target as q_2
        val item = value as bf.d_2.b_2
        callback.f(
            item.g, item.c, null
        )
    }

    override fun invoke(obj: Any?) {
        val listener: e1_2.c_2 = obj as e1_2.c_2
        listener.V(target as h7.d_2)
    }
    */

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val fragment = target as MoreTabFragment
        // With no host activity, the click is reported as unhandled.
        val activity: FragmentActivity = fragment.activity ?: return false
        when (menuItem.itemId) {
            R.id.action_settings -> {
                val context: Context? = fragment.activity
                if (context != null) {
                    context.startActivity(
                        Intent(context, SettingsActivity::class.java)
                    )
                }
            }
            R.id.action_share -> {
                AppShareUtils.shareApp(activity)
            }
            R.id.action_theme -> {
                // The theme switch runs only on an AppCompatActivity; otherwise nothing happens,
                // but the click still counts as handled.
                if (fragment.activity is AppCompatActivity) {
                    val act: AppCompatActivity =
                        fragment.activity as AppCompatActivity
                    ThemeUtils.prepareThemeSwitch(act)
                    val newValue: Boolean = !ThemeUtils.isNightModeEnabled(act)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(act)
                    val namePrefTheme: String? =
                        act.getString(R.string.pref_key_theme_night_mode)
                    // The flipped value is written before applyNightMode and recreate, so both run
                    // after the preference holds the new value.
                    prefs.edit().putBoolean(namePrefTheme, newValue)
                        .apply()
                    NightModeUtils.applyNightMode(act)
                    act.recreate()
                }
            }
            else -> return false
        }
        return true
    }

    /* ExoPlayer's decoder buffers and Firebase Messaging's token task, as R8 merged them:

    override fun releaseOutputBuffer(buffer: com.applovin.exoplayer2.c.i_2) {
        c_2.a(target as c_2, buffer as k_2)
    }

    override fun then(task: Task<Bundle>): String {
        // getResult rethrows an IOException from the task, and a null bundle is treated as service
        // not available.
        val result: Bundle = task.getResult(IOException::class.java)
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        // Keys are checked in order: registration_id, then unregistered, and either one is
        // returned as the result.
        val registrationId: String? = result.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        var error: String? = result.getString("unregistered")
        if (error != null) {
            return error
        }
        error = result.getString("error")
        // RST is reported as an instance reset, and any other error text is thrown as given. A
        // bundle with none of the keys is logged and reported as service not available.
        return if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        } else if (error != null) {
            throw IOException(error)
        } else {
            Log.w(
                "FirebaseMessaging",
                "Unexpected response: $result", Throwable()
            )
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
    }
    */

    override fun run() {
        val scrapperRef = target as Ref.ObjectRef<*>
        Timber.d("PinterestService doOnCancel")
        // element may still be null if cancellation happens before a scrapper is set.
        val scrapper: WebViewScrapper? = scrapperRef.element as WebViewScrapper?
        scrapper?.cancel()
    }

    companion object {
        /**
         * Request code for the ringtone picker started from the settings screen.
         */
        const val PICK_NOTIFICATION_SOUND = 1234
    }
}
