package com.code.data.datastore

import com.code.data.model.twitch.TwitchToken
import jf.b_2
import mf.d_2

class TwitchTokenMapper(private val tokenStore: TwitchDataStore) : d_2<TwitchToken, b_2<Boolean>> {

    override fun apply(token: TwitchToken): b_2<Boolean> {
        tokenStore.token = token
        // expiresAt is the current time in milliseconds plus expiresIn, unchanged.
        val time = System.currentTimeMillis() + token.expiresIn
        token.expiresAt = time
        return b_2.i(true)
    }

}
