/*
 * Credits one gem after a reward. The counters are updated and saved on the IO dispatcher. Back on
 * the caller's context, a live activity gets the congratulation fragment with a fade, while a dead
 * one gets a toast. Every path ends by logging a "user_rewarded" analytics event.
 */
package com.code.app.view.main.reward

import android.os.Bundle
import android.text.format.DateFormat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.google.firebase.analytics.FirebaseAnalytics
import instadownload.advanceddownloader.com.R
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.ActivityUtils

internal class AddGemCoroutine(
    private val activity: FragmentActivity,
    private val rewardAdManager: RewardAdManager,
    private val rewardedName: String?,
    private val reward: Int
) {
    suspend operator fun invoke() {
        // Record and persist the earned gem off the main thread
        withContext(Dispatchers.IO) {
            // The gem count always goes up by exactly one; the reward value is only sent in the
            // analytics event.
            rewardAdManager.reward.gems += 1
            rewardAdManager.reward.lastEarningAt = System.currentTimeMillis()
            // This reads back the timestamp just stored, so lastEarningAt and the newest
            // todayRewards entry are the same value.
            rewardAdManager.reward.todayRewards.add(rewardAdManager.reward.lastEarningAt)
            // Saving happens inside the IO block, so the data is stored before any UI is shown.
            RewardAdManager.saveReward(rewardAdManager, rewardAdManager.reward)
        }
        // The UI is only touched while the activity is alive; otherwise the application-level
        // context is used for the toast.
        if (ActivityUtils.isActivityAlive(activity)) {
            rewardAdManager.rewardedState.value = true
            val fragmentManager = activity.supportFragmentManager
            val className = CongratulationFragment::class.java.name
            val args = Bundle()
            val classLoader = Fragment::class.java.classLoader!!
            // The fragment comes from the manager's fragmentFactory, so any custom factory set on
            // it is used; it gets an empty Bundle.
            val fragment = fragmentManager.fragmentFactory.instantiate(classLoader, className)
            fragment.arguments = args
            rewardAdManager.fragmentNavigator.addFragment(
                fragmentManager,
                fragment,
                transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE
            )
        } else {
            ActivityUtils.showToast(rewardAdManager.context, R.string.message_gift_rewarded_saved, 0)
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(rewardAdManager.context)
        val rewardedEvent = bundleOf(
            "installation_id" to rewardAdManager.installationId,
            "rewarded_name" to rewardedName,
            "rewarded_value" to reward,
            "rewarded_at" to
                    DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
        )
        firebaseAnalytics.logEvent("user_rewarded", rewardedEvent)
    }
}
