/*
 * Binds an App's name, image URL, social context and description onto an app card: one image view
 * and three text views. The secondary constructor turns the inflated layout into a slot array, and
 * the private constructor hands four of those views to AppItemBaseBinding. init then clears the
 * views' tags, registers the binding on the root view and invalidates it, so a first pass is
 * pending. setVariable records a new app and invalidateAll forces a refresh; each sets a bit in
 * mDirtyFlags and asks for a rebind. executeBindings takes and clears those bits under the object
 * lock, then pushes the values into the views.
 */
package app.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.code.domain.app.model.App
import timber.log.Timber

/**
 * Slot indexes follow the array from mapBindings: slot 1 holds the icon, slots 2 to 4 hold the
 * text views, and slot 0 holds the LinearLayout that init clears.
 */
class AppCardBinding private constructor(bindingComponent: DataBindingComponent?, view: View, os: Array<Any?>) : AppItemBaseBinding(bindingComponent, view,
        os.get(1) as ImageView,
        os.get(3) as TextView,
        os.get(4) as TextView,
        os.get(2) as TextView
) {
    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray()
        init {
            sViewsWithIds.put(instadownload.advanceddownloader.com.R.id.btnCTA, 5)
        }
    }

    @JvmField
    var mDirtyFlags:kotlin.Long = -1L

    constructor(view: View, bindingComponent: DataBindingComponent?) : this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, AppCardBinding.Companion.sViewsWithIds))

    init {
        // executeBindings reaches helpers through mBindingComponent, so a binding built without a
        // component fails here rather than at the first rebind.
        this.ensureBindingComponentIsNotNull(BindingUtils::class.java);
        this.iconView.setTag(null);
        (os.get(0) as LinearLayout).setTag(null);
        this.titleView.setTag(null);
        this.developerView.setTag(null);
        this.ratingView.setTag(null);
        // Storing the binding under the dataBinding tag lets it be found again from the root view
        // later.
        view.setTag(instadownload.advanceddownloader.com.R.id.dataBinding, this)
        invalidateAll()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // No bound field is observable, so no field change needs a rebind.
        return false
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    /**
     * variableId is ignored and value is cast to App?, so a value of any other type throws
     * ClassCastException; null is accepted and clears the card on the next pass.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        this.app = value as App?
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyChange()
        requestRebind()
        return true
    }

    override fun executeBindings() {
        var dirtyFlags: Long = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val app: App? = this.app
        // Either bit 0x1 or 0x2 triggers a full rebind. When the app is null, every value stays
        // null and the views are cleared.
        val appChanged = dirtyFlags and 0x3L
        val appName: String?
        val appImageUrl: String?
        val appSocialContext: String?
        val appDescription: String?
        if (appChanged != 0L && app != null) {
            appName = app.getName()
            appImageUrl = app.getImageUrl()
            appSocialContext = app.getSocialContext()
            appDescription = app.getDescription()
        } else {
            appName = null
            appImageUrl = null
            appSocialContext = null
            appDescription = null
        }
        if (appChanged != 0L) {
            mBindingComponent.getDataBindingUtils()
            try {
                // A failure anywhere in the Glide call chain is logged through Timber and
                // swallowed, so the three text views below are still bound.
                Glide.with(this.iconView).load(appImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions().centerCrop()).into(this.iconView)
            } catch (e: Throwable) {
                Timber.d(e)
            }
            TextViewBindingAdapter.setText(this.titleView, appDescription)
            TextViewBindingAdapter.setText(this.developerView, appSocialContext)
            TextViewBindingAdapter.setText(this.ratingView, appName)
        }
    }
}
