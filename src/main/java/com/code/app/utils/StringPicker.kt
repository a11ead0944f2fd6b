/*
 * Returns a random list entry, or the default when the list is null or empty.
 */
package com.code.app.utils

object StringPicker {

    fun pickRandomOr(def: String?, list: ArrayList<String>?): String? {
        return if (list.isNullOrEmpty())
            def
        else {
            list.random()
        }
    }
}
