/*
 * A WebViewClient that blocks ad traffic by asking AdBlocker whether each URL's host is listed.
 * Navigations to such hosts are cancelled, and resource loads get an empty response, unless a
 * subclass turns blocking off through isAllowAds.
 */
package com.code.data.scrapper.adblock

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class AdBlockWebViewClient : WebViewClient() {

   /**
    * Every request reads this hook, so a subclass that returns true lets all URLs load unchanged.
    */
   open fun isAllowAds(): Boolean {
      return false
   }

   override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      return !isAllowAds() && AdBlocker.isAd(url.orEmpty())
   }

   override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
      // Returning the empty resource stops the real fetch, while the super call lets WebView load
      // the URL normally.
      return if (!isAllowAds() && AdBlocker.isAd(url.orEmpty())) {
         AdBlocker.createEmptyResource()
      } else {
         super.shouldInterceptRequest(view, url)
      }
   }

   /**
    * These request-object overloads repeat the String-URL checks above.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      return if (!isAllowAds() && AdBlocker.isAd(request.url.toString())) {
         true
      } else {
         false
      }
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
      return if (!isAllowAds() && AdBlocker.isAd(request.url.toString())) {
         AdBlocker.createEmptyResource()
      } else {
         super.shouldInterceptRequest(view, request)
      }
   }
}
