package binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.binding.BindingUtils
import com.code.app.view.main.listinput.ListInputItem
import instadownload.advanceddownloader.com.R

/**
 * Data binding of a row of an editable list (res/layout/list_item_input_list_item.xml, the
 * trusted-hostnames list of the settings): the item's icon and title, and the remove button
 * (ibAction, whose clicks the list adapter reports). Written in the shape of the binding data
 * binding generates for that layout.
 */
class InputListItemBinding private constructor(
    bindingComponent: DataBindingComponent?,
    view: View,
    boundViews: Array<Any?>
) : ViewDataBinding(bindingComponent, view, 0) {

    val title: TextView = boundViews[1] as TextView
    val icon: ImageView = boundViews[2] as ImageView
    val ibAction: ImageButton = boundViews[3] as ImageButton

    var item: ListInputItem? = null
        private set

    private var dirtyFlags: Long = -1

    constructor(view: View, bindingComponent: DataBindingComponent?) : this(
        bindingComponent,
        view,
        ViewDataBinding.mapBindings(bindingComponent, view, 4, null, sViewsWithIds)
    )

    init {
        ensureBindingComponentIsNotNull(BindingUtils::class.java)
        (boundViews[0] as LinearLayout).setTag(null)
        title.setTag(null)
        icon.setTag(null)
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
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    /** Any variable id sets the item; a value that is not a ListInputItem throws. */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        setItem(value as ListInputItem?)
        return true
    }

    fun setItem(item: ListInputItem?) {
        this.item = item
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(1)
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        if ((flags and 0x3L) != 0L) {
            val current = item
            TextViewBindingAdapter.setText(title, current?.title)
            // Items loaded from the preferences have no icon: the icon view is removed then.
            mBindingComponent.dataBindingUtils.setImageRes(icon, current?.icon)
            mBindingComponent.dataBindingUtils.setVisible(icon, current?.icon != null)
        }
    }

    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.ibAction, 3)
        }
    }
}
