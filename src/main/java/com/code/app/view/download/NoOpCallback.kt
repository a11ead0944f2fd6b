/*
 * Zero-argument callback that does nothing when invoked.
 */
package com.code.app.view.download

object NoOpCallback : Function0<Unit> {

    override fun invoke() {}
}
