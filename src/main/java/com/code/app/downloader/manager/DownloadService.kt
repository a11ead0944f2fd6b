/*
 * Connects bound clients to the download engine across processes. ServiceBinder unpacks each
 * incoming Message's Bundle and calls the matching RetryScheduler method on the manager. Where an
 * answer is due, the callback it passes packs the answer into a Bundle, and send delivers it to
 * the asking client's replyTo. Status changes flow the other way: serviceListener, added to the
 * manager in onCreate, sends a copy of each update to every registered Messenger. The clients list
 * is shared by the handler, the listener and send, and send drops any client whose remote end has
 * gone. onDestroy tells the clients first, then detaches the listener and releases the manager.
 */
package com.code.app.downloader.manager

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import androidx.core.app.NotificationManagerCompat
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import java.io.Serializable
import java.util.ArrayList
import timber.log.Timber

/**
 * The download engine's service, run in the ":downloader" process. Clients (DownloadClient through
 * DownloadServiceConnection) bind to it and talk through Messengers: each command is a message
 * whose what is one of the MSG_ codes below, and answers and status updates go back to every
 * registered client's replyTo messenger. The work is done by a TotalDownloadManager; while
 * downloads are queued the service runs in the foreground with the summary notification.
 * Notification buttons reach it as started intents (see DownloadNotificationControlReceiver).
 */
class DownloadService : Service() {

    companion object {
        /** The running service, set between onCreate and onDestroy. */
        @Volatile
        var instance: DownloadService? = null

        // Messages from clients
        const val MSG_REGISTER_CLIENT = 1
        const val MSG_UNREGISTER_CLIENT = 2
        /**
         * Carries its DownloadData list under KEY_DATA_LIST; no reply is sent.
         */
        const val MSG_ADD_DOWNLOADS = 3
        const val MSG_QUERY_DOWNLOADS = 4
        /**
         * MSG_PAUSE through MSG_DELETE act on the ids under KEY_IDS; a message without that list
         * acts on an empty list.
         */
        const val MSG_PAUSE = 5
        const val MSG_RESUME = 6
        const val MSG_RETRY = 7
        const val MSG_REMOVE = 8
        const val MSG_DELETE = 9
        /**
         * MSG_PAUSE_ALL through MSG_REFRESH take no arguments and get no reply.
         */
        const val MSG_PAUSE_ALL = 10
        const val MSG_RESUME_ALL = 11
        const val MSG_RETRY_ALL = 12
        const val MSG_REMOVE_ALL = 13
        const val MSG_DELETE_ALL = 14
        const val MSG_STOP_ALL = 15
        const val MSG_RELOAD_CONFIG = 16
        const val MSG_REFRESH = 17
        /**
         * The download id goes in arg1; the answer comes as MSG_DOWNLOAD_UPDATE, and only when the
         * manager finds an update.
         */
        const val MSG_GET_DOWNLOAD = 18

        // Messages to clients (MSG_QUERY_DOWNLOADS answers with the same code)
        const val MSG_DOWNLOAD_UPDATE = -1
        /**
         * Used both ways: a client sends it with KEY_URL and an optional KEY_FILE_INFO_KEY, and
         * the answer comes back under the same code with KEY_FILE_INFO.
         */
        const val MSG_FILE_INFO = 26
        /**
         * Like MSG_FILE_INFO, MSG_RENAME and MSG_SUMMARY are each a request that handleMessage
         * handles and also the code of its answer.
         */
        const val MSG_RENAME = 27
        const val MSG_SUMMARY = 28
        /**
         * Sent without a Bundle to each client from onDestroy.
         */
        const val MSG_SERVICE_STOPPED = 30

        // Bundle keys
        const val KEY_IDS = "download_ids_list"
        const val KEY_DATA_LIST = "download_data_list"
        const val KEY_LIST = "download_list"
        /**
         * Read with default 0 and echoed back in the query answer.
         */
        const val KEY_PAGE_INDEX = "download_list_page_index"
        /**
         * Defaults to 20 when absent.
         */
        const val KEY_PAGE_SIZE = "download_list_page_size"
        const val KEY_TOTAL = "download_list_total"
        /**
         * The sort order and the status filter travel as Serializable enums; a missing or mistyped
         * value falls back to CREATED_DESC or UNKNOWN.
         */
        const val KEY_SORT_ORDER = "download_list_sort_order"
        const val KEY_FILTER_STATUS = "download_list_filter_status"
        /**
         * Defaults to -1 when absent.
         */
        const val KEY_FILTER_TYPE = "download_list_filter_type"
        const val KEY_SUMMARY = "download_summary"
        const val KEY_ITEM = "download_item"
        const val KEY_EXTRAS = "download_extras"
        const val KEY_FILE_INFO = "download_file_info"
        /**
         * When absent, the URL itself is passed to getFileInfo as the key.
         */
        const val KEY_FILE_INFO_KEY = "download_file_info_key"
        const val KEY_URL = "download_url"
        const val KEY_FILE_PATH = "download_file_path"

        // Intent actions of the notification buttons
        const val ACTION_PAUSE_ALL = "download_action_pause_all"
        const val ACTION_RESUME_ALL = "download_action_resume_all"
        /**
         * Carries the download_id and notification_id extras that
         * DownloadNotificationControlReceiver copies over.
         */
        const val ACTION_RETRY = "download_action_retry"
    }

    /** Told about every status change of a download. */
    interface ServiceListener {
        fun onStatusChanged(download: DownloadUpdate, extras: Serializable?)
    }

    /**
     * Receives the clients' messages on the main looper and runs them on the manager; the
     * callback types are the shapes in which the manager answers.
     */
    class ServiceBinder(private val service: DownloadService) : Handler(Looper.getMainLooper()) {

        /**
         * The file info reply carries whatever info was given, null included; an error is only
         * logged.
         */
        interface FileInfoCallback : (FileInfo?, Throwable?) -> Unit
        interface ListCallback : (List<DownloadUpdate>, DownloadSummary) -> Unit
        interface SummaryCallback : (Boolean) -> Unit
        interface DownloadCallback : (DownloadUpdate?) -> Unit
        interface RenameCallback : (DownloadUpdate, DownloadUpdate?) -> Unit

        /**
         * The ids list (empty when absent) and replyTo are read once before dispatch; only the
         * id-list commands use the ids, and every answer goes to replyTo.
         */
        override fun handleMessage(msg: Message) {
            val manager: RetryScheduler = service.manager
            val data = msg.data
            // The Bundle is unparcelled lazily. Setting the class loader first lets the
            // DownloadData parcelables and enum serializables in it resolve to the app's classes.
            data.classLoader = DownloadData::class.java.classLoader
            val ids = data.getIntegerArrayList(KEY_IDS) ?: ArrayList()
            val replyTo = msg.replyTo
            when (msg.what) {
                // A Messenger equal to one already registered is not added again, so one client
                // gets each update once.
                MSG_REGISTER_CLIENT -> replyTo?.let { if (!service.clients.contains(it)) service.clients.add(it) }
                MSG_UNREGISTER_CLIENT -> {
                    service.clients.remove(replyTo)
                    // With no client left the service may stop once every download is done.
                    if (service.clients.isEmpty()) {
                        // The answer may come later. Only a true result calls stopService.
                        manager.observeSummary(object : SummaryCallback {
                            override fun invoke(allCompleted: Boolean) {
                                if (allCompleted) service.stopService()
                            }
                        })
                    }
                }
                MSG_ADD_DOWNLOADS -> {
                    val list = data.getParcelableArrayList<DownloadData>(KEY_DATA_LIST)
                    // The manager gets its own copy rather than the list held by the Bundle.
                    if (list != null) manager.addDownloads(ArrayList(list))
                }
                MSG_QUERY_DOWNLOADS -> {
                    val page = data.getInt(KEY_PAGE_INDEX, 0)
                    val pageSize = data.getInt(KEY_PAGE_SIZE, 20)
                    val sort = (data.getSerializable(KEY_SORT_ORDER) as? SortOrder) ?: SortOrder.CREATED_DESC
                    val status = (data.getSerializable(KEY_FILTER_STATUS) as? DownloadStatus) ?: DownloadStatus.UNKNOWN
                    val type = data.getInt(KEY_FILTER_TYPE, -1)
                    // page and replyTo are captured, so a later answer still goes to the client
                    // that asked and carries the page it asked for.
                    manager.queryDownloads(page, pageSize, sort, status, type, object : ListCallback {
                        override fun invoke(list: List<DownloadUpdate>, summary: DownloadSummary) {
                            val reply = Bundle()
                            reply.putParcelableArrayList(KEY_LIST, ArrayList(list))
                            reply.putInt(KEY_PAGE_INDEX, page)
                            reply.putInt(KEY_TOTAL, summary.total)
                            reply.putSerializable(KEY_SUMMARY, summary)
                            service.send(replyTo, MSG_QUERY_DOWNLOADS, reply)
                        }
                    })
                }
                MSG_PAUSE -> manager.pauseDownloads(ids)
                MSG_RESUME -> manager.resumeDownloads(ids)
                MSG_RETRY -> manager.retryDownloads(ids)
                MSG_REMOVE -> manager.removeDownloads(ids)
                MSG_DELETE -> manager.deleteDownloads(ids)
                MSG_PAUSE_ALL -> manager.pauseAll()
                MSG_RESUME_ALL -> manager.resumeAll()
                MSG_RETRY_ALL -> manager.retryAll()
                MSG_REMOVE_ALL -> manager.removeAll()
                MSG_DELETE_ALL -> manager.deleteAll()
                MSG_STOP_ALL -> manager.stopAll()
                MSG_RELOAD_CONFIG -> manager.reloadConfig()
                MSG_REFRESH -> manager.refresh()
                // The callback sends nothing when the manager passes null.
                MSG_GET_DOWNLOAD -> manager.getDownload(msg.arg1, object : DownloadCallback {
                    override fun invoke(update: DownloadUpdate?) {
                        if (update != null) service.send(replyTo, MSG_DOWNLOAD_UPDATE, service.updateBundle(update, null))
                    }
                })
                MSG_FILE_INFO -> {
                    val url = data.getString(KEY_URL) ?: ""
                    val key = data.getString(KEY_FILE_INFO_KEY) ?: url
                    manager.getFileInfo(key, url, object : FileInfoCallback {
                        override fun invoke(info: FileInfo?, error: Throwable?) {
                            if (error != null) Timber.d(error)
                            val reply = Bundle()
                            reply.putSerializable(KEY_FILE_INFO, info)
                            service.send(replyTo, MSG_FILE_INFO, reply)
                        }
                    })
                }
                // arg1 is the download id, and KEY_FILE_PATH is the new path (empty when absent).
                // The answer lists the old update and then the renamed one.
                MSG_RENAME -> manager.renameFile(msg.arg1, data.getString(KEY_FILE_PATH) ?: "", object : RenameCallback {
                    override fun invoke(old: DownloadUpdate, renamed: DownloadUpdate?) {
                        val reply = Bundle()
                        reply.putParcelableArrayList(KEY_LIST, arrayListOf(old, renamed))
                        service.send(replyTo, MSG_RENAME, reply)
                    }
                })
                MSG_SUMMARY -> {
                    val reply = Bundle()
                    // summarize returns directly, so this reply is sent before handleMessage
                    // returns.
                    reply.putSerializable(KEY_SUMMARY, manager.summarize(null))
                    service.send(replyTo, MSG_SUMMARY, reply)
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Built with the service object but set up only in onCreate; handleMessage reads it on every
     * message.
     */
    val manager = TotalDownloadManager()
    /** The registered clients' reply messengers. */
    internal val clients = ArrayList<Messenger>()
    /**
     * Built on the first onBind; every later bind returns the same binder, so all clients share
     * one handler.
     */
    private val messenger by lazy { Messenger(ServiceBinder(this)) }
    /**
     * Tells whether showForeground has run since the last stopService, and so whether the service
     * must be started again.
     */
    private var foreground = false

    /** Passes every status change to the clients. */
    private val serviceListener = object : ServiceListener {
        override fun onStatusChanged(download: DownloadUpdate, extras: Serializable?) {
            val bundle = updateBundle(download, extras)
            // Loops over a snapshot of the clients because send may remove a dead client during
            // the loop. Each message gets its own copy of the Bundle.
            for (client in ArrayList(clients)) send(client, MSG_DOWNLOAD_UPDATE, Bundle(bundle))
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The manager is set up before the listener is added, so status changes made before
        // addListener are not forwarded to clients.
        manager.onCreate(this)
        manager.addListener(serviceListener)
    }

    override fun onBind(intent: Intent): IBinder = messenger.binder

    /** Runs the notification buttons' actions; a retry also clears that download's notification. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other started intent does nothing here, including the action-less start from
        // showForeground.
        when (intent?.action) {
            ACTION_PAUSE_ALL -> manager.pauseAll()
            ACTION_RESUME_ALL -> manager.resumeAll()
            ACTION_RETRY -> {
                val downloadId = intent.getIntExtra("download_id", 0)
                manager.retry(downloadId)
                // When notification_id is missing, the download id is cancelled as the
                // notification id.
                NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notification_id", downloadId))
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new intents are pending.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Clients are told while the list is still intact; the snapshot guards against send
        // dropping a dead client during the loop.
        for (client in ArrayList(clients)) send(client, MSG_SERVICE_STOPPED, null)
        clients.clear()
        // The listener is detached before release, so no update is forwarded while the manager
        // winds down.
        manager.removeListener(serviceListener)
        manager.release()
        instance = null
        super.onDestroy()
    }

    /**
     * Runs the service in the foreground with the given notification. The service is started as
     * well, so downloads go on after the last client unbinds.
     */
    fun showForeground(notificationId: Int, notification: Notification) {
        // Started only at the start of a foreground spell. A refused start, such as a background
        // start on newer Android versions, is only logged.
        if (!foreground) {
            try {
                startService(Intent(this, DownloadService::class.java))
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the foreground type is passed explicitly, declaring the service as
            // data sync.
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(notificationId, notification)
        }
        foreground = true
    }

    /** Stops the started service; it lives on while clients are bound. */
    fun stopService() {
        // Clearing the flag makes the next showForeground start the service again.
        foreground = false
        stopSelf()
    }

    /**
     * Packs one update under KEY_ITEM and its optional extras, which may be null, under
     * KEY_EXTRAS.
     */
    internal fun updateBundle(download: DownloadUpdate, extras: Serializable?): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(KEY_ITEM, download)
        bundle.putSerializable(KEY_EXTRAS, extras)
        return bundle
    }

    /** Sends a message to one client; a client that is gone is dropped. */
    internal fun send(client: Messenger?, what: Int, data: Bundle?) {
        // A message sent without replyTo gets no answer.
        if (client == null) return
        try {
            // Message.obtain takes a message from the pool instead of allocating one.
            val message = Message.obtain(null, what)
            if (data != null) message.data = data
            client.send(message)
        } catch (e: RemoteException) {
            // Removing a client that was never registered changes nothing.
            clients.remove(client)
            Timber.d(e)
        }
    }
}
