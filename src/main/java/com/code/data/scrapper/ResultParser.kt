package com.code.data.scrapper

import com.google.gson.Gson

/**
 * Reads the JSON data a scrape returned into a model class with the Gson it is given (which
 * carries the model's own deserializers).
 */
object ResultParser {

    @JvmStatic
    fun <T> parse(json: String, type: Class<T>, gson: Gson): T {
        return gson.fromJson(json, type)
    }
}
