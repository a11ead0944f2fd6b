package app.ui

import android.content.DialogInterface
import app.ads.AdManager
import com.code.data.utils.AppConfigRepository
import com.stfalcon.imageviewer.viewer.dialog.d_2
import timber.log.Timber

class DialogDismissListener(
    private val target: Any?,
    private val kind: Int,
) : DialogInterface.OnDismissListener {

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(dialog: DialogInterface?) {
        // kind 0 expects a function, called with null. Any other kind expects a d_2 and otherwise
        // throws a ClassCastException.
        if (kind == 0) {
            (target as Function1<Any?, Unit>?)?.invoke(null)
        } else {
            val imageViewerDialog = target as d_2
            val listener = imageViewerDialog.a.f

            if (listener != null) {
                listener.fragment.let { fragment ->
                    fragment.lifecycleHelper.release()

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
