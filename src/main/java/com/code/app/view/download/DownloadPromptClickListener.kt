/*
 * Routes clicks by type. Type 0 handles the input controller's next-image step, type 1 opens a
 * repost app with the Instagram content selector, and any other type runs the more tab's back
 * handling.
 */
package com.code.app.view.download

import android.view.View
import androidx.preference.PreferenceManager
import com.code.app.view.more.MoreTabFragment
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.ContentSelector
import app.network.SelectorRestorer

class DownloadPromptClickListener(
    val target: Any?,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val inputView = (target as DownloadInputController).inputView ?: return
                val preferences = PreferenceManager.getDefaultSharedPreferences(inputView.context)
                // The flag defaults to false, so the prompt alert shows until something stores
                // true; after that the controller moves on directly.
                if (!preferences.getBoolean("show_next_image_prompt", false))
                    alert.showAlert(
                        inputView.context,
                        null,
                        NextImagePromptAlertBuilder(inputView, preferences)
                    )
                else
                    inputView.moveToNextImageOption()
            }
            1 -> {
                val frg = target as DownloadListFragment
                // When no selector is found for the host, an empty ContentSelector is passed so
                // the repost app still opens.
                val selector = SelectorRestorer.findContentSelector(
                    frg.requireContext(),
                    AppConfigRepository.currentConfig,
                    "instagram.com"
                ) ?: ContentSelector()

                frg.openRepostApp(selector)
            }
            else -> {
                (target as MoreTabFragment).handleBackPress()
            }
        }
    }
}
