package com.code.domain.app.model

import java.io.Serializable

/**
 * One entry of the "more apps" list in the remote AppConfig (AppConfig.apps), read by Gson.
 * Fields are the members the list binding and the click handler read.
 */
class App : Serializable {

    private var name: String? = null

    private var imageUrl: String? = null

    private var socialContext: String? = null

    private var description: String? = null

    /** Store page opened when the entry is clicked; null means nothing is opened. */
    var storeUrl: String? = null

    /**
     * Countries (two-letter codes) the entry is not offered in; null offers it everywhere (the
     * More tab checks it with CountryCheck).
     */
    var excludes: List<String>? = null

    fun getName(): String? = name

    fun setName(name: String?) {
        this.name = name
    }

    fun getImageUrl(): String? = imageUrl

    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun getSocialContext(): String? = socialContext

    fun setSocialContext(socialContext: String?) {
        this.socialContext = socialContext
    }

    fun getDescription(): String? = description

    fun setDescription(description: String?) {
        this.description = description
    }
}
