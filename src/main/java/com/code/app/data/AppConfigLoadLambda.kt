/*
 * The same no-argument config loader, used by the repository for its image stream.
 */
package com.code.app.data

import com.code.domain.app.model.AppConfig

class AppConfigLoadLambda(
        private val repository: AppConfigRepository
) : () -> AppConfig {


    override fun invoke(): AppConfig = AppConfigRepository.loadAppConfig(repository)
}
