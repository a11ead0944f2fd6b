/*
 * Rewrites every request passing through the OkHttp client to carry the User-Agent that
 * getUserAgent gives for the context, replacing any earlier value, then continues the chain.
 */
package com.code.app.downloader.manager

import android.content.Context
import app.downloader.client.getUserAgent
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        builder.header("User-Agent", getUserAgent(context))
        return chain.proceed(builder.build())
    }
}
