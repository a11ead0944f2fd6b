/*
 * Receives a message type and optional data, and returns true to mark the message handled.
 */
package com.code.app.downloader.manager

import android.os.Bundle

fun interface IncomingMessageListener {
    fun onMessage(messageType: Int, data: Bundle?): Boolean
}
