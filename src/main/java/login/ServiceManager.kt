/*
 * Routes media URLs to the matching ConnectivityUseCase and tracks one running execution per URL.
 * startInteractor resolves a use case from the interactors cache, falling back to
 * genericInteractor, then cancels any earlier run for the same URL before recording the new
 * handle. stopInteractor undoes that by removing the handle's disposable from the resolved use
 * case. The other methods read the optional include_services string resource to decide whether a
 * URL is handled at all or needs sign-in. destroy releases every cached use case.
 */
package login

import android.content.Context
import android.util.Log
import app.media.MediaLoader
import app.network.SelectorRestorer
import app.usecase.ConnectivityUseCase
import app.usecase.UseCase
import timber.log.Timber
import com.code.data.utils.AppConfigRepository

class ServiceManager(
    val context: Context,
    val genericInteractor: GenericInteractor
) : SocialInteractor {

    /**
     * Handed to SelectorRestorer.resolveInteractor, which picks the use case to reuse for a URL;
     * destroy later tears down each entry.
     */
    val interactors = HashMap<String, ConnectivityUseCase<MediaLoader>>()
    /**
     * Keyed by URL, holding the handle of the most recent execution. All reads and writes lock on
     * this map.
     */
    val pendingStarts = HashMap<String, UseCase.UseCaseHandle>()

    /**
     * Does nothing when no handle is pending for the URL. It resolves the use case the same way
     * startInteractor does, so the disposable is removed from the instance that created it. Errors
     * are logged rather than thrown.
     */
    override fun stopInteractor(url: String) {
        synchronized(pendingStarts) {
            pendingStarts.remove(url)?.let { h ->
                (SelectorRestorer.resolveInteractor(context, url, interactors) ?: genericInteractor).let { h1 ->
                    try {
                        h1.disposables.remove(h.disposable)
                    } catch (e: Throwable) {
                        Log.e("Interactor", e.message, e)
                    }
                }
            }
        }
    }

    /**
     * The resource is looked up by name. An identifier of 0 means it is absent, and both a missing
     * resource and a lookup failure become an empty string before the per-site checks run.
     */
    override fun isIncludedService(url: String): Boolean {
        val services = try {
            val identifier = context.resources.getIdentifier(
                "include_services",
                "string",
                context.packageName
            )
            if (identifier != 0) context.getString(identifier) else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        } ?: ""
        // True as soon as any per-site check or the generic pattern match accepts the URL.
        return (SelectorRestorer.isInstagramUrl(
            url,
            services
        )
                || SelectorRestorer.isTiktokUrl(url, services)
                || SelectorRestorer.isPinterestUrl(url, services)
                || SelectorRestorer.isFacebookUrl(url, services)
                || SelectorRestorer.isTwitterUrl(url, services)
                || SelectorRestorer.isTwitchUrl(url, services)
                || SelectorRestorer.isRedditUrl(url, services)
                || SelectorRestorer.isTumblrUrl(url, services)
                || SelectorRestorer.isBooyahUrl(url, services)
                || SelectorRestorer.isNimotvUrl(url, services)
                || SelectorRestorer.isOmletUrl(url, services)
                || SelectorRestorer.isImgurUrl(url, services)
                || SelectorRestorer.isTrillerUrl(url, services)
                || SelectorRestorer.matchesAnyPattern(url)
                )
    }

    /**
     * Only URLs accepted by isTwitchUrl can need sign-in.
     */
    override fun needsSignIn(url: String): Boolean {
        val services = try {
            val identifier = context.resources.getIdentifier(
                "include_services",
                "string",
                context.packageName
            )
            if (identifier != 0) context.getString(identifier) else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        if (SelectorRestorer.isTwitchUrl(url, services ?: "")) {
            val selector = SelectorRestorer.findContentSelector(context, AppConfigRepository.currentConfig, url)
            val clipPat = (selector?.pat?.patExtra?.get("clip_id") ?: ".*(clip)+.*")
            val videoPat = (selector?.pat?.patExtra?.get("video_id") ?: ".*/(v|video)+.*")
            val isClip = url.matches(clipPat.toRegex())
            val isVideo = url.matches(videoPat.toRegex())
            // sign-in is needed only outside clip and video pages
            if (isClip || isVideo) {
            } else {
                return true
            }
        }
        return false
    }

    override fun startInteractor(url: String, callback: ResultCallback) {
        // Resolved before stopInteractor runs, so the previous run for this URL is cancelled and
        // then replaced. pendingStarts therefore never holds two handles for one URL.
        val ieraktr: ConnectivityUseCase<MediaLoader> = SelectorRestorer.resolveInteractor(
            context, url,
            interactors
        ) ?: genericInteractor
        stopInteractor(url)
        synchronized(pendingStarts) {
            pendingStarts[url] =
                ieraktr.execute(LoadAction(url), callback)
        }
    }

    override fun onPageFinished(url: String) {
    }

    /**
     * The cached use cases are destroyed before both maps are emptied, so their handles are
     * dropped without removing each disposable.
     */
    override fun destroy() {
        interactors.forEach {
            it.value.destroy()
        }
        interactors.clear()
        pendingStarts.clear()
    }
}
