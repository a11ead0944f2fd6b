/*
 * Builds a Flowable of MediaFile results for a URL by scraping it in a WebView, configured from a
 * ContentSelector found for that URL. When no selector is found, one is built from the resolved
 * service's access token and client id. All selector fields are decrypted or defaulted into a
 * ContentParser. If the device is online, a ScrapeInvoker emits results that ConverterMapper turns
 * into MediaFile, with cancellation, scheduling and retry layered on top. When offline, the call
 * throws instead.
 */
package app.clips

import failures.NetworkException
import timber.log.Timber
import app.media.MediaLoader
import app.network.SelectorRestorer
import com.code.data.datastore.RetryOnErrorMapper
import com.code.data.datastore.ScrapeInvoker
import com.code.data.datastore.ScrapperCancelAction
import com.code.data.datastore.ScrapperFactory
import com.code.data.datastore.StringListType
import com.code.data.datastore.UrlConverterExtraTypeToken
import com.code.data.datastore.UrlConverterTypeToken
import com.code.data.datastore.WatchResourcesTypeToken
import com.code.data.datastore.ConverterMapper
import com.code.data.model.webview.WebViewResult
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.code.domain.logic.utils.NetworkUtils
import com.code.domain.logic.utils.RxUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

class WebViewMediaSource(private val dataStore: ScrapperFactory) : MediaLoader {
    override fun loadMedia(mediaUrl: String): Flowable<MediaFile> {
        val appConfig = AppConfigRepository.currentConfig
        // Resolved on every call but used only in the fallback block below.
        val service = dataStore.resolveService(mediaUrl)
        var selector = SelectorRestorer.findContentSelector(
            dataStore.context,
            appConfig,
            mediaUrl
        )
        // Inside this block the access token is read between refreshSession and clearSession, and
        // the client id is read after clearSession, so reordering these calls changes which
        // session state each value comes from.
        if (selector == null) {
            // No configured selector: fall back to the service's own scripts
            selector = ContentSelector().also {
                service.refreshSession()
                it.parser = ""
                it.ws = service.getAccessToken()
                service.clearSession()
                it.wsjn = ""
                it.wr = service.getClientId()
                it.allowAds = false
                it.useUAPC = true
            }
        }
        // A second resolve for the same URL, used only when ws is empty or wsjn is missing.
        val retryService = dataStore.resolveService(mediaUrl)
        val parser = ContentParser()
        parser.setScript(EncryptUtils.CipherHelper.decrypt(selector.parser, null, null))
        // An empty ws falls back to the retry service's access token before decryption.
        parser.setWebviewScript(EncryptUtils.CipherHelper.decrypt(selector.ws.takeIf { it.isNotEmpty() }
            ?: retryService.getAccessToken(), null, null))
        var webViewScriptJson = ""
        val wsjn = selector.wsjn
        // With no wsjn, the script JSON stays empty and the retry service's session is cleared;
        // otherwise wsjn is decrypted as given.
        if (wsjn.isNullOrEmpty()) {
            retryService.clearSession()
        } else {
            webViewScriptJson = wsjn
        }
        parser.setWebViewScriptJson(EncryptUtils.CipherHelper.decrypt(webViewScriptJson, null, null))
        parser.setBlacklistFiles(selector.bl)
        parser.setBlacklistJsonFiles(selector.bljn)
        val exclusionJson = EncryptUtils.CipherHelper.decrypt(selector.erls, null, null)
        val exclusionListType = StringListType().getType()
        val exclusionList: List<String>? =
            dataStore.dataUtils.deserialize(exclusionJson, exclusionListType)
        // The decrypted erls list becomes the parser's URL error list, empty when deserialization
        // gives null.
        parser.setUrlErrors(exclusionList ?: ArrayList())
        val watchResourceJson = EncryptUtils.CipherHelper.decrypt(selector.wr, null, null)
        val watchListType = WatchResourcesTypeToken().getType()
        val watchList: ArrayList<String>? =
            dataStore.dataUtils.deserialize(watchResourceJson, watchListType)
        parser.setWatchResources(watchList ?: ArrayList())
        val urlConverterJson = EncryptUtils.CipherHelper.decrypt(selector.cv, null, null)
        val urlConverterType = UrlConverterTypeToken().getType()
        val urlConverterMap: HashMap<String, String>? =
            dataStore.dataUtils.deserialize(urlConverterJson, urlConverterType)
        parser.setUrlConverter(urlConverterMap ?: HashMap())
        val cvEx = selector.cvEx
        var urlConverterExtraMap: HashMap<String, HashMap<String, String>>? = null
        // cvEx is optional; when it is null, the parser gets an empty nested map.
        if (cvEx != null) {
            val urlConverterExtraJson = EncryptUtils.CipherHelper.decrypt(cvEx, null, null)
            val urlConverterExtraType = UrlConverterExtraTypeToken().getType()
            urlConverterExtraMap =
                dataStore.dataUtils.deserialize(urlConverterExtraJson, urlConverterExtraType)
        }
        parser.setUrlConverterExtra(urlConverterExtraMap ?: HashMap())
        parser.setUseWSPageEvent(selector.useWSPE)
        parser.setUseWSJNPageEvent(selector.useWSJNPE)
        selector.jnpes?.let {
            parser.setUseWSJNPageEvents(it)
        } ?: run {
            parser.setUseWSJNPageEvents(arrayListOf(*arrayOf("cv", "pf")))
        }
        parser.setUseUAPC(selector.useUAPC)
        parser.setAllowAds(selector.allowAds)
        // Missing delays default to 3000 for wsDla and 500 for wsjnDla.
        parser.setWsDelay(selector.wsDla ?: 3000L)
        parser.setWsjnDelay(selector.wsjnDla ?: 500L)
        parser.setVidato(selector.vidato)

        val context = dataStore.context
        // The connectivity check runs when loadMedia is called, so when offline the caller gets a
        // thrown NetworkException rather than an onError signal.
        return if (NetworkUtils.isOnline(context)) {
            Timber.d("SocialService try using web view")
            val webViewScrapper = WebViewScrapper(parser.getWatchResources())
            // This flag and resultRef are created once per call and handed to ScrapeInvoker, so
            // retries share them.
            val isLoading = AtomicBoolean()
            isLoading.set(false)
            val resultRef = Ref.ObjectRef<WebViewResult?>()
            // Preset the result id when the post id can be read from the URL
            selector.pat?.patPostId?.let { pattern ->
                Regex(pattern).find(mediaUrl)?.groups?.get(1)?.value?.takeIf { it.isNotEmpty() }?.let { postId ->
                    resultRef.element = WebViewResult().also { it.setId(postId) }
                }
            }
            val scrapeAction = ScrapeInvoker(
                webViewScrapper,
                dataStore,
                mediaUrl,
                parser,
                resultRef,
                selector,
                isLoading
            )
            val created = Flowable.create(RxUtils.onSubscribe(scrapeAction), BackpressureStrategy.LATEST)
            val mediaMapper = ConverterMapper(dataStore.webViewResultMapper)
            val mapped = created.map(mediaMapper)
            // Cancellation passes the scrapper to ScrapperCancelAction with 0, where
            // FallbackMediaSource passes 4.
            val cancelAction = ScrapperCancelAction(webViewScrapper, 0)
            val scheduled = mapped.doOnCancel(cancelAction)
                .subscribeOn(dataStore.postExecutionThread.getScheduler())
            // RetryOnErrorMapper decides resubscription, which reuses the same invoker, parser and
            // scrapper.
            return scheduled.retryWhen(RetryOnErrorMapper<Any, Any>(dataStore))
        } else {
            throw NetworkException("Network is not connected")
        }
    }
}
