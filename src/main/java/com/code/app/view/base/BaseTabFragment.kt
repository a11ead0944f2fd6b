package com.code.app.view.base

import androidx.annotation.CallSuper

/**
 * A fragment shown as one of MainActivity's tabs (the download list and the More tab).
 * A page of MainActivity's tab bar. MainActivity shows one tab page and hides the other, so a
 * page learns that it is in front through onHiddenChanged; each time it comes to the front (and
 * when it first becomes visible) its toolbar is brought up to date with [refreshToolbar].
 */
abstract class BaseTabFragment : BaseFragment() {

    /**
     * Brings the page's toolbar (title, menu icons) up to date. Overrides call super first.
     */
    @CallSuper
    open fun refreshToolbar() {
        //Empty body
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) {
            refreshToolbar()
        }
    }

    override fun onVisibleCompat() {
        super.onVisibleCompat()
        if (!isHidden) {
            refreshToolbar()
        }
    }
}
