/*
 * Logs native ad load failures with the loader's ad type and the error code; nothing is retried
 * here.
 */
package app.ads.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import timber.log.Timber

class NativeAdListener(val loader: NativeAdLoader): AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Timber.i("Admob Native Ad ${loader.adUnit.adType} fail to load ${error.code}")
    }
}
