package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentSelector

/**
 * Builds the Pinterest selector and its parser from the config (InstagramApiMediaSource runs it
 * when subscribed, then WebViewResultMapper3 takes the pair). Without a Pinterest selector in the
 * config an empty one is used: the page is then read with the default post-id and URL patterns
 * and no page scripts.
 */
class ContentConfigLoader(
    private val config: AppConfig,
    private val dataStore: PinterestService,
) : () -> Pair<ContentSelector, ContentParser> {

    override fun invoke(): Pair<ContentSelector, ContentParser> {
        val selector = config.pis ?: ContentSelector()
        val dataUtils = dataStore.dataUtils
        val parser = ContentParser()
        // Every script and list is stored encrypted in the config; what fails to deserialize
        // leaves an empty list or map.
        parser.setScript(EncryptUtils.CipherHelper.decrypt(selector.parser, null, null))
        parser.setWebviewScript(EncryptUtils.CipherHelper.decrypt(selector.ws, null, null))
        parser.setWebViewScriptJson(EncryptUtils.CipherHelper.decrypt(selector.wsjn ?: "", null, null))
        val watchList: ArrayList<String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.wr, null, null), WatchResourcesTypeToken().getType()
        )
        parser.setWatchResources(watchList ?: ArrayList())
        val urlConverter: HashMap<String, String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.cv, null, null), UrlConverterTypeToken().getType()
        )
        parser.setUrlConverter(urlConverter ?: HashMap())
        val urlErrors: List<String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.erls, null, null), StringListType().getType()
        )
        parser.setUrlErrors(urlErrors ?: ArrayList())
        parser.setBlacklistFiles(selector.bl)
        parser.setBlacklistJsonFiles(selector.bljn)
        parser.setUseUAPC(selector.useUAPC)
        parser.setAllowAds(selector.allowAds)
        parser.setWsDelay(selector.wsDla)
        parser.setWsjnDelay(selector.wsjnDla)
        parser.setVidato(selector.vidato)
        return Pair(selector, parser)
    }
}
