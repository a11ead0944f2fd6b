/*
 * Sets up an alert builder for the whitelist hostnames setting: that title and summary, no cancel,
 * the bound list-input layout as its view, and one close button.
 */
package com.code.app.view.main.listinput

import instadownload.advanceddownloader.com.databinding.LayoutInputListBinding
import alert.AlertBuilder
import instadownload.advanceddownloader.com.R

class HostnameAlertLambda(private val mainView: LayoutInputListBinding) : (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        builder.titleRes = R.string.pref_title_download_whitelist_hostnames
        builder.messageRes = R.string.pref_summary_download_whitelist_hostnames
        builder.cancelable = false

        // Setup View
        builder.view = mainView.root

        // Setup Buttons
        builder.button(R.string.btn_close, null)
    }
}
