/*
 * Handles taps tied to a copied URL in the download list fragment, chosen by type. Type 0 fetches
 * the input field's text, either at once or after a bottom sheet asks whether copied URLs should
 * download automatically. Any other type dismisses the host activity's usage listener, if the
 * activity implements one.
 */
package com.code.app.view.download

import android.view.View
import androidx.preference.PreferenceManager
import com.code.app.sheetview.SheetView
import instadownload.advanceddownloader.com.R
import listeners.ShowUsageListener

class CopiedUrlClickListener(
    val frg: DownloadListFragment,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val preferences =
                    frg.requireContext().let { PreferenceManager.getDefaultSharedPreferences(it) }
                // Defaults to true, so with no stored choice the fetch starts right away and the
                // sheet never shows.
                val autoUrlCopied =
                    preferences.getBoolean(frg.getString(R.string.pref_key_download_auto_url_copied), true)
                val autoUrlCopiedAsked =
                    preferences.getBoolean(frg.getString(R.string.pref_key_download_auto_url_copied_ask), false)
                // The field is read before the sheet opens, and the confirm action receives this
                // value.
                val copiedUrl = frg.binding.etInput.text.toString()

                if (autoUrlCopied || autoUrlCopiedAsked)
                    frg.fetchMediaFromUrl(frg.binding.etInput.text.toString())
                else {
                    SheetView.SheetViewFactory.create(frg.requireActivity())
                        .run {
                            addTitle(R.string.message_ask_auto_start_download_copied_url)
                            addButton(
                                R.string.btn_auto_download,
                                R.drawable.ic_download_black_20dp,
                                listener = MarkUrlCopiedAction(preferences, frg)
                            )
                            addButton(
                                R.string.btn_no_auto_download,
                                R.drawable.ic_close_24px,
                                listener = AutoUrlCopiedPrefSetter(preferences, frg)
                            )
                            addSpace(16f)
                            // Both buttons get the same preferences and fragment, and the show
                            // callback gets the captured URL.
                            show(CopiedUrlDialogConfirmAction(frg, copiedUrl))
                        }
                }
            }
            else -> {
                (frg.activity as? ShowUsageListener)?.dismiss()
            }
        }
    }
}
