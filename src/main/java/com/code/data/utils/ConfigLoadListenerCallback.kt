/*
 * Updates AppConfigRepository.currentConfig in the same way as ConfigLoadCallback, then passes the
 * resulting current config and the error to the optional listener.
 */
package com.code.data.utils

import com.code.domain.app.model.AppConfig
import timber.log.Timber

internal class ConfigLoadListenerCallback(
   private val repository: AppConfigRepository,
   private val listener: ((AppConfig, Throwable?) -> Unit)?
) : (AppConfig?, Throwable?) -> Unit {
   override fun invoke(newConfig: AppConfig?, error: Throwable?) {
      val oldAppConfig = AppConfigRepository.currentConfig
      if (newConfig != null) {
         AppConfigRepository.currentConfig = newConfig
      }
      // Runs even when loading failed, and then hands the listener the previous config alongside
      // the error.
      listener?.invoke(AppConfigRepository.currentConfig, error)
      error?.let {
         Timber.d(error)
      }
   }
}
