package com.code.data.datastore

import ce.a_2
import com.code.data.model.webview.WebViewResult

/**
 * Its type is passed to deserialize when a scraped result holds a list of WebViewResult.
 */
class WebViewResultListType : a_2<List<WebViewResult>>()
