package com.code.app.view.main

import android.app.SearchManager
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.list.Reloadable
import com.bumptech.glide.Glide
import com.code.app.sheetview.SheetView
import com.code.app.utils.PromotionImageTarget
import com.code.app.utils.PromotionManager
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.AutoDownloadService
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.reward.LoadRewardCoroutine
import com.code.app.view.main.reward.RewardAdManager
import com.code.app.view.more.MoreTabFragment
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.Promotion
import com.google.android.material.tabs.TabLayout
import com.quatera.lib.DefaultBannerAdDisplayView
import dagger.Lazy
import instadownload.advanceddownloader.com.R
import timber.log.Timber
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The launcher screen: two tabs, the download list (R.id.downloadList) and the More tab
 * (R.id.moreMenus), a banner slot above the tab bar, and a full-screen container
 * (R.id.mainContentOver) that FragmentNavigator opens pages in.
 *
 * It takes the links shared to the app (SEND text), opened with it (VIEW) or searched for
 * (SEARCH / WEB_SEARCH), and the notification taps "action_download_list" and
 * "action_download_completed". The intent is handled once the download list is bound
 * (DownloadListBindFunction calls [handleIntent]).
 */
class MainActivity : BaseActivity(), Reloadable {

    @Inject
    lateinit var adManager: Lazy<AdManager>

    @Inject
    lateinit var preferences: Lazy<SharedPreferences>

    @Inject
    lateinit var appConfigRepository: Lazy<AppConfigRepository>

    @Inject
    lateinit var rewardAdManager: Lazy<RewardAdManager>

    @Inject
    lateinit var promotionManager: Lazy<PromotionManager>

    /** The banner slot; DelayedAdCheckRunner shows the banner ad in it once the ads are loaded. */
    var adBannerView: DefaultBannerAdDisplayView? = null

    lateinit var tabLayout: TabLayout

    /** Set once the fresh config fetch (update check) has been started for this activity. */
    private var configFetched = false

    /** Set once the blocking update notice is up, so the stored and the fetched config show one. */
    private var forceUpdateShown = false

    override fun createContentView(): View {
        return layoutInflater.inflate(R.layout.activity_main, null, false)
    }

    override fun initViews() {
        adBannerView = findViewById(R.id.adBannerView)
        tabLayout = findViewById(R.id.tabLayout)

        // The two tab pages are created once; after a recreation the fragment manager restores
        // them in their containers.
        val fm = supportFragmentManager
        if (fm.findFragmentById(R.id.downloadList) == null || fm.findFragmentById(R.id.moreMenus) == null) {
            val transaction = fm.beginTransaction()
            if (fm.findFragmentById(R.id.downloadList) == null) {
                transaction.replace(R.id.downloadList, DownloadListFragment())
            }
            if (fm.findFragmentById(R.id.moreMenus) == null) {
                transaction.replace(R.id.moreMenus, MoreTabFragment())
            }
            transaction.commitNow()
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_tab_downloads).setIcon(R.drawable.ic_download_black_20dp), true)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_tab_more).setIcon(R.drawable.ic_more_horiz_24px), false)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        showTab(tabLayout.selectedTabPosition.coerceAtLeast(TAB_DOWNLOADS))

        // Download notifications start off on the very first open.
        FirstOpenSetupAction(this).invoke()
        // The clipboard watcher (auto-download) runs with the app while its setting is on.
        AutoDownloadService.start(this, preferences.get())

        // The stored config first (ads, More tab), then a fresh fetch for the update check.
        appConfigRepository.get().loadConfig(false, ConfigLoadedHandler(this))
    }

    /**
     * Shows one of the two tab pages and hides the other; a fragment that is hidden is told so
     * through onHiddenChanged.
     */
    fun showTab(position: Int) {
        val fm = supportFragmentManager
        val downloads = fm.findFragmentById(R.id.downloadList)
        val more = fm.findFragmentById(R.id.moreMenus)
        findViewById<View>(R.id.downloadList).visibility = if (position == TAB_MORE) View.GONE else View.VISIBLE
        findViewById<View>(R.id.moreMenus).visibility = if (position == TAB_MORE) View.VISIBLE else View.GONE
        val transaction = fm.beginTransaction()
        if (downloads != null) {
            if (position == TAB_MORE) transaction.hide(downloads) else transaction.show(downloads)
        }
        if (more != null) {
            if (position == TAB_MORE) transaction.show(more) else transaction.hide(more)
        }
        if (!fm.isStateSaved) {
            transaction.commitNow()
        }
        if (position == TAB_MORE) {
            (more as? MoreTabFragment)?.refreshToolbar()
        }
    }

    fun selectTab(position: Int) {
        val tab = tabLayout.getTabAt(position) ?: return
        if (!tab.isSelected) {
            tab.select()
        }
    }

    /** The download list page, or null before it is attached. */
    fun downloadListFragment(): DownloadListFragment? {
        return supportFragmentManager.findFragmentById(R.id.downloadList) as? DownloadListFragment
    }

    /** The More page, or null before it is attached. */
    fun moreTabFragment(): MoreTabFragment? {
        return supportFragmentManager.findFragmentById(R.id.moreMenus) as? MoreTabFragment
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        setIntent(intent)
        // The list is bound already, so the new intent is handled at once.
        if (downloadListFragment() != null && !handleIntent(intent)) {
            onIntentNotHandled()
        }
    }

    /**
     * Handles a link shared to the app, opened with it or searched for, and the notification
     * taps. Returns false for any other intent (the launcher one). A handled intent is replaced by
     * a plain one, so a recreated activity does not handle it again.
     */
    fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val handled = when (intent.action) {
            Intent.ACTION_SEND -> {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                    ?: intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
                openLink(findLink(text))
            }
            Intent.ACTION_VIEW -> openLink(intent.dataString)
            Intent.ACTION_SEARCH, Intent.ACTION_WEB_SEARCH -> {
                val query = intent.getStringExtra(SearchManager.QUERY)
                openLink(findLink(query) ?: query)
            }
            ACTION_DOWNLOAD_LIST, ACTION_DOWNLOAD_COMPLETED -> {
                // Notification taps bring the download list forward; a completion's tap also opens
                // its download (NotificationHelper puts its uid as "data_item_id").
                supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
                selectTab(TAB_DOWNLOADS)
                if (intent.action == ACTION_DOWNLOAD_COMPLETED) {
                    downloadListFragment()?.openDownload(intent.getStringExtra("data_item_id"))
                }
                true
            }
            else -> false
        }
        if (handled) {
            setIntent(Intent(this, MainActivity::class.java))
        }
        return handled
    }

    /**
     * The launcher intent (or one with nothing to take): nothing to fetch, the list stays as it
     * is. The download list itself offers a supported link found on the clipboard.
     */
    fun onIntentNotHandled() {
        Timber.d("Main intent %s carries no link", intent?.action)
    }

    private fun openLink(link: String?): Boolean {
        if (TextUtils.isEmpty(link)) {
            return false
        }
        val fragment = downloadListFragment() ?: return false
        selectTab(TAB_DOWNLOADS)
        fragment.fetchMediaFromUrl(link)
        return true
    }

    /**
     * Loads the rewarded ad again, so it can be shown shortly after (More tab, "redeem ads
     * removal").
     */
    fun prepareRewardAd() {
        val manager = adManager.get()
        if (manager.canShow(false)) {
            manager.getRewardedRef().get().resume()
        }
    }

    /**
     * Shows an interstitial ad when ads are on (before the privacy page and the subscription
     * sheet open).
     */
    override fun reload() {
        adManager.get().showInterstitial(AppConfigRepository.currentConfig.adSeed, this)
    }

    /** Called once a config (stored or fetched) is in place. */
    fun onConfigLoaded() {
        // Ads follow the config's sources; the More tab rebuilds its rows.
        DelayedAdCheckRunner(this).invoke()
        // The gift box's limits follow the config too (rwdCf), with the reward read again.
        lifecycleScope.launch { LoadRewardCoroutine(rewardAdManager.get()).invoke() }
        if (!configFetched) {
            configFetched = true
            // A fresh fetch decides between the forced and the optional update.
            appConfigRepository.get().loadConfig(true, ConfigFetchCallback(this))
        }
    }

    /**
     * Offers the update sheet of the More tab when the config names a newer version than this
     * one (2306240); without an update to offer, the config's promotion gets its turn.
     */
    fun showOptionalUpdate() {
        val config = AppConfigRepository.currentConfig
        if (config.versionCode > VERSION_CODE) {
            moreTabFragment()?.showUpdateSheet()
        } else {
            showPromotion(config.promotion)
        }
    }

    /**
     * Shows a promotion once per promotion id (PromotionManager stores the id of the one it
     * showed): the time is recorded, then the header image, when there is one, loads before
     * PromotionManager builds the dialog (with or without it).
     */
    fun showPromotion(promotion: Promotion?) {
        if (promotion == null || promotion.id.isNullOrEmpty() || isDestroyed || isFinishing) {
            return
        }
        val manager = promotionManager.get()
        if (promotion.id == manager.preferences.getString(LAST_PROMOTION_PREF_KEY, null)) {
            return
        }
        manager.preferences.edit().putLong("LAST_PROMOTION_TIME_PREF_KEY", Date().time).apply()
        if (!TextUtils.isEmpty(promotion.headerImageUrl)) {
            Glide.with(this).load(promotion.headerImageUrl).into(PromotionImageTarget(manager, this, promotion))
        } else {
            manager.loadIconAndShow(this, promotion, null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Pages opened over the tabs close first, then the More tab goes back to the list.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            return
        }
        if (tabLayout.selectedTabPosition == TAB_MORE) {
            selectTab(TAB_DOWNLOADS)
            return
        }
        showExitConfirmation()
    }

    /**
     * The exit sheet: a native ad card when one is ready, and an exit button that closes the
     * activity. Dismissing the sheet without leaving shows the native exit ad again.
     */
    fun showExitConfirmation() {
        val sheet = SheetView.SheetViewFactory.create(this)
        sheet.addTitle(R.string.message_exit_app)
        sheet.container?.let { AdContainerLayoutSetup(this).invoke(it) }
        sheet.addButton(
            R.string.btn_exit,
            R.drawable.ic_close_24px,
            listener = FinishActivityClickListener(this)
        )
        sheet.addSpace(16f)
        sheet.show(UpdateDialogCancelListener(this))
    }

    override fun onDestroy() {
        adBannerView = null
        super.onDestroy()
    }

    companion object {
        const val TAB_DOWNLOADS = 0
        const val TAB_MORE = 1

        /** This build's version code; the config names newer versions above it. */
        const val VERSION_CODE = 2306240

        const val ACTION_DOWNLOAD_LIST = "action_download_list"
        const val ACTION_DOWNLOAD_COMPLETED = "action_download_completed"

        /** Where PromotionManager keeps the id of the promotion it showed last. */
        const val LAST_PROMOTION_PREF_KEY = "LAST_PROMOTION_PREF_KEY"

        /**
         * The config's sources for one ad slot, or the built-in defaults when the config names
         * none.
         */
        @JvmStatic
        fun resolveAdSources(activity: MainActivity, sources: List<String>?, defaults: List<String>?): List<String> {
            return if (!sources.isNullOrEmpty()) sources else defaults ?: emptyList()
        }

        /**
         * The blocking update notice: the only ways on are the update link (the APK url, else
         * the store) and leaving the app; dismissing the sheet closes the activity too.
         */
        @JvmStatic
        fun showForceUpdate(activity: MainActivity) {
            if (activity.isDestroyed || activity.isFinishing || activity.forceUpdateShown) {
                return
            }
            activity.forceUpdateShown = true
            val config = AppConfigRepository.currentConfig
            val sheet = SheetView.SheetViewFactory.create(activity)
            sheet.addTitle(R.string.message_app_force_update)
            sheet.addButton(
                R.string.btn_update,
                R.drawable.ic_download_black_20dp,
                listener = { _: View ->
                    MoreTabFragment.openStoreUrl(
                        activity,
                        if (!TextUtils.isEmpty(config.updateUrl)) config.updateUrl else config.appStoreUrl
                    )
                }
            )
            sheet.addButton(
                R.string.btn_exit,
                R.drawable.ic_close_24px,
                listener = FinishActivityClickListener(activity)
            )
            sheet.show { _, _ ->
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }

        /**
         * The first web link in a shared text (an http(s) address up to the next blank, else any
         * web address the text holds), or null when it holds none.
         */
        @JvmStatic
        fun findLink(text: String?): String? {
            if (text.isNullOrBlank()) {
                return null
            }
            LINK.find(text)?.let { return it.value }
            val matcher = Patterns.WEB_URL.matcher(text)
            return if (matcher.find()) matcher.group() else null
        }

        private val LINK = Regex("https?://\\S+", RegexOption.IGNORE_CASE)
    }
}
