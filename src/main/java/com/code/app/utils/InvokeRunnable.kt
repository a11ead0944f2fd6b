/*
 * Wraps a lambda as a Runnable; run invokes the action whatever the type value.
 */
package com.code.app.utils

class InvokeRunnable(
    private val type: Int,
    private val action: () -> Unit,
) : Runnable {
    override fun run() {
        when (type) {
            0 -> action.invoke()
            else -> action.invoke()
        }
    }
}
