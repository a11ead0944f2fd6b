/*
 * One usage-list row: a drawable resource id shown beside its message.
 */
package app.model

import androidx.annotation.DrawableRes

data class UsageItem(
    @DrawableRes val imageRes: Int,
    val message: String
)
