package com.code.data.datastore

import android.content.Context
import android.os.Build
import android.util.Base64
import app.executor.PostExecutionThread
import app.mapper.WebViewResultMapper
import app.network.TwitchAuthApi
import app.network.TwitchVideoApi
import clips.ClipProvider
import com.code.data.model.twitch.TwitchToken
import com.code.data.net.TwitchAPI
import com.code.data.scrapper.ContentParser
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.DataUtils
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.core.Flowable

/**
 * Resolves Twitch video and clip links (ClipResolver): an app token from Twitch's OAuth endpoint
 * (TwitchTokenMapper keeps it), the video's details from the helix API (TwitchVideoLoader), then
 * its streams from the page in a web view (WebViewPageLoader, WebViewScrapAction), which
 * TwitchVideoMapper joins. The page scripts come from the config's Twitch selector (twchs).
 */
class TwitchDataStore(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper,
    val twitchAuthService: TwitchAuthApi,
    val twitchApiService: TwitchVideoApi,
    /** The build flavor, which picks the client credentials. */
    val flavor: ClipProvider,
) {

    /** The app token in use; a new one is requested when there is none or it has expired. */
    var token: TwitchToken? = null

    fun loadMedia(mediaUrl: String): Flowable<MediaFile> {
        val selector = AppConfigRepository.currentConfig.twchs ?: ContentSelector()
        val parser = createParser(selector)
        val current = token
        val tokenReady: Flowable<Boolean> =
            if (current != null && current.expiresAt > System.currentTimeMillis()) {
                Flowable.just(true)
            } else {
                requestToken(selector).flatMap(TwitchTokenMapper(this))
            }
        return tokenReady
            .flatMap(TwitchVideoLoader(this, mediaUrl, selector, parser))
            .cast(MediaFile::class.java)
    }

    /**
     * The desktop agent when the selector asks for it (useUAPC), else the mobile agent filled with
     * the Android release, device model and build id.
     */
    fun getUserAgent(selector: ContentSelector): String = if (selector.useUAPC) {
        context.getString(R.string.user_agent_string_pc)
    } else {
        context.getString(R.string.user_agent_string, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY)
    }

    /**
     * An app access token (client credentials grant) for this flavor's client, in the same flavor
     * order as TwitchVideoLoader: kc, then social, then the default client.
     */
    private fun requestToken(selector: ContentSelector): Flowable<TwitchToken> {
        val userAgent = getUserAgent(selector)
        val api = TwitchAPI
        return when {
            flavor.isKc -> twitchAuthService.requestToken(
                decode(api.getCidKC()), decode(api.getCsKC()), GRANT_TYPE, userAgent
            )

            flavor.flavorName == "social" -> twitchAuthService.requestAppToken(
                decode(api.getSocialCid()), decode(api.getSocialCs()), GRANT_TYPE, userAgent
            )

            else -> twitchAuthService.refreshToken(
                decode(api.getCid()), decode(api.getCs()), GRANT_TYPE, userAgent
            )
        }
    }

    /**
     * The page scripts, watch list, converters and error markers of the selector, decrypted as
     * the other data stores do; a value that does not deserialize leaves an empty one.
     */
    private fun createParser(selector: ContentSelector): ContentParser {
        val parser = ContentParser()
        parser.setScript(EncryptUtils.CipherHelper.decrypt(selector.parser, null, null))
        parser.setWebviewScript(EncryptUtils.CipherHelper.decrypt(selector.ws, null, null))
        val watchList: ArrayList<String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.wr, null, null), WatchResourcesTypeToken().getType()
        )
        parser.setWatchResources(watchList ?: ArrayList())
        val urlConverter: HashMap<String, String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.cv, null, null), UrlConverterTypeToken().getType()
        )
        parser.setUrlConverter(urlConverter ?: HashMap())
        val urlConverterExtra: HashMap<String, HashMap<String, String>>? = selector.cvEx?.let {
            dataUtils.deserialize(
                EncryptUtils.CipherHelper.decrypt(it, null, null), UrlConverterExtraTypeToken().getType()
            )
        }
        parser.setUrlConverterExtra(urlConverterExtra ?: HashMap())
        val urlErrors: List<String>? = dataUtils.deserialize(
            EncryptUtils.CipherHelper.decrypt(selector.erls, null, null), StringListType().getType()
        )
        parser.setUrlErrors(urlErrors ?: ArrayList())
        parser.setUseUAPC(selector.useUAPC)
        parser.setAllowAds(selector.allowAds)
        parser.setWsDelay(selector.wsDla)
        parser.setWsjnDelay(selector.wsjnDla)
        parser.setVidato(selector.vidato)
        return parser
    }

    private fun decode(value: String) = String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)

    private companion object {
        const val GRANT_TYPE = "client_credentials"
    }
}
