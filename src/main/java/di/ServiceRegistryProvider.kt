/*
 * Dagger factory that fills a ServiceManager with one interactor per service name listed in the
 * include_services string resource. For each name it builds the matching interactor from the
 * application's diComp providers. It stores each one in the manager's interactors map under that
 * name, destroying whatever was there. The manager comes from interactorProvider and is returned
 * once filled.
 */
package di

import android.content.Context
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import com.code.app.MainApplication
import instadownload.advanceddownloader.com.R
import login.AppConfigInteractor
import login.ClipInteractor
import login.FeedInteractor
import login.ProfileInteractor
import login.ServiceManager
import login.SettingsInteractor

class ServiceRegistryProvider(
    val module: AppModule,
    val contextProvider: javax.inject.Provider<Context>,
    val interactorProvider: javax.inject.Provider<ServiceManager>
) : dagger.internal.Factory<ServiceManager> {
    override fun get(): ServiceManager {
        val context = contextProvider.get()
        val interactor = interactorProvider.get()
        // The context must be MainApplication or this cast throws; diComp supplies every
        // scheduler, thread and source used below.
        val diComp = (context as MainApplication).diComp

        // Names are split on commas without trimming, so "instagram, twitter" yields "instagram"
        // and " twitter", and the second falls through to createDataHelper().
        context
            .getString(R.string.include_services)
            .split(",")
            .forEach {
                // Every branch passes the same application, scheduler and post-execution thread,
                // differing only in the source it injects.
                val newInteractor: ConnectivityUseCase<MediaLoader> = when (it) {
                    "instagram" -> ClipInteractor(
                        diComp.application,
                        diComp.schedulerProvider.get(),
                        diComp.postExecutionThreadProvider.get(),
                        diComp.instagramMediaSourceProvider.get()
                    )
                    "facebook" -> AppConfigInteractor(
                        diComp.application,
                        diComp.schedulerProvider.get(),
                        diComp.postExecutionThreadProvider.get(),
                        diComp.fallbackMediaSourceProvider.get()
                    )
                    "twitch" -> SettingsInteractor(
                        diComp.application,
                        diComp.schedulerProvider.get(),
                        diComp.postExecutionThreadProvider.get(),
                        diComp.clipResolverProvider.get()
                    )
                    "twitter" -> ProfileInteractor(
                        diComp.application,
                        diComp.schedulerProvider.get(),
                        diComp.postExecutionThreadProvider.get(),
                        diComp.profileRepositoryProvider.get()
                    )
                    "pinterest" -> FeedInteractor(
                        diComp.application,
                        diComp.schedulerProvider.get(),
                        diComp.postExecutionThreadProvider.get(),
                        diComp.instagramApiMediaSourceProvider.get()
                    )
                    else -> diComp.createDataHelper()
                }
                // Destroys any interactor already under this key before replacing it. A repeated
                // name therefore destroys the one built earlier in this loop. If
                // interactorProvider returns the same manager again, a later get() replaces all of
                // them.
                interactor.interactors[it]?.destroy()
                interactor.interactors[it] = newInteractor
            }

        return interactor
    }
}
