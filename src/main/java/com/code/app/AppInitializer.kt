package com.code.app

/**
 * Start-up work that MainApplication.onCreate launches off the main thread: runs
 * InitializeCoroutine (config load, the media sources of the included services, Firebase and
 * remote config set-up).
 */
object AppInitializer {
    fun initialize(application: MainApplication) {
        InitializeCoroutine(application).execute()
    }
}
