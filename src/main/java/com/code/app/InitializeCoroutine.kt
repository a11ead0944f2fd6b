/*
 * Runs startup setup in a fixed order. It loads the config repository, obtains a media-source
 * provider for each service listed in the include_services string resource, initializes Firebase
 * and requests the installation id, sends pending Crashlytics reports, then configures, fetches
 * and listens to Remote Config. The two Firebase steps are each wrapped separately, so a failure
 * in one is only logged and later steps still run.
 */
package com.code.app

import com.applovin.exoplayer2.a.x_2
import com.applovin.exoplayer2.e.j.e_2
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import instadownload.advanceddownloader.com.R
import timber.log.Timber

class InitializeCoroutine(
        private val application: MainApplication
) {

    fun execute() {
        val mediaCatalog = application.diComp.appConfigRepositoryProvider.get()
        val appConfigRepository = application.diComp.configRepositoryProvider.get()

        appConfigRepository.loadConfig(false, null)

        // get the media source of each included service
        application.getString(R.string.include_services).run {
            // The resource is split on commas without trimming, so a name with spaces around it,
            // or a name not listed below, matches no branch and is skipped.
            split(",").forEach { service ->
                when (service) {
                    "tiktok" -> {
                        application.diComp.webViewMediaSourceProvider.get()
                    }
                    "instagram" -> {
                        application.diComp.instagramMediaSourceProvider.get()
                    }
                    "facebook" -> application.diComp.fallbackMediaSourceProvider.get()
                    "pinterest" -> application.diComp.instagramApiMediaSourceProvider.get()
                    "tumblr" -> application.diComp.webViewMediaSourceProvider.get()
                    "twitter" -> application.diComp.profileRepositoryProvider.get()
                    "twitch" -> application.diComp.clipResolverProvider.get()
                    "reddit" -> application.diComp.webViewMediaSourceProvider.get()
                    "imgur" -> application.diComp.webViewMediaSourceProvider.get()
                    "omlet" -> application.diComp.webViewMediaSourceProvider.get()
                    "nimotv" -> application.diComp.webViewMediaSourceProvider.get()
                    "triller" -> application.diComp.webViewMediaSourceProvider.get()
                    "booyah" -> application.diComp.webViewMediaSourceProvider.get()
                }
            }
        }

        try {
            // The !! turns missing Firebase options in resources into an exception, which the
            // catch below logs instead of crashing.
            FirebaseApp.initializeApp(application, FirebaseOptions.fromResource(application)!!)
            FirebaseInstallations.getInstance().id.addOnCompleteListener(x_2(1, application, application))
        } catch (t: Throwable) {
            Timber.d(t)
        }

        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.sendUnsentReports()
        } catch (t: Throwable) {
            Timber.d(t)
        }

        // This block is not wrapped in try, so an exception from Remote Config here propagates out
        // of execute(); defaults are registered before fetchAndActivate is started.
        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettingsAsync(remoteConfigSettings(ConfigSettingsLambda()))
            setDefaultsAsync(R.xml.remote_config_defaults)
            fetchAndActivate().addOnCompleteListener(e_2(3))
            addOnConfigUpdateListener(RemoteConfigListener(this))
        }
    }
}
