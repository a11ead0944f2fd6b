/*
 * Supplies Google Cast options, built once and cached in CastConfig.castOptions. When Google Play
 * services report success, it sets up a notification with previous, play/pause, next and
 * stop-casting buttons that opens ExpandedControlsActivity. It also sets the default media
 * receiver and resumes saved sessions, then obtains the shared CastContext. Without Play services
 * nothing is cached, so each call repeats the check and returns options from an empty builder.
 */
package com.code.app.mediaplayer

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.ArrayList
import timber.log.Timber

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions? {
        if (CastConfig.castOptions == null) {
            val expandedControllerActivityClassName =
                ExpandedControlsActivity::class.java.name
            var hasGmsLib = false
            try {
                // An exception from the availability check is logged, and Play services are then
                // treated as missing.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    hasGmsLib = true
                }
            } catch (e: Throwable) {
                Timber.e(e)
            }
            if (hasGmsLib) {
                val buttonActions: MutableList<String> = ArrayList()
                buttonActions.add(MediaIntentReceiver.ACTION_SKIP_PREV)
                buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK)
                buttonActions.add(MediaIntentReceiver.ACTION_SKIP_NEXT)
                buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING)

                // These index into buttonActions for the compact notification view: 1 is toggle
                // playback and 3 is stop casting.
                val compatButtonActionsIndices = intArrayOf(1, 3)

                val notificationOptions = NotificationOptions.Builder()
                    .setActions(buttonActions, compatButtonActionsIndices)
                    .setTargetActivityClassName(expandedControllerActivityClassName)
                    .build()
                val mediaOptions = CastMediaOptions.Builder()
                    .setNotificationOptions(notificationOptions)
                    .setExpandedControllerActivityClassName(expandedControllerActivityClassName)
                    .build()
                CastConfig.castOptions = CastOptions.Builder()
                    .setResumeSavedSession(true)
                    .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                    .setCastMediaOptions(mediaOptions)
                    .build()

                CastContext.getSharedInstance(context)
            }
        }
        // When Play services were missing, the options come from an empty builder and are not
        // cached.
        return CastConfig.castOptions ?: CastOptions.Builder().build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Null means no session providers are added beyond the Cast one.
        return null
    }

}
