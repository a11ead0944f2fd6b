/*
 * Callback that calls the fragment's updateBinding to refresh the profile display.
 */
package com.code.app.view.main.reward

internal class RefreshProfileAction(private val fragment: RewardProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.updateBinding()
    }
}
