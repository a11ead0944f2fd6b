/*
 * Binds a MoreMenuItem onto a menu row: icon, title, subtitle and badge. setMenuItem, also reached
 * through setVariable, stores the item, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets 0x2. executeBindings snapshots and clears the bits under the lock and writes
 * the views only when either bit was set.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import com.code.app.view.more.MoreMenuItem
import instadownload.advanceddownloader.com.R

class MoreItemBinding private constructor(
    bindingComponent: DataBindingComponent,
    view: View,
    boundViews: Array<Any?>
) : MoreItemBindingBase(
    bindingComponent,
    view,
    boundViews[1] as ImageView,
    boundViews[3] as TextView,
    boundViews[4] as TextView,
    boundViews[2] as TextView
) {
    /**
     * mapBindings returns the 5 tagged views. Index 0 is the root LinearLayout, and indexes 1 to 4
     * go to the base class.
     */
    constructor(view: View, bindingComponent: DataBindingComponent) : this(
        bindingComponent,
        view,
        ViewDataBinding.mapBindings(bindingComponent, view, 5, null, null)
    )

    /**
     * Starts with every bit set. The init block replaces it with 0x2.
     */
    var dirtyFlags: Long = -1

    init {
        ensureBindingComponentIsNotNull(BindingUtils::class.java)
        icon.setTag(null)
        (boundViews[0] as LinearLayout).setTag(null)
        badge.setTag(null)
        subtitle.setTag(null)
        title.setTag(null)
        // Registers this binding on the root so it can be found from the view.
        view.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Overwrites any pending 0x1. The 0x2 bit alone still forces a full bind.
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // variableId is ignored. A value that is not a MoreMenuItem throws ClassCastException, and
        // the result is always true.
        var variableSet = true
        setMenuItem(value as MoreMenuItem?)
        return variableSet
    }

    override fun setMenuItem(menuItem: MoreMenuItem?) {
        this.menuItem = menuItem
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        // Tells observers of property id 1 on this binding that the item changed.
        notifyPropertyChanged(1)
        requestRebind()
    }

    /**
     * No observable field is watched, so field changes never cause a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        var dirtyFlags: Long
        // Snapshot and clear under the lock, so a setMenuItem arriving during the pass sets its
        // bit again.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        var badgeText: String? = null
        var iconRes = 0
        var subtitleText: String? = null
        var titleText: String? = null
        val localMenuItem = menuItem
        var isVisible = false
        if ((dirtyFlags and 0x3L) != 0L) {
            if (localMenuItem != null) {
                badgeText = localMenuItem.badge
                subtitleText = localMenuItem.subtitle
                iconRes = localMenuItem.iconRes
                val context = root.context
                var itemTitle = localMenuItem.title
                // A null title falls back to the string at titleRes. An empty title is kept as is.
                if (itemTitle == null) {
                    itemTitle = context.getString(localMenuItem.titleRes)
                }

                titleText = itemTitle
            }
            // The subtitle is shown only when it is non-null. A null item leaves every text null,
            // the icon id 0 and the subtitle hidden.
            isVisible = subtitleText != null
        }
        if ((dirtyFlags and 0x3L) != 0L) {
            // With no item, the id is 0 and the icon is cleared.
            icon.setImageResource(iconRes)
            // Only the badge text is set here, and a null badge empties it. Its visibility is left
            // unchanged.
            TextViewBindingAdapter.setText(badge, badgeText)
            TextViewBindingAdapter.setText(subtitle, subtitleText)
            mBindingComponent.dataBindingUtils.setVisible(subtitle, isVisible)
            TextViewBindingAdapter.setText(title, titleText)
        }
    }
}
