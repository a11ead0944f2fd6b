/*
 * A purchasable ad-free package: the number of days it adds and its gem cost in value, with
 * helpers that format both through string resources. The end-date text depends on a given Reward's
 * current end time.
 */
package com.code.app.view.main.reward.model

import android.content.Context
import instadownload.advanceddownloader.com.R

data class BuyItem(val id: String, val title: String, val days: Int, val value: Float) {

    fun getTitleText(context: Context): String {
        return context.getString(R.string.text_days, days)
    }

    fun getAdditionalAdsFree(context: Context): String {
        return context.getString(R.string.text_days_additional, days)
    }

    fun getAdditionalAdsFreeEnd(context: Context, reward: Reward): String {
        val dateText = reward.calculateAdsAdditionalEndDate(days)
        return context.getString(R.string.text_end_in, dateText)
    }

    fun getGems(context: Context): String {
        // value is truncated toward zero, so 12.9 is shown as 12 gems.
        return context.getString(R.string.text_gems, value.toInt())
    }

    fun getDeductionGems(context: Context): String {
        return "-" + getGems(context)
    }

}
