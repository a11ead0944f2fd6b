/*
 * Dispatches clicks by type: type 0 toggles selection of every list item, type 1 fetches media
 * with no URL, and type 2 shows a rewarded ad.
 */
package com.code.app.view.download

import android.view.View
import com.code.app.view.main.reward.EmptyAction
import com.code.app.view.main.reward.RewardProfileFragment

class DownloadActionClickListener(
    val target: Any?,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                (target as DownloadInputController).inputView.consumerControlTo {
                    // True unless every item is already selected. With 3 items and 2 selected, 2
                    // != 3 and all become selected; with all 3 selected, all are cleared.
                    val allSelected = adapter.data.count { it.isSelected } != adapter.itemCount

                    repeat(adapter.itemCount) {
                        adapter.getItem(it)?.apply {
                            isSelected = allSelected
                        }
                    }

                    adapter.notifyDataSetChanged()
                }
            }
            1 -> {
                (target as DownloadListFragment).fetchMediaFromUrl(null)
            }
            2 -> {
                (target as RewardProfileFragment).consumerControlTo {
                    rewardAdManager.get().show(requireActivity(), EmptyAction)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs the block only on a non-null receiver, so a null inputView skips the action.
     */
    private inline fun <T,R> T?.consumerControlTo(block: T.() -> R) = this?.block()
}
