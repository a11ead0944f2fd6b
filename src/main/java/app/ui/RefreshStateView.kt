package app.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The pull-to-refresh control of a list: shows the loading spinner and reports a pull to the
 * listener.
 */
interface RefreshStateView {
    fun setLoadingState(isLoading: Boolean)
    fun setAllowRefresh(allowRefresh: Boolean)
    fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener)
}
