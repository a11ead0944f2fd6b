package com.code.app.downloader.manager

/**
 * Base class for [UpdateListener] implementations.
 */
abstract class AbstractDownloadObserver : UpdateListener
