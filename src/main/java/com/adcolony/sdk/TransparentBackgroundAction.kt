/*
 * Callable action that parses the theme's background color with ColorParser and applies it to the
 * ad web view.
 */
package com.adcolony.sdk

internal class TransparentBackgroundAction(
    private val adWebView: AdWebView,
    private val themeSettings: ThemeSettings
) : () -> Unit {
    override fun invoke() {
        adWebView.applyBackgroundColor(ColorParser.parseColor(themeSettings.backgroundColor, "transparent"))
    }
}
