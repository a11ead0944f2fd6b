/*
 * Keeps a user's reward state (gems plus ad-free timestamps in epoch milliseconds) and derives the
 * ad-free end instant, whether it is still active, the time left and localized end dates. Each
 * derived value is recomputed against the system clock on every read, so results change over time
 * even when no field changes.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import instadownload.advanceddownloader.com.R
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class Reward() {

    var todayRewards: ArrayList<Long> = ArrayList()
    var firstUsedAt: Long = 0
    var redeemedTime: Long = 0
    var redeemedBonusTime: Long = 0
    var gems: Int = 0
    var lastEarningAt: Long = 0

    val endTime: Long
        get() = (redeemedTime + redeemedBonusTime)

    /**
     * An end exactly equal to now still counts as active.
     */
    val isValidRedeemed: Boolean get() = endTime >= System.currentTimeMillis()

    val remainTime: Long
        get() {
            // Clamped so a lapsed end gives zero: end 10,000 and now 12,000 give -2,000, which is
            // returned as 0.
            var time = (redeemedTime + redeemedBonusTime) - System.currentTimeMillis()
            if (time <= 0) {
                time = 0
            }
            return time
        }

    fun getTotalGems(context: Context): String {
        return context.getString(R.string.message_total_gems, gems)
    }

    val adsFreeTo: String
        get() = getAdDisableEndDate(redeemedTime + redeemedBonusTime)

    fun getAdsFreeEndTitle(context: Context): String {
        return if (endTime < System.currentTimeMillis()) {
            context.getString(R.string.message_ads_free_ended_title)
        } else context.getString(R.string.message_ads_free_to_title, adsFreeTo)
    }

    fun calculateAdsAdditionalEndDate(days: Int): String {
        val oldEndDate: Long = endTime
        val newEndDate: Long
        val additionalTime = TimeUnit.DAYS.toMillis(days.toLong())
        // Lapsed time is not carried over. Ended yesterday plus 3 days ends 3 days from now, while
        // an end 5 days ahead becomes 8 days ahead.
        newEndDate = if (oldEndDate <= System.currentTimeMillis()) {
            // history date, add from today
            System.currentTimeMillis() + additionalTime
        } else {
            // still active time
            oldEndDate + additionalTime
        }
        return getAdDisableEndDate(newEndDate)
    }

    private fun getAdDisableEndDate(time: Long): String {
        val endDate = Date(time)
        // Medium style formats the date only, with no time of day, in the device's default locale.
        val d = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        return d.format(endDate)
    }
}
