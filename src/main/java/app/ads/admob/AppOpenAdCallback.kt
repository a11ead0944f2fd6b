/*
 * Links an app open ad's full-screen lifecycle to its AppOpenAdManager: showing sets the shared
 * showing flag, and dismissal clears the cached ad and flag, then starts a fresh load.
 */
package app.ads.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AppOpenAdCallback(val manager: AppOpenAdManager): FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Set the reference to null so isAdAvailable() returns false.
        manager.appOpenAd = null
        AppOpenAdManager.isShowingAd = false
        manager.loadAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    override fun onAdShowedFullScreenContent() {
        AppOpenAdManager.isShowingAd = true
    }
}
