package com.quatera.lib.provider

/**
 * Told once when a provider's load-and-wait ends: null when an ad is ready, otherwise the error
 * message.
 */
typealias PreloadCallback = (String?) -> Unit
