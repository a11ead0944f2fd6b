package com.code.data.datastore

import timber.log.Timber

import android.content.Context
import com.code.data.utils.DataUtils
import com.onesignal.i3_2
import app.executor.PostExecutionThread
import helpers.AppNameRequest
import app.mapper.WebViewResultMapper
import app.network.SelectorRestorer
import app.network.SessionHandler
import support.ActivityUtils

class ScrapperFactory(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper,
) {

  /**
   * Checks run in order and the first matching service wins; i3_2 is returned when none match.
   */
  fun resolveService(url: String): SessionHandler {
    // include_services is an optional string resource; if it is missing (identifier 0) or the
    // lookup throws, every check gets an empty string.
    val included = try {
      val packageName = context.packageName
      val identifier = context.resources.getIdentifier("include_services", "string", packageName)
      if (identifier != 0) context.getString(identifier) else null
    } catch (e: Exception) {
      Timber.e(e)
      null
    } ?: ""
    return when {
      SelectorRestorer.isRedditUrl(
          url, included
      ) -> com.google.android.play.core.assetpacks.z0_2()

      SelectorRestorer.isBooyahUrl(
          url, included
      ) -> androidx.room.o_2()

      SelectorRestorer.isTiktokUrl(
          url, included
      ) -> ActivityUtils()

      SelectorRestorer.isNimotvUrl(
          url, included
      ) -> AppNameRequest()

      SelectorRestorer.isOmletUrl(
          url, included
      ) -> kotlinx.coroutines.d0_2()

      SelectorRestorer.isImgurUrl(
          url, included
      ) -> ClassTypes()

      SelectorRestorer.isTrillerUrl(
          url, included
      ) -> DataHelpers()

      else -> i3_2()
    }
  }
}
