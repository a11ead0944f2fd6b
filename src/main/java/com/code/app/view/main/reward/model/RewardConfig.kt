/*
 * Hourly and daily caps, five and ten by default.
 */
package com.code.app.view.main.reward.model

data class RewardConfig(
    val maxPerHour: Int = 5,
    val maxPerDay: Int = 10
)
