package com.code.app.view.download

import android.webkit.WebView
import com.code.data.scrapper.webview.WebViewScrapper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Robolectric's WebView runs no JavaScript: this shadow keeps the app's scraping WebViews so a test
 * can hand in, through the app's own `DATAPARSER` bridge, what the site's page script reports.
 */
@Implements(WebView::class)
class PageScriptWebView : ShadowWebView() {

    @Implementation
    public override fun addJavascriptInterface(obj: Any, name: String) {
        super.addJavascriptInterface(obj, name)
        if (name == "DATAPARSER") opened.add(this)
    }

    /** The page script's result for the page this WebView loaded. */
    fun report(result: String) {
        (getJavascriptInterface("DATAPARSER") as WebViewScrapper.DataParserScriptInterface).onResult(result, "DOM_LOADED")
    }

    companion object {
        val opened = CopyOnWriteArrayList<PageScriptWebView>()
    }
}
