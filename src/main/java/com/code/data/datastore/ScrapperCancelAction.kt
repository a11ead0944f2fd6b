/*
 * Cancel action that stops the given web-view scrapper; type 0 also writes a debug log line first,
 * and every other type only cancels.
 */
package com.code.data.datastore

import timber.log.Timber

import com.code.data.scrapper.webview.WebViewScrapper
import io.reactivex.rxjava3.functions.Action

class ScrapperCancelAction(private val scrapper: WebViewScrapper, private val actionType: Int) : Action {
    override fun run() {
        when (actionType) {
            0 -> {
                Timber.d("SocialService doOnCancel")
                scrapper.cancel()
            }
            else -> {
                scrapper.cancel()
            }
        }
    }
}
