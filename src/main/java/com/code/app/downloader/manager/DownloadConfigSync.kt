/*
 * Keeps a JSON download config file in the app's files directory in step with user preferences.
 * loadConfig reads the file with Gson. syncConfig runs ConfigLoadTask off the main thread,
 * overlays preference values in the main-thread callback, and passes the merged config to
 * ConfigSaveTask. ConfigSaveTask writes the file back, then calls execute on the
 * DownloadController with a new DownloadListenerImpl. The steps run strictly in order: load,
 * overlay, save, notify.
 */
package com.code.app.downloader.manager

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Environment
import app.downloader.client.DownloadCommand as DownloadListener
import app.downloader.client.DownloadListenerImpl
import com.code.app.downloader.model.DownloadConfig
import com.google.gson.Gson
import instadownload.advanceddownloader.com.R
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.Reader
import java.io.Writer
import timber.log.Timber

object DownloadConfigSync {

    interface ConfigCallback {
        fun onConfigLoaded(config: DownloadConfig)
    }

    /**
     * Never throws: a missing file, a read or parse failure, or a null parse result each yield a
     * default DownloadConfig, and failures are only logged. The reader is closed in finally
     * whether or not parsing worked.
     */
    fun loadConfig(configFile: File): DownloadConfig {
        var config = DownloadConfig()
        val gson = Gson()

        var reader: Reader? = null
        try {
            if (configFile.exists()) {
                reader = FileReader(configFile)
                config = gson.fromJson(reader, DownloadConfig::class.java) ?: config
            }
        } catch (e: Throwable) {
            Timber.e(e)
        } finally {
            try {
                reader?.close()
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }

        return config
    }

    /**
     * Returns as soon as the load task is queued, so the log line at its end runs before anything
     * is loaded or saved. The file name used here must match the one in ConfigSaveTask.
     */
    fun syncConfig(
        context: Context,
        listener: DownloadController,
        preferences: SharedPreferences
    ) {
        val appContext = context.applicationContext
        val configFile = File(context.filesDir, "download_config.json")
        val resources = context.resources

        ConfigLoadTask(object : ConfigCallback {
            // Runs on the main thread. Every preference read here replaces the loaded value and
            // uses the default shown when the key is absent, so the file only supplies fields not
            // set below.
            override fun onConfigLoaded(config: DownloadConfig) {
                // Update config from preferences
                config.downloadLocation = preferences.getString(
                    resources.getString(R.string.pref_key_download_location),
                    Environment.getExternalStorageDirectory().absolutePath
                )!!
                // The thread count is stored as a string with default "3"; a value that is not a
                // decimal integer makes toInt throw here.
                config.maxConcurrentDownloads =
                    preferences.getString(resources.getString(R.string.pref_key_download_threads), "3")!!.toInt()

                config.downloadFileParallel = preferences.getBoolean(
                    resources.getString(R.string.pref_key_download_parallel_segments), false
                )
                // Hostnames are split on commas, with empty pieces dropped and no trimming, so
                // "host1,,host2," gives [host1, host2]. An absent key sets the list to null.
                preferences.getString(resources.getString(R.string.pref_key_download_whitelist_hostnames), null)?.also {
                    config.downloadWhitelistHostnames =
                        it.split(",").asSequence().filter { it.isNotEmpty() }.toMutableList()
                } ?: run {
                    config.downloadWhitelistHostnames = null
                }
                config.resetShowNotification()
                config.useWifiOnly = preferences.getBoolean(
                    resources.getString(R.string.pref_key_download_wifi_only), false
                )
                config.syncGallery = preferences.getBoolean(
                    resources.getString(R.string.pref_key_sync_gallery), true
                )
                config.showNotificationCompleted = preferences.getBoolean(
                    resources.getString(R.string.pref_key_download_notification_completion), false
                )
                config.showNotificationFailed = preferences.getBoolean(
                    resources.getString(R.string.pref_key_download_notification_failure), true
                )
                config.enableVibration = preferences.getBoolean(
                    resources.getString(R.string.pref_key_notifications_vibrate_download), true
                )
                config.enableLight = preferences.getBoolean(
                    resources.getString(R.string.pref_key_notifications_light_download), true
                )
                config.ringtoneComplete = preferences.getString(
                    resources.getString(R.string.pref_key_ringtone_download_complete), null
                )
                config.ringtoneFail = preferences.getString(
                    resources.getString(R.string.pref_key_ringtone_download_fail), null
                )

                val result = DownloadListenerImpl()
                // Saving starts only after every field above is set, so the file receives the
                // merged config.
                ConfigSaveTask(appContext, listener, result).execute(config)
            }
        }).execute(configFile)

        Timber.i("Download Config was synced")
    }

    class ConfigLoadTask(
        callback: ConfigCallback
    ) : AsyncTask<File, Unit, DownloadConfig>() {
        /**
         * Nulled after delivery or cancellation, so the callback runs at most once and the
         * finished task no longer holds it.
         */
        var callback: ConfigCallback? = callback

        override fun doInBackground(vararg listFiles: File): DownloadConfig {
            return loadConfig(listFiles[0])
        }

        override fun onPostExecute(downloadConfig: DownloadConfig) {
            callback?.onConfigLoaded(downloadConfig)
            callback = null
        }

        /**
         * Forwards to the no-argument onCancelled, then drops the callback, so a cancelled load
         * never reaches the overlay in syncConfig.
         */
        override fun onCancelled(config: DownloadConfig) {
            onCancelled()
            callback = null
        }
    }

    class ConfigSaveTask(
        val context: Context,
        listener: DownloadController?,
        result: DownloadListenerImpl?
    ) : AsyncTask<DownloadConfig, Unit, DownloadConfig>() {
        var listener: DownloadController? = listener
        var result: DownloadListener? = result

        override fun doInBackground(vararg downloadConfigs: DownloadConfig): DownloadConfig {
            val config: DownloadConfig = downloadConfigs[0]
            val gson = Gson()
            // Uses the same file name as syncConfig; FileWriter replaces the previous contents.
            val configFile = File(context.filesDir, "download_config.json")
            var writer: Writer? = null
            try {
                writer = FileWriter(configFile)
                // The JsonWriter itself is never closed; the finally block flushes and closes the
                // underlying FileWriter through use.
                gson.toJson(config, DownloadConfig::class.java, gson.newJsonWriter(writer))
            } catch (e: Throwable) {
                Timber.e(e)
            } finally {
                try {
                    writer?.use { it.flush() }
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }

            // The config is returned even when writing failed, so onPostExecute still notifies the
            // controller.
            return config
        }

        override fun onPostExecute(downloadConfig: DownloadConfig) {
            // If listener is null, the safe call skips the whole call, so result!! is not
            // evaluated; both references are then released.
            listener?.execute(result!!)
            listener = null
            result = null
        }

        override fun onCancelled(config: DownloadConfig) {
            onCancelled()
            listener = null
            result = null
        }
    }
}
