package app.clips

import app.media.MediaLoader
import app.network.SelectorRestorer
import com.code.data.datastore.DataStoreDependencies2
import com.code.data.datastore.ScrapperCancelAction
import com.code.data.datastore.UrlConverterTypeToken
import com.code.data.datastore.WatchResourcesTypeToken
import com.code.data.datastore.WebViewResultToMediaMapper
import com.code.data.datastore.WebViewScrapTask
import com.code.data.datastore.ZipResultMapper
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import com.code.domain.logic.utils.RxUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Ref

/**
 * The Twitter media source (ProfileInteractor's repository): the page is scraped in a web view
 * with the config's Twitter selector (tws), every video or image URL it finds becomes a media
 * file, and failures are retried by ZipResultMapper.
 */
class ProfileRepository(private val dataStore: DataStoreDependencies2) : MediaLoader {

    override fun loadMedia(path: String): Flowable<MediaFile> {
        // With no Twitter selector in the config the scrape runs without scripts and watches no
        // resources.
        val selector = SelectorRestorer.findContentSelector(
            dataStore.context,
            AppConfigRepository.currentConfig,
            path
        ) ?: ContentSelector()
        val parser = ContentParser()
        parser.setScript(EncryptUtils.CipherHelper.decrypt(selector.parser, null, null))
        parser.setWebviewScript(EncryptUtils.CipherHelper.decrypt(selector.ws, null, null))
        val watchList: ArrayList<String>? = dataStore.dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.wr, null, null),
            WatchResourcesTypeToken().getType()
        )
        parser.setWatchResources(watchList ?: ArrayList())
        val urlConverter: HashMap<String, String>? = dataStore.dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.cv, null, null),
            UrlConverterTypeToken().getType()
        )
        parser.setUrlConverter(urlConverter ?: HashMap())
        parser.setUseUAPC(selector.useUAPC)
        parser.setAllowAds(selector.allowAds)
        parser.setWsDelay(selector.wsDla)
        parser.setWsjnDelay(selector.wsjnDla)
        parser.setVidato(selector.vidato)

        val webViewScrapper = WebViewScrapper(parser.getWatchResources())
        // Set by the task once any URL is found; the task reports "not found" at the end otherwise.
        val foundResources = Ref.BooleanRef()
        val scrapTask = WebViewScrapTask(dataStore, webViewScrapper, path, parser, foundResources)
        // The web view is created on subscription, so the scrape runs on the post-execution
        // (main) thread.
        return Flowable.create(RxUtils.onSubscribe(scrapTask), BackpressureStrategy.BUFFER)
            .map(WebViewResultToMediaMapper(dataStore, parser))
            .doOnCancel(ScrapperCancelAction(webViewScrapper, 1))
            .subscribeOn(dataStore.postExecutionThread.getScheduler())
            .retryWhen(ZipResultMapper(dataStore))
    }
}
