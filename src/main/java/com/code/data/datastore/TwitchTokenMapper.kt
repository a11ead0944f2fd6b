/*
 * Stores a fetched token on the data store, stamps expiresAt as the current epoch milliseconds
 * plus expiresIn, and emits true once.
 */
package com.code.data.datastore

import com.code.data.model.twitch.TwitchToken
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class TwitchTokenMapper(private val tokenStore: TwitchDataStore) : Function<TwitchToken, Flowable<Boolean>> {

    override fun apply(token: TwitchToken): Flowable<Boolean> {
        tokenStore.token = token
        val time = System.currentTimeMillis() + token.expiresIn
        token.expiresAt = time
        return Flowable.just(true)
    }

}
