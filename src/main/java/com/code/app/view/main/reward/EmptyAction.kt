/*
 * A no-op callback for places that need a () -> Unit but should do nothing.
 */
package com.code.app.view.main.reward

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // empty
    }
}
