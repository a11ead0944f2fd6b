/*
 * Reacts to the download service's connection changes for a DownloadClient. On connect it
 * registers the client's reply messenger and then runs the commands queued while unbound. In every
 * case it reports the new state to the client's connection callback.
 */
package app.downloader.client

import android.content.ComponentName
import android.os.Message
import android.os.RemoteException
import com.code.app.downloader.manager.ConnectionStateListener

class ConnectionListener(val client: DownloadClient) : ConnectionStateListener {
    override fun onConnectionChanged(
        connected: Boolean,
        componentName: ComponentName?
    ) {
        if (connected) {
            val connection = client.downloadManager
            if (connection?.service != null) {
                // A failed send is ignored, so queued commands still run.
                try {
                    // Message 1 registers this client's reply messenger with the service.
                    val msg = Message.obtain(null, 1)
                    msg.replyTo = connection.messenger
                    connection.service?.send(msg)
                } catch (e: RemoteException) {
                }
            }
            // This is the same lock destroy() takes to set destroyed, so once destroy has marked
            // the client no queued command starts here.
            synchronized(client.lock) {
                if (!client.destroyed) {
                    while (client.commandQueue.size != 0) {
                        client.commandQueue.poll()?.let { client.execute(it) }
                    }
                }
            }
        }

        client.connectionCallback?.invoke(connected)
    }
}
