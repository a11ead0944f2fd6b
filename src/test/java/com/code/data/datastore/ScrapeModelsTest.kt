/*
 * Holds two test classes. One deserializes the JSON a parser script returns into WebViewResult,
 * maps it to a MediaFile and checks how the retry pipeline ends. The other builds a Gson with four
 * Pinterest deserializers and checks what ResultParser reads from the pins, resources and
 * resourceResponses sections of a response.
 */
package com.code.data.datastore

import app.mapper.WebViewResultMapper
import com.code.data.model.webview.WebViewResult
import com.code.data.utils.DataUtils
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ScrapeModelsTest {

    @Test
    fun parserScriptJsonBecomesResultsAndMediaFiles() {
        val json = """[{"url":"https://cdn.example.com/v/clip.m3u8","title":"my.clip","thumb":"https://cdn.example.com/t.jpg",
            "isVideo":true,"isLiveStream":true,"width":1280,"height":720,"bandwidth":800000,"regionDownloadable":true,
            "children":[{"url":"https://cdn.example.com/v/720.m3u8","resolution":"720p","isVideo":true}]}]"""
        // WebViewResultListTypeToken supplies the generic List<WebViewResult> type. Gson needs it
        // to build the list's elements as WebViewResult.
        val results: List<WebViewResult>? = DataUtils().deserialize(json, WebViewResultListTypeToken().type)
        val result = results!!.single()
        assertTrue(result.isVideo)
        assertTrue(result.isLiveStream)
        assertTrue(result.regionDownloadable)
        assertEquals(1280, result.width)
        assertEquals(800000L, result.bandwidth)

        // The title keeps its dot ("my.clip") and the height comes from the 720 in the JSON. The
        // one child keeps its "720p" resolution.
        val media = WebViewResultMapper.toMediaFile(result)
        assertEquals("https://cdn.example.com/v/clip.m3u8", media.mediaUrl)
        assertEquals("https://cdn.example.com/t.jpg", media.thumbUrl)
        assertEquals("my.clip", media.title)
        assertEquals(720, media.dimensions.height)
        assertTrue(media.isRegionDownloadable)
        assertEquals("720p", media.children!!.single().resolution)
    }

    @Test
    fun retryGivesUpAfterTheSecondError() {
        // A one-element array is a mutable counter the defer lambda can capture. defer runs that
        // lambda on each subscription, so the count equals the number of attempts.
        val attempts = intArrayOf(0)
        val error = IllegalStateException("boom")
        val source = Flowable.defer {
            attempts[0]++
            Flowable.error<Int>(error)
        }
        val thrown = try {
            // Each error is zipped with the next number from range(1, 3). The first error leads to
            // a new subscription. The second ends the stream with that same error, which
            // blockingFirst rethrows. So two attempts are made, not three.
            source.retryWhen { errors -> errors.zipWith(Flowable.range(1, 3), ErrorCodeZipper.INSTANCE).flatMap(RetryDelayMapper) }.blockingFirst()
            null
        } catch (e: Throwable) {
            e
        }
        assertEquals(error, thrown)
        assertEquals(2, attempts[0])
    }
}

class PinterestModelsTest {

    /**
     * Each deserializer is given a Gson without these adapters and exposes the type it is
     * registered for. The builder that knows all four goes to ResultParser.
     */
    private fun parse(json: String): com.code.data.model.pinterest.PinterestResponse {
        val plain = Gson()
        val builder = com.google.gson.GsonBuilder()
        val pins = com.code.data.model.pinterest.PinterestResponse.PinterestResponsePinListDeserializer(plain)
        val resources = com.code.data.model.pinterest.PinterestResponseResourcesData.PinterestResponseResourcesDataDeserializer(plain)
        val videos = com.code.data.model.pinterest.PinterestVideoContainer.PinterestVideoListDeserializer(plain)
        val page = com.code.data.model.pinterest.PinPageResourceData.PinterestPinPageDeserializer(plain)
        builder.registerTypeAdapter(pins.type, pins)
        builder.registerTypeAdapter(resources.type, resources)
        builder.registerTypeAdapter(videos.type, videos)
        builder.registerTypeAdapter(page.type, page)
        return com.code.data.scrapper.ResultParser.parse(json, com.code.data.model.pinterest.PinterestResponse::class.java, builder.create())
    }

    @Test
    fun pinsResourcesAndResourceResponsesAreRead() {
        // In video_list, "bad" maps to a number, not an object, and the size check of 1 shows it
        // is dropped. PinPageResource is keyed by an arbitrary "k", hence values.first().
        val response = parse("""{
            "pins": {"123": {"id": "123", "title": "A pin", "videos": {"video_list": {"V_720P": {"url": "https://v/720.mp4", "width": 1280, "height": 720}, "bad": 5}}}},
            "resources": {"data": {"PinPageResource": {"k": {"data": {"id": "456", "carousel_data": {"carousel_slots": [{"images": {"orig": {"url": "https://i/1.jpg"}}}]}}}}}},
            "resourceResponses": [{"name": "PinResource", "response": {"data": {"id": "789", "story_pin_data": {"pages": [{"blocks": [{"image": {"images": {"orig": {"url": "https://i/p.jpg"}}}}]}]}}}}]
        }""")
        val pin = response.pins!!["123"]!!
        assertEquals("https://v/720.mp4", pin.videos!!.videoList!!["V_720P"]!!.url)
        assertEquals(1, pin.videos!!.videoList!!.size)
        val pagePin = response.resources!!.data!!.pinPageResource!!.values.first().data!!
        assertEquals("https://i/1.jpg", pagePin.carousel!!.carouselSlots!!.single().images!!["orig"]!!.url)
        val resource = response.resourceResponses!!.single()
        assertEquals("PinResource", resource.name)
        assertEquals("https://i/p.jpg", resource.response!!.data!!.storyPinData!!.pages!!.single().blocks!!.single().image!!.images!!["orig"]!!.url)
    }

    @Test
    fun emptyPinsArrayGivesNoMap() {
        // With "pins" given as a JSON array instead of an object, the pins map comes out null.
        assertNull(parse("""{"pins": []}""").pins)
    }
}
