/*
 * Carries out a redemption after the user confirms it, inside the activity's lifecycle scope. On a
 * background dispatcher it spends gems from the shared reward record, extends the bonus time and
 * saves the record. It then shows a result alert, logs an analytics event and refreshes the
 * profile. The reward object itself is the lock, so redemptions running through this code happen
 * one at a time.
 */
package com.code.app.view.main.reward

import alert.showAlert
import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.code.app.view.main.reward.model.BuyItem
import com.google.firebase.analytics.FirebaseAnalytics
import instadownload.advanceddownloader.com.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.ActivityUtils
import java.util.Date

internal class RedeemConfirmAction(private val fragment: RewardProfileFragment, private val item: BuyItem) :
    () -> Unit {
    override fun invoke() {
        // Returns quietly if the fragment is no longer attached to an activity.
        val activity: FragmentActivity = fragment.activity ?: return
        val rewardAdManager = fragment.rewardAdManager.get()
        val successAction = RefreshProfileAction(fragment)
        activity.lifecycleScope.launch {
            // Items longer than 30 days are rejected before any state changes, with no alert, no
            // analytics log and no refresh.
            if (item.days > 30) return@launch
            // 1 = redeemed, 2 = not enough gems, 3 = invalid item value
            val result = withContext(Dispatchers.Default) {
                synchronized(rewardAdManager.reward) {
                    val userReward = rewardAdManager.reward
                    // Redeems only when the price is positive and affordable; for example, a value
                    // of 50f against 120 gems leaves 70 gems.
                    if (item.value > 0f && userReward.gems >= item.value) {
                        // redeem
                        userReward.gems -= item.value.toInt()
                        // Adds the item's days, in milliseconds, to the time that remains; 7 days
                        // adds 7 × 86400000 = 604800000 ms.
                        userReward.redeemedBonusTime = userReward.remainTime + (item.days * 86400000L)
                        userReward.redeemedTime = System.currentTimeMillis()
                        rewardAdManager.saveReward(userReward)
                        return@synchronized 1
                    }
                    // A negative value is reported as an invalid item, while a zero value or an
                    // unaffordable positive value is reported as not enough gems.
                    if (item.value < 0) 3 else 2
                }
            }

            // The alert appears only while the activity is valid, but the analytics event and the
            // refresh run either way.
            if (ActivityUtils.isValid(activity)) showAlert(activity, R.style.AppTheme_Alert) { alert -> alert.apply {
                val message = if (result == 1) {
                    // postValue delivers the change to LiveData observers on the main thread.
                    rewardAdManager.adRemovalRedeemed.postValue(true)
                    activity.getString(R.string.message_ad_removal_redeemed, rewardAdManager.reward.adsFreeTo)
                } else {
                    // An unknown result code leaves the reason empty inside the error text.
                    val msg = when(result){
                        2->rewardAdManager.context.getString(R.string.error_redemption_not_enough_coin)
                        3-> rewardAdManager.context.getString(R.string.error_redemption_invalid_days)
                        else->""
                    }
                    activity.getString(R.string.error_ad_removal_redemption,msg)
                }
                this.message = message
                positiveButton(R.string.btnOk, null)
            } }

            // Every outcome after the day check is logged, failures included; redeemed_total_days
            // truncates the remaining time, so 2.5 days of milliseconds logs 2.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(rewardAdManager.context)
            firebaseAnalytics.logEvent("user_redeemed", Bundle().apply {
                putString("installation_id", rewardAdManager.installationId)
                putInt("redeemed_total_days", (rewardAdManager.reward.remainTime / 86400000L).toInt())
                putInt("redeemed_days", item.days)
                putString(
                    "redeemed_at",
                    DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(System.currentTimeMillis())).toString()
                )
            })
            // The profile is refreshed whether or not the redemption succeeded.
            successAction.invoke()
        }
    }
}
