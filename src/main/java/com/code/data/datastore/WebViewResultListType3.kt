package com.code.data.datastore

import com.code.data.model.webview.WebViewResult

class WebViewResultListType3 : ce.a_2<List<WebViewResult?>?>()
