/*
 * Scrolling container that, once inflated inside a BaseActivity, builds its own
 * MoreAppListViewModel and binds it to the child RecyclerView through an AppListAdapter. The
 * adapter has load-more turned off and sends app clicks to AppClickListener. The view then reloads
 * the model to fill the list.
 */
package com.code.app.view.more.apps

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import applist.AppListAdapter
import com.code.app.view.base.BaseActivity
import instadownload.advanceddownloader.com.R

class MoreAppView(context: Context, attributeSet: AttributeSet) : NestedScrollView(context, attributeSet) {

    var viewModel: MoreAppListViewModel? = null
    var adapter: AppListAdapter? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) return
        // Setup runs only once: a view model that is already present means this view was
        // initialized before.
        if (viewModel != null) return
        val activity = context as? BaseActivity ?: return
        val listView = findViewById<RecyclerView>(R.id.listView)

        // Setup view model
        viewModel = activity.createViewModel(MoreAppListViewModel::class.java)

        // Setup adapter
        adapter = AppListAdapter(listView, viewModel!!, activity).apply {
            setLoadMoreEnabled(false)
            onAppSelectedCallback = AppClickListener(activity)
        }

        // Load data
        viewModel?.reload()
    }

}
