/*
 * Turns a nullable callback into a plain function that does nothing when the callback is null.
 */
package com.code.app.view.main.reward

internal class OpenGiftBoxCallback(private val onOpenGiftBox: (() -> Unit)?) :
    () -> Unit {
    override fun invoke() {
        onOpenGiftBox?.invoke()
    }
}
