/*
 * Loads the app configuration through the interactor and publishes it in the companion field
 * currentConfig, which is shared by every repository instance. loadConfig looks up the app_name
 * string resource. With forceRefresh it asks the interactor by that name only. Otherwise it first
 * asks for a stored config and then asks by name. destroy passes teardown on to the interactor.
 */
package com.code.data.utils

import android.content.Context
import request.AppNameRequest
import com.code.domain.app.model.AppConfig
import com.code.domain.logic.utils.Destroyable
import interactor.AppConfigInteractor
import request.StoredConfigRequest
import timber.log.Timber

class AppConfigRepository(
        val context: Context,
        private val appConfigInteractor: AppConfigInteractor
) : Destroyable {

    /**
     * Starts as a default AppConfig, so listeners receive those defaults until a request returns a
     * value.
     */
    companion object {
        var currentConfig: AppConfig = AppConfig()
    }

    override fun destroy() {
        appConfigInteractor.destroy()
    }

    fun loadConfig(forceRefresh: Boolean, listener: ((AppConfig, Throwable?) -> Unit)?) {
        val safeAppName = (try {
            val packageName = context.packageName
            val resId = context.resources.getIdentifier("app_name", "string", packageName)
            // A missing resource gives 0 and yields null, as does any exception; the !! then
            // throws NullPointerException out of loadConfig.
            if (resId != 0) context.getString(resId) else null
        } catch (e: Exception) {
            Timber.d(e)
            null
        })!!

        if (forceRefresh) {
            appConfigInteractor.execute(AppNameRequest(safeAppName)) { value, error ->
                value?.let { currentConfig = it }
                // When value is null, the listener gets the previous currentConfig together with
                // the error.
                listener?.invoke(currentConfig, error)
                error?.let {
                    Timber.d(it)
                }
            }
            return
        }

        // A second request by app name always follows the first one
        appConfigInteractor.execute(StoredConfigRequest()) { value, e ->
            if (value != null) {
                currentConfig = value
                listener?.invoke(value, null)
                // The listener has already heard the stored config, so ConfigLoadCallback is not
                // given it.
                appConfigInteractor.execute(AppNameRequest(safeAppName), ConfigLoadCallback(this))
            } else {
                // With nothing stored, the listener goes to ConfigLoadListenerCallback so it still
                // hears the result of the name request.
                appConfigInteractor.execute(AppNameRequest(safeAppName), ConfigLoadListenerCallback(this, listener))
            }
        }
    }
}
