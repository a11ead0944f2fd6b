/*
 * The two constructors choose the click behavior: the callback form (kind 0) runs the callback and
 * closes the sheet's dialog as user-driven, and the fragment form (kind 1) closes the sheet if
 * there is one and starts the remove-ads purchase.
 */
package com.code.app.sheetview

import android.view.View
import app.billing.SubscriptionProducts
import com.code.app.view.more.MoreTabFragment

class FragmentClickListener : View.OnClickListener {
    val kind: Int
    val owner: Any
    val sheet: SheetView?

    constructor(listener: (View) -> Unit, sheet: SheetView) {
        kind = 0
        owner = listener
        this.sheet = sheet
    }

    override fun onClick(v: View) {
        when (this.kind) {
            0 -> {
                val value = owner as ((View) -> Unit)
                // The kind 0 constructor takes a non-null sheet, so this assertion cannot fail.
                val target = sheet!!
                value(v)
                target.fromUser = true
                target.dialog?.dismiss()
            }
            else -> {
                val obj = owner as MoreTabFragment
                sheet?.dismiss()
                obj.startPurchase(SubscriptionProducts.removeAds7Sku)
            }
        }
    }

    constructor(sheet: SheetView?, fragment: MoreTabFragment) {
        kind = 1
        this.sheet = sheet
        owner = fragment
    }
}
