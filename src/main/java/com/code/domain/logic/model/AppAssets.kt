package com.code.domain.logic.model

/**
 * Read-only values the app ships outside its code (AppAssetsManager reads them from the native
 * library): a string or number by key, or all of them.
 */
interface AppAssets {
    fun getString(key: String): String?

    fun getInt(key: String): Int?

    fun getAll(): HashMap<String, String>
}
