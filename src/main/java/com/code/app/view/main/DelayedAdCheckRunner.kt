/*
 * Schedules a one-second delayed check that, if the activity is still alive and ads may be shown,
 * loads the ad settings. It then builds an ad source configuration from the current and default
 * configs and loads ads on the IO dispatcher. Back on the lifecycle scope, it shows the banner and
 * updates the download list's gift box. Separately, whether or not ads ran, it refreshes the More
 * tab's menu items.
 */
package com.code.app.view.main

import androidx.lifecycle.lifecycleScope
import app.ads.AdSourceConfig
import com.code.app.view.download.UpdateGiftBoxState
import com.code.app.view.more.MoreTabFragment
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.AppConfig
import com.onesignal.DelayedTaskRunner
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DelayedAdCheckRunner(private val activity: MainActivity) :
    Function0<Unit> {
    override fun invoke() {
        // The activity may be destroyed or finishing during the one-second wait, which is why the
        // liveness test sits inside the delayed block.
        DelayedTaskRunner.runDelayed(1000) {
            if (!activity.isDestroyed && !activity.isFinishing) {
                // canShow(false) gates only the ad work; the menu refresh below runs either way.
                if (activity.adManager.get().canShow(false)) {
                    val adSettings = activity.adManager.get().getAdSettingsRef().get()
                    adSettings.loadConfig()

                    // lifecycleScope cancels this coroutine when the activity is destroyed, so the
                    // later steps are skipped in that case.
                    activity.lifecycleScope.launch {
                        // Config reading and ad loading run on the IO dispatcher; after
                        // withContext returns, the coroutine is back on the scope's main
                        // dispatcher for the view work.
                        withContext(Dispatchers.IO) {
                            // A freshly constructed AppConfig supplies each category's default
                            // source list, which is passed alongside the current config's list to
                            // resolveAdSources.
                            val defaultSources = AppConfig()
                            val dynamicSources = AppConfigRepository.currentConfig

                            // All seven ad categories resolve their sources the same way, from the
                            // current config's list and the default list for that category.
                            val config = AdSourceConfig(
                                enabledSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.enabledAdSources,
                                    defaultSources.enabledAdSources
                                ),
                                bannerSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.bannerAdSources,
                                    defaultSources.bannerAdSources
                                ),
                                fullscreenSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.fullscreenAdSources,
                                    defaultSources.fullscreenAdSources
                                ),
                                nativeDetailsSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.nativeDetailsAdSources,
                                    defaultSources.nativeDetailsAdSources
                                ),
                                nativeBannerSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.nativeBannerAdSources,
                                    defaultSources.nativeBannerAdSources
                                ),
                                rewardedSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.rewardedAdSources,
                                    defaultSources.rewardedAdSources
                                ),
                                appOpenSources = MainActivity.resolveAdSources(
                                    activity,
                                    dynamicSources.appOpenAdSources,
                                    defaultSources.appOpenAdSources
                                )
                            )

                            activity.adManager.get().loadAds(
                                activity,
                                config
                            )
                        }

                        activity.adManager.get().destroy()

                        // If adBannerView is null, the banner step is skipped, but the gift box
                        // still updates.
                        activity.adBannerView?.showAd(activity.adManager.get())
                        // With the ads in, the download list's gift box can show.
                        activity.downloadListFragment()?.let { UpdateGiftBoxState(it).invoke() }
                    }
                }

                // This runs right away, without waiting for the coroutine above, so the More tab
                // can refresh before the ads finish loading.
                val fragment = activity.supportFragmentManager.findFragmentById(R.id.moreMenus)
                (fragment as? MoreTabFragment)?.refreshMenuItems()
            }
        }
    }
}
