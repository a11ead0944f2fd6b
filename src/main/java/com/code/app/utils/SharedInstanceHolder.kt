/*
 * Holds one DefaultOptions, created when the object is first accessed.
 */
package com.code.app.utils

import options.DefaultOptions

object SharedInstanceHolder {
    val instance: DefaultOptions = DefaultOptions.create()
}
