/*
 * Shows a web page under a toolbar. createContentView inflates the layout and builds
 * ToolbarWebBinding by hand. setupListeners loads the privacy URL from the current config, falling
 * back to a fixed page when it is null. readArguments gives the toolbar a back arrow that calls
 * the activity's back handling. binding is lateinit, so the later hooks need createContentView to
 * have run first.
 */
package com.code.app.view.more

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.code.app.view.base.BaseFragment
import com.code.data.utils.AppConfigRepository
import com.google.android.material.appbar.AppBarLayout
import app.binding.ToolbarWebBinding
import instadownload.advanceddownloader.com.R
import androidx.viewbinding.ViewBindings

class PrivacyFragment: BaseFragment() {

    lateinit var binding: ToolbarWebBinding

    override fun createContentView(): View {
        @SuppressLint("InflateParams")
        val contentView = layoutInflater.inflate(R.layout.fragment_reward_privacy, null, false)
        // id of the first required view that is missing
        var missingId = R.id.appBar
        // Each view that is found moves missingId on to the next required view. On failure the
        // message names the first absent view; for example, it names toolbar when appBar exists
        // but toolbar does not.
        if ((ViewBindings.findChildViewById<View>(contentView, R.id.appBar) as AppBarLayout?) != null) {
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<View>(contentView, R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                missingId = R.id.webView
                val webView = ViewBindings.findChildViewById<View>(contentView, R.id.webView) as WebView?
                if (webView != null) {
                    // The cast requires the layout root to be a ConstraintLayout; any other root
                    // type throws ClassCastException.
                    binding = ToolbarWebBinding(contentView as ConstraintLayout, toolbar, webView)
                    return contentView
                }
            }
        }
        val resourceName = contentView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initViews() {
        
    }

    override fun setupListeners() {
        val config = AppConfigRepository.currentConfig
        binding.webView.loadUrl(config.privacy ?: "https://www.appvendor.example/privacy.html")
    }

    override fun readArguments() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

}
