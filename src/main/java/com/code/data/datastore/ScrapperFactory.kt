/*
 * Picks a SessionHandler for a url. It reads an optional string resource named include_services,
 * hands that text with the url to a chain of SelectorRestorer predicates, and returns the handler
 * tied to the first predicate that matches. The class also exposes its context, scheduler,
 * utilities and result mapper as public properties.
 */
package com.code.data.datastore

import timber.log.Timber

import android.content.Context
import com.code.data.utils.DataUtils
import app.executor.PostExecutionThread
import app.mapper.WebViewResultMapper
import app.network.SelectorRestorer
import app.network.SessionHandler

class ScrapperFactory(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper,
) {

  /**
   * Checks run in order and the first matching service wins; the generic handler is returned when
   * none match. Only Triller's handler (DataHelpers) still has its built-in scripts.
   */
  fun resolveService(url: String): SessionHandler {
    // The resource is looked up by name at run time. getIdentifier returns 0 when no such resource
    // exists, which gives null and then an empty string.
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
      ) -> MissingSiteScripts("reddit")

      SelectorRestorer.isBooyahUrl(
          url, included
      ) -> MissingSiteScripts("booyah")

      SelectorRestorer.isTiktokUrl(
          url, included
      ) -> MissingSiteScripts("tiktok")

      SelectorRestorer.isNimotvUrl(
          url, included
      ) -> MissingSiteScripts("nimotv")

      SelectorRestorer.isOmletUrl(
          url, included
      ) -> MissingSiteScripts("omlet")

      SelectorRestorer.isImgurUrl(
          url, included
      ) -> MissingSiteScripts("imgur")

      SelectorRestorer.isTrillerUrl(
          url, included
      ) -> DataHelpers()

      else -> MissingSiteScripts("generic")
    }
  }
}
