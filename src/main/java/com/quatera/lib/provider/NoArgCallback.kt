/*
 * Adapts a no-argument callback to Function1, ignoring the string it receives.
 */
package com.quatera.lib.provider

import app.function.Function1
import app.function.NoArgFunction

class NoArgCallback(private val onFinished: NoArgFunction<Unit>) : Function1<String?, Unit> {
    override fun invoke(s: String?) {
        onFinished()
    }
}
