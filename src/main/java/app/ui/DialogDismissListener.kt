package app.ui

import android.content.DialogInterface
import app.ads.AdManager
import com.code.data.utils.AppConfigRepository
import com.code.app.view.download.DownloadListFragment
import timber.log.Timber

class DialogDismissListener(
    private val target: Any?,
    private val kind: Int,
) : DialogInterface.OnDismissListener {

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(dialog: DialogInterface?) {
        // kind 0 expects a function, called with null. Any other kind is the image viewer's
        // dismiss, with the download list fragment that opened it, and otherwise throws a
        // ClassCastException.
        if (kind == 0) {
            (target as Function1<Any?, Unit>?)?.invoke(null)
        } else {
            val listener = target as DownloadListFragment?

            if (listener != null) {
                listener.let { fragment ->
                    fragment.releaseViewerPages()

                    fragment.imageViewer = null

                    // Failures while showing the interstitial are logged, so the dismiss still
                    // completes. The release and the cleared viewer above happen in any case.
                    runCatching {
                        fragment.activity?.let { activity ->
                            val adManager: AdManager = fragment.adManager.get() as AdManager

                            // Skipped when the fragment has no activity.
                            adManager.showInterstitial(AppConfigRepository.currentConfig.adSeed, activity)
                        }
                    }.onFailure { error ->
                        Timber.e(error)
                    }
                }
            }
        }

    }
}
