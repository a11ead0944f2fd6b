/*
 * Drives the "more" tab. It builds the list of menu rows from the current app config and ad
 * settings, hands that list to the view model, and answers rows with purchase, subscription,
 * privacy and update flows. Rows are rebuilt by refreshMenuItems, which runs once on a fixed delay
 * after listeners are set up and again when the billing manager is connected. Purchases go through
 * the injected billing manager: startPurchase stores a callback and the pending product on it,
 * then launches the billing flow with product details the manager's helper already holds. Update
 * and subscription choices appear in SheetView sheets whose rows run the nested click-handler
 * classes, and store links all end in openStoreUrl.
 */
package com.code.app.view.more

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.billing.SubscriptionProducts
import clipboard.copyToClipboard
import com.android.billingclient.api.BillingFlowParams
import com.applovin.exoplayer2.i.ListenerWrapper
import androidx.room.o_2
import com.code.app.sheetview.FragmentClickListener
import com.code.app.sheetview.SheetView
import com.code.app.utils.CountryCheck
import com.code.app.utils.ThemeUtils
import com.code.app.view.base.BaseTabFragment
import com.code.app.view.download.ActionClickListener
import com.code.app.view.download.MultiActionClickListener
import com.code.app.view.main.MainActivity
import com.code.app.view.main.reward.RewardAdManager
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.pelteto.lib.BillingManager
import com.onesignal.DelayedTaskRunner
import ui.ActivityUtils
import com.alphelios.iap.DataWrappers
import dagger.Lazy
import io.reactivex.rxjava3.disposables.Disposable
import instadownload.advanceddownloader.com.R
import instadownload.advanceddownloader.com.databinding.FragmentTabMoreBinding
import javax.inject.Inject
import app.list.FragmentNavigator
import app.list.Reloadable

/**
 * The content view comes from createContentView. readArguments creates viewModel, and
 * refreshMenuItems writes to it, so rows can only be published after readArguments has run.
 */
class MoreTabFragment: BaseTabFragment() {

    /**
     * Billing manager, resolved lazily through get() at each use. This fragment uses its
     * connection flag, pending-action queue, product lookup, purchase callback and pending product
     * id.
     */
    @Inject lateinit var pelteTo: Lazy<BillingManager>
    /**
     * Holds the mutable row list, the context used for row strings and the ad settings that decide
     * which rows appear. refreshMenuItems clears and refills this list in place.
     */
    @Inject lateinit var menuManager: MoreMenuHolder
    @Inject lateinit var appConfigRepository: Lazy<AppConfigRepository>
    @Inject lateinit var rewardAdManager: Lazy<RewardAdManager>
    @Inject lateinit var navigator: Lazy<FragmentNavigator>

    /**
     * Assigned in createContentView; every method that reads binding assumes that has already
     * happened.
     */
    lateinit var binding: FragmentTabMoreBinding

    /**
     * Created in readArguments with the injected factory. refreshMenuItems publishes rows through
     * its reset value.
     */
    lateinit var viewModel: MoreMenuViewModel

    var disposable: Disposable? = null
    /**
     * Binds the list view to the view model. readArguments sets it up with a menu adapter,
     * load-more turned off and an item click listener.
     */
    lateinit var adapter: MoreMenuListBinder

    override fun createContentView(): View {
        binding = FragmentTabMoreBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Chooses the theme action's icon and tint from three states: day, night that is in effect
     * now, and night mode that waits for its time range.
     */
    override fun refreshToolbar() {
        super.refreshToolbar()

        val toolbar = binding.toolbar
        // Returns early while the fragment has no context, because requireContext below would
        // throw an IllegalStateException without one.
        if (toolbar.menu == null || context == null) {
            return
        }

        val context = requireContext()
        val menu = toolbar.menu
        if (menu == null) {
            return
        }
        val menuItem = menu.findItem(R.id.action_theme)
        if (menuItem != null) {
            // Set proper icon and tint
            val isNight = ThemeUtils.isNightModeEnabled(context)
            // The time-range preference defaults to false, so a missing key counts as "night all
            // the time".
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val useNightTimeRange = preferences.getBoolean(
                context.getString(R.string.pref_key_theme_night_mode_use_time_range), false)
            val isNightTimeRange = ThemeUtils.isNightTimeRange(context)
            // Example: night mode on, time range on and the current time outside the range gives
            // the night-time icon with the toolbar accent tint. Night mode with the time range off
            // gives the moon in light blue. Day mode gives the sun in yellow.
            val resId =
                if (isNight) {
                    if (!useNightTimeRange || isNightTimeRange) {
                        R.drawable.ic_night_moon_24px
                    } else {
                        R.drawable.ic_night_time_on_24px
                    }
                } else {
                    R.drawable.ic_day_sun_24px
                }
            menuItem.setIcon(resId)

            // The icon is read back after setIcon so the tint lands on the drawable now shown.
            val iconDrawable = menuItem.icon
            if (iconDrawable != null) {
                val color = if (isNight) {
                    if (!useNightTimeRange || isNightTimeRange) {
                        R.color.colorLightBlue
                    } else {
                        R.color.colorToolbarAccent
                    }
                } else {
                    R.color.colorYellow
                }
                val resColor = ContextCompat.getColor(context, color)
                // SRC_ATOP paints the chosen color only over the drawable's opaque pixels, so the
                // icon shape is kept while its color changes.
                iconDrawable.colorFilter = PorterDuffColorFilter(resColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Schedules two rebuilds of the rows: one on the main thread after 2000 ms, and one tied to
     * the billing manager's connection, so the list is rebuilt once billing is available.
     */
    override fun setupListeners() {
        // The delayed post is not tied to the fragment lifecycle. refreshMenuItems itself returns
        // when there is no activity or the activity is finishing or destroyed.
        Handler(Looper.getMainLooper())
            .postDelayed({ refreshMenuItems() }, 2000L)

        // Refresh the items once the billing manager is connected
        val handler: () -> Unit = {
            refreshMenuItems()
        }

        // Before connection, the refresh is added to the manager's pendingActions instead of
        // running now. Once connected it runs at once.
        if (!this.pelteTo.get().connected) {
            val queue = this.pelteTo.get().pendingActions
            if (!queue.contains(handler)) {
                queue.add(handler)
            }
        } else {
            handler.invoke()
        }
    }

    override fun initViews() {
        // No op
    }

    /**
     * Wires the toolbar's item click listener and creates the view model and list binder. This
     * must come before refreshMenuItems, which writes to viewModel.
     */
    override fun readArguments() {
        binding.toolbar.setOnMenuItemClickListener(ListenerWrapper(this))
        if ("instagram".contains("_kc")) {
            binding.toolbar.setTitle(getString(R.string.app_name))
        }

        val factory = this.viewModelFactory.get()
        // The provider is given this fragment, so the view model is scoped to the fragment and
        // kept across its configuration changes. The same instance goes to the binder.
        this.viewModel = ViewModelProvider(this, factory).get(MoreMenuViewModel::class.java)
        this.adapter = MoreMenuListBinder(binding.listView, viewModel, this)
        this.adapter.menuAdapter = MoreMenuAdapter()
        // The row list is a fixed, fully built set, so paging is switched off.
        this.adapter.setLoadMoreEnabled(false)
        this.adapter.itemClickListener = o_2(this, 2)
    }

    /**
     * Picks the product id. With ibsub on, it uses the given sku, or the default remove-ads
     * subscription when sku is null. With ibsub off, it uses the fixed one-time remove-ads product
     * and ignores sku.
     */
    fun startPurchase(sku: String?) {
        val productId = if (AppConfigRepository.currentConfig.ibsub) {
            sku ?: SubscriptionProducts.removeAdsSku
        } else {
            "instadownload.advanceddownloader.com.remove_ads"
        }
        // Does nothing while the fragment is not attached to an activity.
        val activity = activity
        if (activity != null) {
            val billingManager = this.pelteTo.get()
            val callback =
                PurchaseCallback(
                    activity
                )
            // Billing counts as usable only if some installed service answers the store's billing
            // bind intent and the helper's client reports ready. If either check fails, the
            // callback gets "Billing is not supported" and shows it as an error message.
            val context = billingManager.context
            var canPurchase = false
            val packageManager: PackageManager = context.packageManager
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            serviceIntent.setPackage("com.android.vending")
            val resolveInfo = packageManager.queryIntentServices(serviceIntent, 0)
            if (resolveInfo != null && resolveInfo.size > 0) {
                val iapHelper = billingManager.iapHelper
                if (iapHelper != null) {
                    val connectionResult = iapHelper.iapClient.isReady
                    canPurchase = connectionResult
                }
            }
            if (!canPurchase) {
                callback.onError(Exception("Billing is not supported"))
            } else {
                // The callback and pending product are stored on the manager before the flow is
                // launched, so the manager has them when it handles the purchase result.
                billingManager.purchaseCallback = callback
                billingManager.pendingProductId = productId
                val iapHelper = billingManager.iapHelper
                if (iapHelper != null) {
                    val skusDetailsList = iapHelper.fetchedSkuDetailsList
                    // This method does not fetch product details; it relies on the helper's
                    // fetched list. An empty list or a product id missing from it is reported to
                    // the helper's billingEventListener, not to the purchase callback.
                    if (!skusDetailsList.isEmpty()) {
                        val skuDetails = skusDetailsList.firstOrNull { it.sku == productId }
                        if (skuDetails != null) {
                            val billingResult = iapHelper.iapClient.launchBillingFlow(
                                activity,
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            )
                            // A response code other than 0 (the billing library's OK code) is
                            // reported as a billing flow error. A successful launch only opens the
                            // purchase screen; the purchase outcome is not returned here.
                            if (billingResult.responseCode != 0) {
                                val proVal = iapHelper.billingEventListener
                                if (proVal != null) {
                                    val err = DataWrappers.BillingResponse("Billing flow error")
                                    proVal.onError(iapHelper, err)
                                }
                            }
                            return
                        } else {
                            val proVal = iapHelper.billingEventListener
                            if (proVal != null) {
                                val err = DataWrappers.BillingResponse("Product not found")
                                proVal.onError(iapHelper, err)
                            }
                            return
                        }
                    } else {
                        // No return is needed in this branch, because the method ends right after
                        // it.
                        val proVal = iapHelper.billingEventListener
                        if (proVal != null) {
                            val err = DataWrappers.BillingResponse("Products not fetched")
                            proVal.onError(iapHelper, err)
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the privacy screen 300 ms later and returns at once when the host is not a
     * MainActivity. The host's reload is called first only when showAd is true and the constant
     * check below passes.
     */
    fun openPrivacy(showAd: Boolean) {
        val mainActivity = activity as? MainActivity
        if (mainActivity == null) {
            return
        }

        if (showAd && !"instagram".contains("_kc")) {
            mainActivity.reload()
        }

        // Slightly delayed open
        DelayedTaskRunner.runDelayed(300L) {
            // The activity is read again inside the delayed task because the fragment may have
            // been detached during the delay. The host is also checked with ActivityUtils.isAlive
            // before any fragment transaction.
            val fa = activity
            if (fa != null && ActivityUtils.isAlive(fa)) {
                val tag = PrivacyFragment::class.java.name
                val fragmentManager = fa.supportFragmentManager
                val manager = fa.supportFragmentManager
                val args = Bundle()
                val classLoader = Fragment::class.java.classLoader!!
                // The fragment is created by class name through the manager's fragmentFactory, so
                // any factory set on the activity is honoured. The empty Bundle gives it non-null
                // arguments.
                val create = manager.fragmentFactory.instantiate(classLoader, tag)
                create.arguments = args
                val nav: FragmentNavigator = navigator.get()
                nav.addFragment(fragmentManager, create, null)
            }
        }
    }

    /**
     * With ibsub off there is no subscription choice, so the call goes straight to the one-time
     * purchase path with a null sku.
     */
    fun showSubscriptions() {
        val config = AppConfigRepository.currentConfig
        if (config.ibsub == false) {
            startPurchase(null)
            return
        }

        // Only hosts that implement Reloadable are reloaded; other hosts are skipped without
        // error.
        val reloadable = activity as? Reloadable
        reloadable?.reload()

        val view = layoutInflater.inflate(R.layout.layout_subscriptions, null, false)

        val subscribeMonthly = view.findViewById<Button>(R.id.btnSubscribeMon)
        val subscribeWeekly = view.findViewById<Button>(R.id.btnSubscribeWeek)
        // Prices come from the billing manager's product lookup. A missing product or a null
        // priceText falls back to a fixed display price, so the buttons show an amount even before
        // products load.
        val monthly = this.pelteTo.get().findProduct(
            SubscriptionProducts.removeAdsSku
        )
        val monthlyPrice = monthly?.priceText ?: "\$2.99"
        val weekly = this.pelteTo.get().findProduct(
            SubscriptionProducts.removeAds7Sku
        )
        val weeklyPrice = weekly?.priceText ?: "\$1.99"
        // Each price is put into a localized format string, so the surrounding wording comes from
        // resources and only the amount comes from billing.
        subscribeMonthly.text = this.getString(R.string.price_monthly, monthlyPrice)
        subscribeWeekly.text = this.getString(R.string.price_weekly, weeklyPrice)
        val inserter = SheetSubViewInserter(view)
        // sheetView stays null when the fragment has no activity; the click listeners below are
        // still created, with that null sheet.
        var sheetView: SheetView? = null
        val activity2 = activity
        if(activity2 != null) {
            sheetView = SheetView.SheetViewFactory.create(activity2)
            // The inflated subscription layout goes into the new sheet through
            // SheetSubViewInserter before show is called.
            inserter.invoke(sheetView)
            sheetView.show(null)
        }

        // The privacy link and both buttons each get the sheet and this fragment, so their
        // handlers can act on both.
        view.findViewById<TextView>(R.id.tvPrivacy)
            .setOnClickListener(ActionClickListener(1, sheetView,this))
        subscribeMonthly.setOnClickListener(MultiActionClickListener(1, sheetView,this))
        subscribeWeekly.setOnClickListener(FragmentClickListener(sheetView,this))
    }

    /**
     * Offers ways to get a newer version. With a non-empty updateUrl it lists direct download,
     * copy URL, the store row when appStoreUrl is set, and Later. Otherwise its copy and store
     * rows both point at appStoreUrl or, when that is empty, at the fixed store page link.
     */
    fun showUpdateSheet() {
        val activity = activity
        if (activity == null) {
            return
        }

        if("instagram".contains("_kc")) {
            // Para no mostrar mensaje de actualización
            return
        }

        val config = AppConfigRepository.currentConfig
        if (!TextUtils.isEmpty(config.updateUrl)) {
            // Show options
            val sheet = SheetView.SheetViewFactory.create(activity)
            sheet.setMessageResource(
                R.string.message_app_update_options, false)
            sheet.addTitle(
                R.string.btn_direct_download,
                R.drawable.ic_download_black_20dp, false, null,
                    MoreTabFragment.DownloadApkClickHandler(
                        activity,
                        this,
                        config
                    )
            )
            sheet.addTitle(
                R.string.btn_copy_download_url,
                R.drawable.ic_link_black_24dp, false, null,
                    MoreTabFragment.CopyUpdateUrlClickHandler(
                        activity,
                        this,
                        config
                    )
            )
            // The store row is added only when appStoreUrl is non-empty, which
            // StoreUrlClickHandler needs for its non-null assertion.
            if (!TextUtils.isEmpty(config.appStoreUrl)) {
                sheet.addTitle(
                    R.string.btn_to_app_store,
                    R.drawable.ic_store_black_24dp, false, null,
                        MoreTabFragment.StoreUrlClickHandler(
                            activity, this,
                            config
                        )
                )
            }

            // Later is given no handler of its own.
            sheet.addTitle(
                R.string.btn_later, R.drawable.ic_close_24px,
                false, null, null
            )
            sheet.show(null)
        } else {
            // Show options
            val sheet = SheetView.SheetViewFactory.create(
                activity)
            sheet.setMessageResource(
                R.string.message_app_update_options_live, false)

            // appLink is the same target the store row opens, so copying the link and opening the
            // store lead to the same page.
            val appLink: String
            if (!TextUtils.isEmpty(config.appStoreUrl)) {
                appLink = config.appStoreUrl!!
                sheet.addTitle(
                    R.string.btn_to_app_store,
                    R.drawable.ic_store_black_24dp, false, null,
                        MoreTabFragment.AppStoreClickHandler(
                            activity,
                            this,
                            config
                        )
                )
            } else {
                sheet.addTitle(
                    R.string.btn_to_app_store,
                    R.drawable.ic_store_black_24dp, false, null,
                        MoreTabFragment.PlayStoreClickHandler(
                            activity,
                            this
                        )
                )
                appLink =
                    "https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com"
            }

            sheet.addTitle(
                R.string.btn_copy_download_url,
                R.drawable.ic_link_black_24dp, false, null,
                    MoreTabFragment.CopyAppLinkClickHandler(
                        activity,
                        this,
                        appLink
                    )
            )

            sheet.addTitle(
                R.string.btn_later,
                R.drawable.ic_close_24px, false, null,
                    null
            )

            sheet.show(null)
        }
    }

    /**
     * Rebuilds the whole row list on each call: it clears the holder's list in place, refills it
     * from the current config and ad settings, then gives it to the view model. Nothing happens
     * when the fragment has no activity or the activity is finishing or destroyed.
     */
    fun refreshMenuItems() {
        val activity: Activity? = this.activity
        if(activity != null) {
            // Guards the delayed and billing-queued calls, which can arrive after the screen is
            // gone.
            if(activity.isDestroyed() || activity.isFinishing()) {
                return
            }

            val holder = this.menuManager
            val list = holder.items
            // Clearing in place means the view model receives the same list object on every
            // refresh.
            list.clear()
            val appConfig = AppConfigRepository.currentConfig
            list.add(
                if ("instagram".contains("_kc")) {
                    MoreMenuItem(
                        (
                                holder.context.getString(R.string.row_version)
                                        +
                                        " 23.6.24"
                                ),
                        R.string.row_version,
                        R.drawable.ic_info_24px, null)
                } else {
                    // In this branch the version row also gets a summary line.
                    val version_str = holder.context.getString(R.string.row_version)
                    val versionCode_str = " 23.6.24 "
                    val summary = holder.context.getString(R.string.message_click_version_summary)
                    val menuItem = MoreMenuItem(
                        version_str+versionCode_str,
                        R.string.row_version,
                        R.drawable.ic_info_24px,
                        summary
                    )
                    // The badge appears only when the config's versionCode is greater than the
                    // code written here. For example, 2306241 gets a badge with the update text
                    // and versionName on a new line; 2306240 gets none.
                    if(appConfig.versionCode > 2306240) {
                        menuItem.badge = (
                                holder.context.getString(R.string.message_update_now)
                                        +"\n"+appConfig.versionName)
                    }
                    menuItem
                }
            )
            if(appConfig.showRating) {
                list.add(
                    MoreMenuItem(
                        null,
                        R.string.row_rate,
                        R.drawable.ic_star_24px,
                        null)
                )
            }
            // The redeem and upgrade rows appear only while ads are enabled, and the redeem row
            // also needs a non-empty rwdBis.
            if (holder.adSettings.isAdEnabled()) {
                if(!appConfig.rwdBis.isNullOrEmpty()) {
                    list.add(
                        MoreMenuItem(
                            null,
                            R.string.action_redeem_ads_removal,
                            R.drawable.ic_redeem_black_24dp,
                            null)
                    )
                }
                list.add(
                        MoreMenuItem(
                            null,
                            R.string.row_upgrade_pro,
                            R.drawable.ic_baseline_shopping_cart_24,
                            null
                        )
                )
            }
            // The restore, email and privacy rows are added with no condition, in this order,
            // after the rows above.
            list.add(
                MoreMenuItem.MoreMenuItemFactory.create(
            R.string.row_restore_purchase,
            R.drawable.ic_refresh_black_24dp)
            )
            list.add(
                MoreMenuItem.MoreMenuItemFactory.create(
            R.string.row_email,
                R.drawable.ic_email_24px)
            )
            list.add(
                MoreMenuItem.MoreMenuItemFactory.create(
            R.string.title_privacy,
                R.drawable.ic_baseline_security_24)
            )
            if(!appConfig.site.isNullOrEmpty()) {
                list.add(
                    MoreMenuItem.MoreMenuItemFactory.create(
                R.string.row_site,
                R.drawable.ic_language)
                )
            }
            if(!appConfig.facebookUrl.isNullOrEmpty()) {
                list.add(
                    MoreMenuItem.MoreMenuItemFactory.create(
                R.string.row_facebook_page,
                R.drawable.ic_facebook)
                )
            }
            if(!appConfig.twitterUrl.isNullOrEmpty()) {
                list.add(
                    MoreMenuItem.MoreMenuItemFactory.create(
                R.string.row_twitter_address,
                R.drawable.ic_twitter)
                )
            }
            if(holder.adSettings.isAdEnabled()) {
                val all_apps = appConfig.apps
                if(!all_apps.isNullOrEmpty()) {
                    // An app is dropped only when it has excludes and
                    // CountryCheck.isCountryAllowed returns true for them; apps with null excludes
                    // are kept. If every app is dropped, no apps row is added.
                    val filters = all_apps.filter {
                        if(it.excludes != null && CountryCheck
                                .isCountryAllowed(holder.context, it.excludes)) {
                            false
                        } else {
                            true
                        }
                    }
                    if(filters.isNotEmpty()) {
                        val item: MoreMenuItem
                        // A non-empty appListTitle becomes the row's text; otherwise the row uses
                        // the default more-apps string.
                        if (!appConfig.appListTitle.isNullOrEmpty()) {
                            item = MoreMenuItem(
                                appConfig.appListTitle!!,
                                R.string.row_apps,
                                R.drawable.ic_bubble,
                                null
                            )
                        } else {
                            item = MoreMenuItem(null,
                                R.string.row_more_apps,
                                R.drawable.ic_bubble,
                                null
                            )
                        }
                        item.state = 2
                        list.add(item)
                    }
                }
            }else{
                // With ads disabled, a plain more-apps row is added without checking the app list.
                list.add(
                    MoreMenuItem.MoreMenuItemFactory.create(
                        R.string.row_more_apps,
                        R.drawable.ic_bubble)
                )
            }

            // Reading viewModel here throws UninitializedPropertyAccessException if readArguments
            // has not yet run.
            this.viewModel.reset.value = list
        }
    }

    /**
     * Opens appStoreUrl. The non-null assertion throws if the URL is null, so this handler is
     * attached only after showUpdateSheet has checked that the URL is non-empty.
     */
    class StoreUrlClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment,
        private val config: AppConfig
    ): (View) -> Unit {
        override fun invoke(view: View) {
            val appStoreUrlLink = config.appStoreUrl!!
            MoreTabFragment.openStoreUrl(activity, appStoreUrlLink)
        }
    }

    /**
     * Used in the branch without an updateUrl, and only after appStoreUrl has been checked as
     * non-empty.
     */
    class AppStoreClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment,
        private val config: AppConfig
    ): (View) -> Unit {
        override fun invoke(view: View) {
            val appStoreUrlLink = config.appStoreUrl!!
            MoreTabFragment.openStoreUrl(activity, appStoreUrlLink)
        }
    }

    /**
     * Opens the fixed store page link. It is used when the config has no appStoreUrl.
     */
    class PlayStoreClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment
    ): (View) -> Unit {
        private val appLink = "https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com"
        override fun invoke(view: View) {
            MoreTabFragment.openStoreUrl(activity, appLink)
        }
    }

    /**
     * Copies updateUrl as plain text with an empty label. fragment.context becomes null if the
     * fragment is detached while the sheet is open.
     */
    class CopyUpdateUrlClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment,
        private val config: AppConfig
    ): (View) -> Unit {
        override fun invoke(view: View) {
            val clipboardManager = activity.getSystemService(
                Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("", config.updateUrl)
            clipboardManager.copyToClipboard(
                clipData, fragment.context, R.string.message_download_url_copied)
        }
    }

    /**
     * Copies whichever link showUpdateSheet picked, so the copied text matches the store row's
     * target.
     */
    class CopyAppLinkClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment,
        private val appLink: String
    ): (View) -> Unit {
        override fun invoke(view: View) {
            val clipboardManager = activity.getSystemService(
                Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("", appLink)
            clipboardManager.copyToClipboard(
                clipData, fragment.context, R.string.message_download_url_copied)
        }
    }

    /**
     * Asks for confirmation in a second sheet. Only its Download row goes on, through
     * WriteStoragePermissionAction with the same config.
     */
    class DownloadApkClickHandler(
        private val activity: FragmentActivity,
        private val fragment: MoreTabFragment,
        private val config: AppConfig
    ): (View) -> Unit {
        override fun invoke(view: View) {
            val sheet = SheetView.SheetViewFactory.create(activity)
            sheet.setMessageResource(R.string.message_download_app_apk, false)
            sheet.addTitle(
                R.string.btn_download,
                R.drawable.ic_download_black_20dp,
                false,
                null,
                WriteStoragePermissionAction(
                    activity,
                    fragment,
                    config
                )
            )
            sheet.addTitle(R.string.btn_later, R.drawable.ic_close_24px, false, null, null)
            sheet.show(null)
        }
    }

    /**
     * Reports purchase results on the given activity: a toast on success, and on failure a message
     * with the exception's text appended.
     */
    class PurchaseCallback(private val activity: FragmentActivity): BillingManager.PurchaseCallback {
        override fun onSuccess(productId: String) {
            ActivityUtils.showToast(
                activity, R.string.remove_ads_success, 0)
        }

        override fun onError(e: Exception) {
            ActivityUtils.showMessage(
                activity, "An error has occurred. "+e.message)
        }
    }

    companion object {
        @JvmStatic
        fun openStoreUrl(activity: FragmentActivity?, url: String?) {
            if (!TextUtils.isEmpty(url)) {
                AppShareUtils.openWebUrl(activity, url!!)
            } else if (activity != null) {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=instadownload.advanceddownloader.com"))
                // NO_HISTORY keeps the store screen off the back stack. NEW_TASK, NEW_DOCUMENT and
                // MULTIPLE_TASK open it in a separate task.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // If no app handles market URIs, the store's https page is opened in whatever
                    // app handles web links.
                    activity.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=instadownload.advanceddownloader.com")
                        )
                    )
                }
            }
        }
    }
}
