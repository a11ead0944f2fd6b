/*
 * Binds to DownloadService and talks to it over Messenger. Each outgoing Message sets replyTo to
 * this connection's own Messenger, whose handler passes replies to an IncomingMessageListener.
 * bind must be called first. Until onServiceConnected marks the connection bound and stores the
 * service Messenger, sends are only logged and dropped. A companion list shared by all instances
 * holds the connected ones: each is added on connect and removed on disconnect or unbind. The
 * ConnectionStateListener given to bind hears every connect and disconnect.
 */
package com.code.app.downloader.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import timber.log.Timber

class DownloadServiceConnection(
    context: Context,
    callback: IncomingMessageListener
) : ServiceConnection {

    /**
     * A message that is unhandled, because the listener is null or returns false, falls through to
     * Handler's default handling. The handler runs on the creating thread's looper, or on the main
     * looper if that thread has none.
     */
    internal class IncomingHandler(var callback: IncomingMessageListener?) :
        Handler(Looper.myLooper() ?: Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            if (callback?.onMessage(msg.what, msg.data) != true) {
                super.handleMessage(msg)
            }
        }
    }

    companion object {
        internal val connections = ArrayList<DownloadServiceConnection>()
    }

    /**
     * If this is set to null, bind returns without binding or storing the listener.
     */
    internal var context: Context? = context.applicationContext
    internal var service: Messenger? = null
    internal var handler: IncomingHandler? = IncomingHandler(callback)
    /**
     * The Messenger is built once from the first handler, so assigning handler later does not
     * change where replies are delivered.
     */
    internal val messenger = Messenger(handler!!)
    internal var bound = false
    private var bindRequested = false
    internal var listener: ConnectionStateListener? = null

    fun bind(listener: ConnectionStateListener) {
        val context = context ?: return
        this.listener = listener

        try {
            val intent = Intent(context, DownloadService::class.java)
            context.bindService(intent, this, Context.BIND_AUTO_CREATE)
            // Setting this flag lets unbind release a binding that was requested but never
            // connected.
            bindRequested = true
        } catch (e: Throwable) {
            Timber.d(e)
        }
    }

    /**
     * The message carries arg1, while arg2 is always 0.
     */
    fun sendMessage(what: Int, arg1: Int, bundle: Bundle?) {
        if (bound) {
            service?.let { service ->
                try {
                    val message =
                        Message.obtain(null, what, arg1, 0).apply {
                            replyTo = messenger
                            bundle?.let { data = it }
                        }

                    service.send(message)
                } catch (e: RemoteException) {
                    Timber.d(e)
                }
            } ?: Timber.d(IllegalArgumentException("Download Service is null"))
        } else {
            Timber.d(IllegalStateException("Download Service is unbound"))
        }
    }

    /**
     * Works like sendMessage, but leaves both arg1 and arg2 at 0.
     */
    fun sendCommand(what: Int, bundle: Bundle?) {
        if (bound) {
            service?.let { service ->
                try {
                    val message =
                        Message.obtain(null, what).apply {
                            replyTo = messenger
                            bundle?.let { data = it }
                        }

                    service.send(message)
                } catch (e: RemoteException) {
                    Timber.d(e)
                }
            } ?: Timber.d(IllegalArgumentException("Download Service is null"))
        } else {
            Timber.d(IllegalStateException("Download Service is unbound"))
        }
    }

    /**
     * The ids are sent under the key "download_ids_list". They are copied into an ArrayList
     * because putIntegerArrayList accepts only ArrayList.
     */
    fun sendDownloadIds(what: Int, downloadIds: List<Int>) {
        val bundle =
            Bundle().apply { putIntegerArrayList("download_ids_list", ArrayList(downloadIds)) }
        sendCommand(what, bundle)
    }

    fun unbind() {
        // While a service Messenger exists, message code 2 is sent before unbinding. A failed send
        // is ignored so that unbinding still goes ahead.
        if (bound || bindRequested) {
            service?.let { service ->
                try {
                    val message = Message.obtain(null, 2).apply {
                        replyTo = messenger
                    }

                    service.send(message)
                } catch (e: RemoteException) {
                } // Send failures are ignored here.
            }

            try {
                context?.unbindService(this)
                // The flags and the list entry are reset only if unbindService does not throw.
                // After a throw they stay set, so a later unbind tries again.
                bound = false
                bindRequested = false
                connections.remove(this)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        bound = true
        // The contains check keeps the shared list free of duplicates when the service reconnects.
        if (!connections.contains(this)) connections.add(this)
        service = Messenger(binder)
        listener?.onConnectionChanged(true, name)
    }

    /**
     * bindRequested is left set, so a later unbind still releases the binding after the service
     * goes away.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        bound = false
        service = null
        connections.remove(this)
        listener?.onConnectionChanged(false, name)
    }
}
