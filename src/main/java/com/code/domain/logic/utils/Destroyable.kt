/*
 * One-method interface; each implementer decides what destroy() does.
 */
package com.code.domain.logic.utils

interface Destroyable {
    fun destroy()
}
