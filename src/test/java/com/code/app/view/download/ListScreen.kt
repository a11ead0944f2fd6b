package com.code.app.view.download

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.main.MainActivity
import com.sun.net.httpserver.HttpServer
import commands.AddDownload
import instadownload.advanceddownloader.com.R
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppHost
import start.StartUp

/**
 * The download list screen as the launcher starts it: the real MainApplication and MainActivity
 * (its first tab is the DownloadListFragment), with a media server on the loopback address that
 * the app's download engine fetches from. Files named "slow*" trickle in (so they can be paused),
 * "broken*" break off after a few bytes (the download fails), "missing*" are not found, the others
 * come at once.
 */
class ListScreen {

    val app: Application = RuntimeEnvironment.getApplication()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    lateinit var activity: MainActivity
    lateinit var fragment: DownloadListFragment

    /** Where the downloads are saved: the app's default download folder. */
    val folder: File get() = File(com.code.app.utils.FileUtils.getDownloadFolder(), "ListScreen").apply { mkdirs() }

    fun start(): ListScreen {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            try {
                when {
                    path.contains("slow") -> {
                        ex.sendResponseHeaders(200, 400_000L)
                        ex.responseBody.use { out -> repeat(400) { out.write(ByteArray(1000)); out.flush(); Thread.sleep(100) } }
                    }
                    path.contains("missing") -> { ex.sendResponseHeaders(404, -1); ex.close() }
                    path.contains("broken") -> {
                        ex.sendResponseHeaders(200, 50_000L)
                        ex.responseBody.write(ByteArray(100))
                        ex.responseBody.flush()
                        ex.close()
                    }
                    else -> {
                        val body = ByteArray(if (path.contains("big")) 6000 else 1000) { (it % 251).toByte() }
                        ex.sendResponseHeaders(200, body.size.toLong())
                        ex.responseBody.use { it.write(body) }
                    }
                }
            } catch (e: Exception) {
                // the client went away (paused or cancelled)
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        AppHost.prepare(app)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        idle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.downloadList) as DownloadListFragment
        waitFor { fragment.adapter != null && fragment.viewModel.loading.value == false }
        // The first list shown brings the one-time storage notice; the user closes it.
        settle()
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        idle()
        return this
    }

    fun stop() = server.stop(0)

    fun url(name: String) = "http://127.0.0.1:${server.address.port}/media/$name"

    /** Queues downloads through the list's own engine connection, as the input dialog does. */
    fun add(vararg names: Pair<String, String?>, caption: String? = null) {
        val list = ArrayList<DownloadData>()
        for ((name, originalUrl) in names) {
            list.add(DownloadData().apply {
                dataUid = name
                title = name
                downloadUrl = url(name)
                downloadOriginalUrl = originalUrl
                dataGroupTitle = caption
                downloadFile = File(folder, name).absolutePath
            })
        }
        fragment.viewModel.downloader.execute(AddDownload(list))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        idle()
        return done()
    }

    /** Lets the engine, the debounced reload and the list settle. */
    fun settle() {
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    val items: List<DownloadItem> get() = fragment.adapter!!.items

    /** "name:STATUS" of each row, in list order. */
    fun rows(): List<String> = items.map { "${File(it.update.downloadFile).name}:${it.update.status}" }

    fun status(name: String): DownloadStatus? = items.firstOrNull { File(it.update.downloadFile).name == name }?.update?.status

    /** The row view of the download named name, laid out in a phone-sized list. */
    fun row(name: String): View {
        val list = fragment.binding.listView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        val position = items.indexOfFirst { File(it.update.downloadFile).name == name }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun menu(id: Int) {
        fragment.binding.toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    /** The visible texts under view. */
    fun texts(view: View): List<String> = StartUp.textsOf(view)

    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Taps the button (or option) of the dialog shown last whose text is text, a second after it opened, when it is shown. */
    fun tapInDialog(text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = ShadowDialog.getLatestDialog()!!
        var view = find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text }
        while (view != null && view !is android.widget.CompoundButton && !view.hasOnClickListeners()) view = view.parent as? View
        check(StartUp.shown(view!!)) { "'$text' is not shown" }
        view.performClick()
        idle()
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        return ArrayList(views.get(instance) as List<View>)
    }

    /** The items of the popup menu shown last (the row's info button shows it with icons). */
    fun popupItems(): List<MenuItem> {
        for (root in windowRoots().reversed()) {
            val list = find(root) { it is ListView } as ListView? ?: continue
            return (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        }
        return emptyList()
    }

    /** Opens the row's popup menu and picks the item titled title. */
    fun popup(name: String, title: String) {
        row(name).findViewById<View>(R.id.ibInfo).performClick()
        idle()
        for (root in windowRoots().reversed()) {
            val list = find(root) { it is ListView } as ListView? ?: continue
            val index = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title.toString() == title }
            list.performItemClick(null, index, list.adapter.getItemId(index))
            idle()
            return
        }
        throw AssertionError("no popup menu is shown")
    }
}
