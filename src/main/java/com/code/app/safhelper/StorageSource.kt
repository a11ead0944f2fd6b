/*
 * Pluggable backend that reports whether it applies and creates a Storage; SafStorage takes the
 * first supported one.
 */
package com.code.app.safhelper

interface StorageSource {
    fun isSupported(): Boolean
    fun createStorage(): Storage
}
