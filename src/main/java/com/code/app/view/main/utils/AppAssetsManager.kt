package com.code.app.view.main.utils

import com.code.domain.logic.model.AppAssets

/**
 * Values come from native functions, so the native library must be loaded before any call.
 */
object AppAssetsManager : AppAssets {

    private external fun getVal(section: String, key: String, obfuscate: Boolean): String?
    private external fun getAll(section: String, obfuscate: Boolean): Any?

    override fun getString(key: String): String? {
        return getVal("instagram", key, false)
    }

    override fun getInt(key: String): Int? {
        return getVal("instagram", key, false)?.toIntOrNull()
    }

    override fun getAll(): HashMap<String, String> {
        // Returns an empty map when the native result is null or not a HashMap.
        return (getAll("instagram", false) as? HashMap<String,String>)?: HashMap()
    }
}
