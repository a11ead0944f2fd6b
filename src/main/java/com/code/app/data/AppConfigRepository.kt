/*
 * Builds the AppConfig from the app_configs JSON string in Firebase Remote Config and serves it
 * through both MediaCatalog streams. Each load deserializes the JSON, then restores selector
 * fields in every per-service section and each genps entry before returning the config.
 */
package com.code.app.data

import com.code.data.datastore.asFlowable
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.media.MediaCatalog
import app.network.SelectorRestorer

class AppConfigRepository(
        private val dataUtils: DataUtils
) : MediaCatalog {

    /**
     * Images and videos are both fed by the same loadAppConfig, so each stream yields the full
     * config.
     */
    override fun getImages() = AppConfigLoadLambda(this).asFlowable()

    override fun getVideos() = AppConfigFetchLambda(this).asFlowable()

    //region private
    private fun loadAppConfig(): AppConfig {
        //remote
        // An empty app_configs string parses to null and fails the load here.
        val config = FirebaseRemoteConfig.getInstance().getString(KEY_CONFIG_STRING).let { json ->
            dataUtils.deserialize(json, AppConfig::class.java)!!
        }

        SelectorRestorer.restoreSelectorFields(dataUtils, config.pis)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.ins)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.fbs)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.tiks)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.tws)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.twchs)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.rits)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.tbls)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.bya)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.nimtv)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.oml)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.imgr)
        SelectorRestorer.restoreSelectorFields(dataUtils, config.trill)
        // A null genps list is skipped; otherwise every entry is restored in order.
        config.genps?.run {
            forEach {
                SelectorRestorer.restoreSelectorFields(dataUtils, it)
            }
        }

        return config
    }
    //endregion

    companion object {
        private const val KEY_CONFIG_STRING = "app_configs"

        /**
         * The lambda classes are separate types and cannot call the private loadAppConfig, so they
         * go through this static entry.
         */
        @JvmStatic
        fun loadAppConfig(repository: AppConfigRepository): AppConfig {
            return repository.loadAppConfig()
        }
    }
}
