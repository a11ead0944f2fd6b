/*
 * Feeds Pinterest page JSON through ParseResultMapper, backed by a PinterestService whose
 * collaborators are built here, and checks the media file that comes out or the error it fails
 * with. Both of the service's schedulers are trampoline schedulers, so the whole chain runs on the
 * test thread, and blockingFirst or test() sees its outcome at once. The service's error report
 * appends to `reported`, and the failure test reads that list back.
 */
package com.code.data.datastore

import android.app.Application
import android.content.Context
import app.executor.PostExecutionThread
import app.mapper.WebViewResultMapper
import com.code.data.scrapper.ContentParser
import com.code.data.utils.DataUtils
import com.code.domain.app.model.ContentSelector
import com.google.gson.Gson
import io.reactivex.rxjava3.schedulers.Schedulers
import mappers.PreferenceMapper
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import reporting.ErrorReport

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinterestPinTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Filled by the service's ErrorReport. JUnit makes a new instance for each test, so the list
     * starts empty, and single() in the failure test needs exactly one report.
     */
    private val reported = ArrayList<Exception>()

    /**
     * The trampoline scheduler serves for both the work and the post-execution thread, so nothing
     * is handed to another thread or queued on a looper.
     */
    private val service = PinterestService(
        context,
        Gson(),
        OkHttpClient(),
        PreferenceMapper(context.getSharedPreferences("test", Context.MODE_PRIVATE)),
        WebViewResultMapper,
        Schedulers.trampoline(),
        object : PostExecutionThread {
            override fun getScheduler() = Schedulers.trampoline()
        },
        DataUtils(),
        object : ErrorReport {
            override fun report(exception: Exception) {
                reported.add(exception)
            }
        },
    )

    /** The page JSON of a pin page goes through the same stages the scrape hands it to. */
    private fun mediaOf(json: String, pageUrl: String) =
        ParseResultMapper(service, ContentParser(), ContentSelector(), "https://pin.it/abc")
            .apply(Pair(json, pageUrl))

    @Test
    fun carouselPinGivesOneFilePerSlotNamedAfterItsFile() {
        // The pin's own 736x image becomes the thumbnail. Each carousel slot becomes one child
        // whose media URL is its "orig" image (the first slot's 236x copy is passed over) and
        // whose title is that file's base name, so "first.jpg" gives "first".
        val json = """{"resourceResponses": [{"name": "PinResource", "response": {"data": {
            "id": "123", "title": "Trip", "images": {"736x": {"url": "https://i/736x/cover.jpg", "width": 736, "height": 552}},
            "carousel_data": {"carousel_slots": [
                {"images": {"orig": {"url": "https://i/originals/first.jpg", "width": 800, "height": 600},
                            "236x": {"url": "https://i/236x/first.jpg", "width": 236, "height": 177}}},
                {"images": {"orig": {"url": "https://i/originals/second.png", "width": 400, "height": 300}}}]}}}}]}"""

        val media = mediaOf(json, "https://www.pinterest.com/pin/123/").blockingFirst()

        assertEquals("Trip", media.title)
        assertEquals("https://i/736x/cover.jpg", media.thumbUrl)
        assertEquals(listOf("first", "second"), media.children!!.map { it.title })
        assertEquals(listOf("https://i/originals/first.jpg", "https://i/originals/second.png"),
            media.children!!.map { it.mediaUrl })
    }

    @Test
    fun pageWithoutThePinIsReportedAndFails() {
        // The message joins the short link given to ParseResultMapper with the page URL it led to.
        val expected = "Pin not found https://pin.it/abc -> https://www.pinterest.com/pin/123/"

        // The only pin in this JSON has id 999 while the page is pin 123, so no pin matches. The
        // stream emits nothing and fails.
        mediaOf("""{"pins": {"999": {"id": "999"}}}""", "https://www.pinterest.com/pin/123/")
            .test().assertNoValues().assertError { it.message == expected }

        assertEquals(expected, reported.single().message)
    }
}
