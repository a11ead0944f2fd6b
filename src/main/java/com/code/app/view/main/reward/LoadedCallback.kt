/*
 * Adapts an ad load completion into a Boolean callback that reports whether the holder now has an
 * ad ready.
 */
package com.code.app.view.main.reward

import holders.AdHolder

class LoadedCallback(
    private val onLoaded: ((Boolean) -> Unit)?,
    private val thisApply: AdHolder,
) : () -> Unit {

    override fun invoke() {
        onLoaded?.invoke(thisApply.loader.hasAvailableSource())
    }
}
