/*
 * Ignores errorCode: it always marks the manager connected, runs the callback first, then polls
 * pendingActions until empty, so actions added meanwhile also run.
 */
package com.pelteto.lib

class ReadyCallback(
    private val manager: BillingManager,
    private val callback: (() -> Unit)?
) : BillingManager.ResultCallback {
    override fun onResult(errorCode: Int) {
        manager.connected = true
        callback?.invoke()
        // Loop actions and run them..
        while (!manager.pendingActions.isEmpty()) {
            val action = manager.pendingActions.poll()
            action?.invoke()
        }
    }
}
