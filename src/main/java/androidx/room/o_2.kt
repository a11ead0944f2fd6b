package androidx.room

import timber.log.Timber

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.preference.Preference
import com.code.app.view.main.MainActivity
import com.code.app.view.more.AppShareUtils
import com.code.app.view.more.IapRestoreListener
import com.code.app.view.more.MoreMenuItem
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.RewardAdShowAction
import com.code.app.view.more.settings.SettingsActivity
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.AppConfigRepository
import com.onesignal.DelayedTaskRunner
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.functions.Action
import recycler.BaseRecyclerAdapter

/**
 * Shared callback object; each callback method works on [target], and [kind]
 * selects the branch for the player listener events.
 *
 * Its app callbacks are the More tab's row clicks, the ringtone preference click and the cancel
 * action of a WebView scrape. R8 merged callbacks of libraries into the same class (ExoPlayer's
 * decoder buffers and listener events, Fetch's, Firebase transport's, InMobi's); those libraries
 * run their own in this build, so their interfaces are not listed and their methods are kept
 * below as comments.
 */
class o_2(@JvmField val target: Any?, @JvmField val kind: Int) :
    BaseRecyclerAdapter.OnItemClickListener,
    Preference.OnPreferenceClickListener,
    Action {

    /* Firebase transport's event store, as R8 merged it:

    /**
     * Marks every row as having reached the retry limit. Column 0 is read as the int id and column
     * 1 as the name. An empty cursor changes nothing, and the result is always null.
     */
    override fun apply(cursor: Cursor): Any? {
        val store = target as c7.n_2
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val name = cursor.getString(1)
            store.j(id, y6.c_2.a_2.MAX_RETRIES_REACHED, name)
        }
        return null
    }
    */

    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = target as SettingsActivity.SettingsFragment
        // Request code 1235 goes to the ringtone picker, and the picker's result has to be matched
        // against this same code.
        return fragment.openRingtonePicker(preference, 1235)
    }

    /* Fetch's and ExoPlayer's callbacks, as R8 merged them:

    override fun c(result: we.c_2) {
        val callback = target as q_2
        callback.f(null, 0L, result.a())
    }

    override fun d(): Any? {
        (target as b7.h_2).i.d()
        return null
    }
    */

    override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
        val fragment = target as MoreTabFragment
        // A detached fragment has no activity, so the tap is dropped. Titles with no branch below
        // are ignored.
        val activity = fragment.activity ?: return
        val item = adapter.getItem(position) as MoreMenuItem
        val config = AppConfigRepository.currentConfig
        when (item.titleRes) {
            R.string.action_redeem_ads_removal -> {
                val mainActivity = fragment.activity as? MainActivity
                if (mainActivity != null) {
                    mainActivity.prepareRewardAd()
                    DelayedTaskRunner.runDelayed(300L, RewardAdShowAction(fragment))
                }
            }
            R.string.title_privacy -> fragment.openPrivacy(true)
            R.string.row_email -> AppShareUtils.sendFeedback(activity)
            R.string.row_facebook_page -> {
                val current = fragment.activity ?: return
                // The !! throws if facebookUrl is null; only an empty string returns quietly.
                val facebookUrl = AppConfigRepository.currentConfig.facebookUrl!!
                if (TextUtils.isEmpty(facebookUrl)) {
                    return
                }
                try {
                    val packageManager = current.packageManager
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(facebookUrl))
                    if (intent.resolveActivity(packageManager) != null) {
                        current.startActivity(intent)
                        return
                    }
                    Timber.d("No facebook installed")
                    // Fall back to the web page when the app link points to a page id
                    if (facebookUrl.startsWith("fb://page/")) {
                        AppShareUtils.openWebUrl(current, "https://www.facebook.com/pg/" + facebookUrl.replace("fb://page/", ""))
                    }
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(current, current.getString(R.string.error_no_activity_handler), Toast.LENGTH_SHORT).show()
                    Timber.e(ex)
                } catch (ex2: Exception) {
                    Toast.makeText(current, current.getString(R.string.error_general), Toast.LENGTH_SHORT).show()
                    Timber.e(ex2)
                }
            }
            R.string.row_feedback -> AppShareUtils.sendFeedback(activity)
            R.string.row_more_apps -> {
                val developerSite = config.developerSite
                MoreTabFragment.openStoreUrl(
                    activity,
                    developerSite ?: "https://play.google.com/store/apps/dev?id=0000000000000000000"
                )
            }
            R.string.row_rate -> {
                val context: Context = fragment.activity ?: return
                // An empty updateUrl opens the store listing, and if no market handler exists the
                // web listing opens instead. A non-empty updateUrl shows the in-app update.
                if (TextUtils.isEmpty(AppConfigRepository.currentConfig.updateUrl)) {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=instadownload.advanceddownloader.com"))
                    intent.addFlags(1476919296)
                    try {
                        context.startActivity(intent)
                    } catch (ex3: ActivityNotFoundException) {
                        context.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com")
                            )
                        )
                    }
                    return
                }
                fragment.showUpdateSheet()
            }
            R.string.row_remove_ads -> fragment.showSubscriptions()
            R.string.row_restore_purchase -> {
                fragment.pelteTo.get().queryProducts(IapRestoreListener(fragment))
            }
            R.string.row_site -> {
                // The !! throws if site is null.
                val site = config.site!!
                AppShareUtils.openWebUrl(activity, site)
            }
            R.string.row_twitter_address -> {
                val current = fragment.activity ?: return
                val twitterUrl = AppConfigRepository.currentConfig.twitterUrl!!
                AppShareUtils.openWebUrl(current, twitterUrl)
            }
            R.string.row_upgrade_pro -> fragment.showSubscriptions()
            R.string.row_version -> fragment.showUpdateSheet()
            else -> {}
        }
    }

    /* InMobi's, ExoPlayer's listener events and decoder buffers, as R8 merged them:

    override fun finish() {
        da.a(target as da)
    }

    override fun invoke(listener: e1_2.c_2) {
        // kind picks the event and the cast of target. Kind 7 passes c1_2.f, kind 8 passes target
        // as g9.q_2, and any other kind casts to d1. A kind that doesn't match target throws
        // ClassCastException.
        when (kind) {
            7 -> listener.n0((target as c1_2).f)
            8 -> listener.f(target as g9.q_2)
            else -> listener.r0(target as d1)
        }
    }

    override fun releaseOutputBuffer(outputBuffer: k_2) {
        (target as d_2).a(outputBuffer)
    }
    */

    override fun run() {
        (target as WebViewScrapper).cancel()
    }
}
