/*
 * On a click, opens SettingsActivity from the context of the controller's navigator.
 */
package com.code.app.view.download

import android.content.Intent
import android.view.View
import com.code.app.view.more.settings.SettingsActivity

class OpenSettingsLambda(
    private val controller: DownloadInputController,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val navigator = controller.navigator.get()
        val context = navigator.context
        val intent = Intent(context, SettingsActivity::class.java)
        // NEW_TASK lets startActivity work even when the navigator's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
