/*
 * Routes a media URL to a per-site content selector or to a loader interactor. Each isXUrl check
 * needs two things: the site's name must appear in the app's "include_services" string resource,
 * and the URL must fully match the site's pattern. That pattern is the configured one when
 * present, otherwise a built-in fallback. Patterns are read from
 * AppConfigRepository.currentConfig. They come from each selector's pat, which
 * restoreSelectorFields fills by decrypting and deserializing patIf. The first site whose check
 * passes wins, so the order of the checks decides which selector or interactor a URL gets.
 */
package app.network

import android.content.Context
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.DataUtils
import com.code.data.utils.EncryptUtils
import timber.log.Timber
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import com.google.gson.reflect.TypeToken
import app.usecase.ConnectivityUseCase
import app.media.MediaLoader

object SelectorRestorer {

  /**
   * If no named site matches, the generic selectors are tried, and the first whose pattern fully
   * matches the URL is returned; the result is null when nothing matches.
   */
  fun findContentSelector(
    context: Context,
    appConfig: AppConfig,
    mediaUrl: String,
  ): ContentSelector? {
    var selector: ContentSelector? = null
    var services: String? = null
    // getIdentifier returns 0 when no string resource has this name; takeIf turns that into null,
    // and the null is later replaced by an empty string, which disables every site check.
    try {
      services = context.resources
        .getIdentifier("include_services", "string", context.packageName)
        .takeIf { it != 0 }
        ?.let { context.getString(it) }
    } catch (e: Exception) {
      Timber.d(e)
    }
    if (services == null) {
      services = ""
    }

    // Instagram and Facebook are checked in this order here, while resolveInteractor checks TikTok
    // and Pinterest before Facebook. A URL accepted by several patterns can therefore get a
    // selector and an interactor for different sites.
    if (isInstagramUrl(mediaUrl, services)) {
      selector = appConfig.ins
    } else if (isFacebookUrl(mediaUrl, services)) {
      selector = appConfig.fbs
    } else if (isTiktokUrl(mediaUrl, services)) {
      selector = appConfig.tiks
    } else if (isPinterestUrl(mediaUrl, services)) {
      selector = appConfig.pis
    } else if (isTwitterUrl(mediaUrl, services)) {
      selector = appConfig.tws
    } else if (isTwitchUrl(mediaUrl, services)) {
      selector = appConfig.twchs
    } else if (isRedditUrl(mediaUrl, services)) {
      selector = appConfig.rits
    } else if (isTumblrUrl(mediaUrl, services)) {
      selector = appConfig.tbls
    } else if (isBooyahUrl(mediaUrl, services)) {
      selector = appConfig.bya
    } else if (isNimotvUrl(mediaUrl, services)) {
      selector = appConfig.nimtv
    } else if (isOmletUrl(mediaUrl, services)) {
      selector = appConfig.oml
    } else if (isImgurUrl(mediaUrl, services)) {
      selector = appConfig.imgr
    } else if (isTrillerUrl(mediaUrl, services)) {
      selector = appConfig.trill
    } else if (matchesAnyPattern(mediaUrl)) {
      // Only reached when matchesAnyPattern found a match, so this search repeats the same scan to
      // pick the selector.
      val genericSelectors = AppConfigRepository.currentConfig.genps ?: emptyList()
      selector = genericSelectors
        .firstOrNull {
          val regex = it.pat?.patSupportUrl
          regex != null && mediaUrl matches regex.toRegex()
        }
    }
    return selector
  }

  /**
   * Maps the URL to a fixed site key and looks it up in the given map. Generic patterns are not
   * consulted here, so a URL matched only by a generic selector gets null. A key that is absent
   * from the map also gives null.
   */
  fun resolveInteractor(
    context: Context,
    mediaUrl: String,
    interactors: HashMap<String, ConnectivityUseCase<MediaLoader>>,
  ): ConnectivityUseCase<MediaLoader>? {
    var services: String? = null
    try {
      services = context.resources
        .getIdentifier("include_services", "string", context.packageName)
        .takeIf { it != 0 }
        ?.let { context.getString(it) }
    } catch (e: Exception) {
      Timber.d(e)
    }
    if (services == null) {
      services = ""
    }

    val id = when {
      isInstagramUrl(mediaUrl, services) -> "instagram"
      isTiktokUrl(mediaUrl, services) -> "tiktok"
      isPinterestUrl(mediaUrl, services) -> "pinterest"
      isFacebookUrl(mediaUrl, services) -> "facebook"
      isTwitterUrl(mediaUrl, services) -> "twitter"
      isTwitchUrl(mediaUrl, services) -> "twitch"
      isRedditUrl(mediaUrl, services) -> "reddit"
      isTumblrUrl(mediaUrl, services) -> "tumblr"
      isBooyahUrl(mediaUrl, services) -> "booyah"
      isNimotvUrl(mediaUrl, services) -> "nimotv"
      isOmletUrl(mediaUrl, services) -> "omlet"
      isImgurUrl(mediaUrl, services) -> "imgur"
      isTrillerUrl(mediaUrl, services) -> "triller"
      else -> null
    }
    return id?.let { interactors[it] }
  }

  /**
   * Must run before the isXUrl checks can use a configured pattern, because they read pat and not
   * the encrypted patIf.
   */
  fun restoreSelectorFields(
    dataUtils: DataUtils,
    selector: ContentSelector?,
  ) {
    // rlgnInfo is reassigned even when rlgnIf is null or fails to decode, which leaves it null.
    selector?.rlgnInfo = selector?.rlgnIf
      ?.let { EncryptUtils.CipherHelper.decrypt(it, null, null) }
      ?.let {
        val type = object : TypeToken<RequireLoginInfo>() {}.type
        dataUtils.deserialize<RequireLoginInfo>(it, type)
      }
    // With an empty or missing patIf, the method returns before touching pat, so any existing pat
    // is kept and the checks fall back to built-in regexes.
    if (selector?.patIf.isNullOrEmpty()) return
    selector?.pat = selector?.patIf
      ?.let { EncryptUtils.CipherHelper.decrypt(it, null, null) }
      ?.let {
        val type = object : TypeToken<ContentPattern>() {}.type
        dataUtils.deserialize<ContentPattern>(it, type)
      }
  }

  fun isInstagramUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("instagram")) {
      val regex = config.ins?.pat?.patSupportUrl
        ?: ".*(instagram\\.com|instagr\\.am)+.*"
      // matches requires the whole URL to match, which is why the fallback patterns begin and end
      // with ".*".
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isPinterestUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("pinterest")) {
      val regex = config.pis?.pat?.patSupportUrl
        ?: ".*(pinterest\\.com|pin\\.it)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isTiktokUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("tiktok")) {
      val regex = config.tiks?.pat?.patSupportUrl
        ?: ".*(tiktok\\.com)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isTwitterUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("twitter")) {
      val regex = config.tws?.pat?.patSupportUrl
        ?: ".*(twitter\\.com)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isTwitchUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("twitch")) {
      val regex = config.twchs?.pat?.patSupportUrl
        ?: ".*(twitch\\.tv)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isTumblrUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("tumblr")) {
      val regex = config.tbls?.pat?.patSupportUrl
        ?: ".*(tumblr\\.com|/post/)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isRedditUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("reddit")) {
      val regex = config.rits?.pat?.patSupportUrl
        ?: ".*(reddit\\.com|redd\\.it)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isFacebookUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("facebook")) {
      val regex = config.fbs?.pat?.patSupportUrl
        ?: ".*(facebook\\.com|fb\\.watch)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isBooyahUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("booyah")) {
      val regex = config.bya?.pat?.patSupportUrl
        ?: ".*(booyah\\.live)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isImgurUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("imgur")) {
      val regex = config.imgr?.pat?.patSupportUrl
        ?: ".*(imgur\\.com)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isNimotvUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("nimotv")) {
      val regex = config.nimtv?.pat?.patSupportUrl
        ?: ".*(nimo\\.tv)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isOmletUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("omlet")) {
      val regex = config.oml?.pat?.patSupportUrl
        ?: ".*(omlet\\.gg)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  fun isTrillerUrl(mediaUrl: String, services: String): Boolean {
    val config = AppConfigRepository.currentConfig
    return if (services.contains("triller")) {
      val regex = config.trill?.pat?.patSupportUrl
        ?: ".*(triller\\.co)+.*"
      mediaUrl matches regex.toRegex()
    } else false
  }

  /**
   * Generic selectors skip the services check. Entries whose pat or pattern is null are ignored,
   * and an empty or missing list gives false.
   */
  fun matchesAnyPattern(mediaUrl: String): Boolean {
    val genericSelectors = AppConfigRepository.currentConfig.genps ?: emptyList()
    return genericSelectors
      .any {
        val regex = it.pat?.patSupportUrl
        regex != null && mediaUrl matches regex.toRegex()
      }
  }

}
