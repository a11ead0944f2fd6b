/*
 * Deferred step that calls queryProducts and, through ReadyCallback, then the given callback.
 */
package com.pelteto.lib

class ConnectAction(private val manager: BillingManager, private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        manager.queryProducts(ReadyCallback(manager, callback))
    }
}
