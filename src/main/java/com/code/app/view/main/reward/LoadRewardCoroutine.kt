/*
 * Resets the reward state, then decrypts and parses the reward configuration with Gson, all on the
 * IO dispatcher.
 */
package com.code.app.view.main.reward

import com.code.app.view.main.reward.model.RewardConfig
import com.code.data.utils.AppConfigRepository
import com.code.data.utils.EncryptUtils
import timber.log.Timber

internal class LoadRewardCoroutine(private val rewardAdManager: RewardAdManager) {
    suspend operator fun invoke() {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // The state is replaced first, so it is reset even when loading the config fails.
            rewardAdManager.rewardState = rewardAdManager.createRewardState()

            val appAssets = rewardAdManager.appAssets
            val config = AppConfigRepository.currentConfig.rwdCf
                ?: rewardAdManager.defaultRewardConfig
            // Fall back to a default config when decrypting or parsing fails
            rewardAdManager.rewardConfig = runCatching {
                rewardAdManager.gson.fromJson(
                    EncryptUtils.CipherHelper.decrypt(
                        config, appAssets.getString("rwp"), appAssets.getString("rws")
                    ),
                    RewardConfig::class.java
                ) ?: RewardConfig()
            }.getOrElse {
                Timber.d(it)
                RewardConfig()
            }
        }
    }
}
