/*
 * One menu row: an optional literal title and subtitle, title and icon resources, a mutable state
 * that MoreMenuAdapter maps to a row type, and an optional badge.
 */
package com.code.app.view.more

class MoreMenuItem(title: String?, titleRes: Int, iconRes: Int, subtitle: String?){

    val title: String?
    val subtitle: String?
    val titleRes: Int
    val iconRes: Int

    // 1 is the default state
    var state = 1

    var badge: String? = null

    init {
        this.titleRes = titleRes
        this.iconRes = iconRes
        this.title = title
        this.subtitle = subtitle
    }

    object MoreMenuItemFactory {
        fun create(titleRes: Int, iconRes: Int): MoreMenuItem {
            // Builds a row from resources alone, with title and subtitle left null.
            return MoreMenuItem(null, titleRes, iconRes, null)
        }
    }
}
