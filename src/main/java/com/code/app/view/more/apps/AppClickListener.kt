package com.code.app.view.more.apps

import android.view.View
import com.code.app.view.base.BaseActivity
import com.code.app.view.more.AppShareUtils
import com.code.domain.app.model.App
import recycler.BaseRecyclerAdapter

/**
 * Click on an app card of the More tab: opens the app's store page. (R8 had merged this callback
 * into app.ads.admob.CallbackDispatcher2.)
 */
class AppClickListener(private val target: BaseActivity) : BaseRecyclerAdapter.OnItemClickListener {
    override fun onItemClick(p0: BaseRecyclerAdapter<*, *>, p1: View, p2: Int) {
        val activity = target
        // Apps without a store URL are ignored on click.
        val p=p0.getItem(p2) as App;val url = p.storeUrl ?: return; AppShareUtils.openWebUrl(
        activity, url) }
}
