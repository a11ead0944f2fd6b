/*
 * Adapts SwipeRefreshLayout to the RefreshStateView interface: the loading state drives the
 * spinner, allowRefresh enables or disables the view and with it the pull gesture, and the refresh
 * listener is passed straight through.
 */
package com.code.app.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.RefreshStateView
import instadownload.advanceddownloader.com.R

class RefreshLayout : SwipeRefreshLayout, RefreshStateView {

    /**
     * Only the attribute constructor exists, as used when inflating from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setLoadingState(isLoading: Boolean) {
        isRefreshing = isLoading
    }

    override fun setAllowRefresh(allowRefresh: Boolean) {
        isEnabled = allowRefresh
    }

    override fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        setOnRefreshListener(listener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The spinner cycles through these colors while refreshing; setting them after inflation
        // puts them in place before the first pull.
        setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        setProgressBackgroundColorSchemeResource(R.color.colorRefreshBackground)
    }
}
