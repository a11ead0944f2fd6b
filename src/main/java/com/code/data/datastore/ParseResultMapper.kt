/*
 * Turns a fetched (json, text) pair into media files. Restricted media, and text matching one of
 * the parser's error patterns, are rejected by throwing, which flatMap turns into an error signal.
 * Otherwise the JSON is parsed on the service scheduler, first by ParsePinterestResponseMapper and
 * then by PinResponseMapper.
 */
package com.code.data.datastore

import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.MediaFile
import app.error.ClientException
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.core.Flowable
import restrictions.RestrictedMediaException
import io.reactivex.rxjava3.functions.Function

class ParseResultMapper(private val service: PinterestService, private val parser: ContentParser, private val selector: ContentSelector, private val errorDetail: String): Function<Any, Flowable<MediaFile>> {
    override fun apply(input: Any): Flowable<MediaFile> {
        // The first element is the JSON body; the second is matched against urlErrors, shown in
        // the error message and handed on to PinResponseMapper.
        val result = input as Pair<String, String>
        val json = result.first
        if (json.contains("manifest_restricted")) {
            throw RestrictedMediaException(json)
        }
        // A null urlErrors list makes this condition false, so nothing is thrown; the message
        // joins the localized text, errorDetail and the offending value.
        if (parser.urlErrors?.any { result.second.contains(it) } == true) {
            throw ClientException(
                service.context.getString(R.string.error_media_not_found_message_details) + "\n" +
                        errorDetail + "\n" +
                        "==> \uD83D\uDEAB ${result.second}"
            )
        }
        return Flowable.just(json).subscribeOn(service.scheduler)
            .flatMap(ParsePinterestResponseMapper(service))
            .flatMap(PinResponseMapper(service, selector, result.second, errorDetail))
    }
}
