/*
 * Returns the input's URI host, or the input itself when none is found.
 */
package com.code.app.view.more.settings

import android.net.Uri

  object HostExtractor : Function1<String, String> {
    override fun invoke(p1: String) =try {
    Uri.parse(p1).host
    } catch(t: Throwable) { null } ?: p1
}
