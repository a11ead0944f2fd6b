package com.code.data.utils

import com.code.domain.app.model.AppConfig
import timber.log.Timber

internal class ConfigLoadCallback(
   private val repository: AppConfigRepository,
) : (AppConfig?, Throwable?) -> Unit {
   override fun invoke(newConfig: AppConfig?, error: Throwable?) {
      val oldAppConfig = repository.currentConfig
      if (newConfig != null) {
         repository.currentConfig = newConfig
      }
      error?.let {
         Timber.d(error)
      }
   }
}
