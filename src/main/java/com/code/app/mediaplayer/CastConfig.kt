/*
 * Holds process-wide Cast options; null until some code assigns them.
 */
package com.code.app.mediaplayer

import com.google.android.gms.cast.framework.CastOptions

object CastConfig {
    var castOptions: CastOptions? = null
}
