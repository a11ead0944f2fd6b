/*
 * Wraps the repository's config load as a no-argument function for asFlowable.
 */
package com.code.app.data

import com.code.domain.app.model.AppConfig

class AppConfigFetchLambda(
        private val repository: AppConfigRepository
) : () -> AppConfig {

    override fun invoke(): AppConfig = AppConfigRepository.loadAppConfig(repository)
}
