/*
 * Toggles sign-in from a button. When signed out, it starts the sign-in flow with the copied URL;
 * when signed in, it asks whether to sign out.
 */
package com.code.app.view.download

import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref

class SignInCopiedUrlClickListener(
    val loggedIn: Ref.BooleanRef,
    val inputController: DownloadInputController,
    val activity: FragmentActivity,
    val copiedUrl: Ref.ObjectRef<String>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Both refs are read at click time, so updates made elsewhere through these shared boxes
        // are seen here.
        if (!loggedIn.element) {
            inputController.launchSignInFlow(activity, copiedUrl.element)
            return
        }

        alert.showAlert(
            ContextThemeWrapper(activity, R.style.AppTheme_Alert),
            null,
            DownloadInputController.SignOutPrompt(inputController, loggedIn)
        )
    }
}
