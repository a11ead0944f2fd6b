/*
 * Callback for a config load that stores a non-null result in AppConfigRepository.currentConfig
 * and logs any error. When the load yields null, the previous config is kept.
 */
package com.code.data.utils

import com.code.domain.app.model.AppConfig
import timber.log.Timber

internal class ConfigLoadCallback(
   private val repository: AppConfigRepository,
) : (AppConfig?, Throwable?) -> Unit {
   override fun invoke(newConfig: AppConfig?, error: Throwable?) {
      val oldAppConfig = AppConfigRepository.currentConfig
      if (newConfig != null) {
         AppConfigRepository.currentConfig = newConfig
      }
      error?.let {
         Timber.d(error)
      }
   }
}
