/*
 * Builds a ServiceManager whose generic interactor scrapes through a WebView-backed source. It
 * replaces the "instagram" interactor with a fake that records the links it is asked for. Then it
 * checks where a link is routed, which links count as included services and which need sign-in.
 * All schedulers are trampolines, so the result callback has run before startInteractor returns.
 */
package login

import android.app.Application
import app.clips.WebViewMediaSource
import app.executor.PostExecutionThread
import app.executor.UiThread
import app.mapper.WebViewResultMapper
import app.media.MediaLoader
import app.usecase.ConnectivityUseCase
import com.code.data.datastore.ScrapperFactory
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A pasted link goes to the media source of its site, and Twitch pages other than videos and
 * clips ask for sign-in first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceManagerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A PostExecutionThread written as a lambda that returns the trampoline scheduler, so results
     * come back on the calling thread.
     */
    private val now = PostExecutionThread { Schedulers.trampoline() }

    /**
     * Records every path it is asked for and always answers with the one MediaFile it was given.
     */
    private class SiteSource(private val found: MediaFile) : MediaLoader {
        val asked = ArrayList<String>()
        override fun loadMedia(path: String): Flowable<MediaFile> {
            asked.add(path)
            return Flowable.just(found)
        }
    }

    private fun manager(): ServiceManager {
        // AppConfigRepository.currentConfig is shared static state. It is reset to a default
        // AppConfig before each manager is built, so one test's config cannot leak into another.
        AppConfigRepository.currentConfig = AppConfig()
        val scrapper = ScrapperFactory(context, UiThread(), DataUtils(), WebViewResultMapper)
        return ServiceManager(
            context,
            GenericInteractor(context, Schedulers.trampoline(), now, WebViewMediaSource(scrapper))
        )
    }

    @Test
    fun linkIsResolvedBySourceOfItsSite() {
        val manager = manager()
        val instagram = SiteSource(MediaFile(url = "https://cdn.example/1.jpg"))
        // Replacing the map entry under "instagram" sends Instagram links to the fake source
        // instead of the real one.
        manager.interactors["instagram"] =
            object : ConnectivityUseCase<MediaLoader>(context, Schedulers.trampoline(), now, instagram) {}
        val url = "https://www.instagram.com/p/Cabc123/"

        var result: MediaFile? = null
        var error: Throwable? = null
        manager.startInteractor(url) { media, e -> result = media; error = e }

        // The source gets the pasted URL exactly as given, and it gets it once.
        assertEquals(listOf(url), instagram.asked)
        assertNull(error)
        assertEquals("https://cdn.example/1.jpg", result?.mediaUrl)
        // A Pinterest pin link counts as an included service. A link to an unrelated host does
        // not.
        assertTrue(manager.isIncludedService("https://www.pinterest.com/pin/123/"))
        assertFalse(manager.isIncludedService("https://example.org/video/1"))
    }

    @Test
    fun twitchAsksForSignInOnlyOutsideVideosAndClips() {
        val manager = manager()
        assertTrue(manager.needsSignIn("https://www.twitch.tv/somechannel"))
        assertFalse(manager.needsSignIn("https://www.twitch.tv/videos/123456"))
        assertFalse(manager.needsSignIn("https://clips.twitch.tv/SomeClipSlug"))
        assertFalse(manager.needsSignIn("https://www.instagram.com/p/Cabc123/"))
    }
}
