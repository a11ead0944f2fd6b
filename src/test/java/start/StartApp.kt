package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import instadownload.advanceddownloader.com.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sites.SiteServer
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start"): Robolectric plays the host. It creates the Application that the
 * manifest names, sets up the providers the manifest declares, starts MainActivity (with a shared link when
 * `-Dstart.link=URL` is given; the sites' stand-in server answers the app's site requests) and prints the texts the screen shows and the path of a PNG of the window.
 * Everything else is the app's own code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.prepare(app)
        StartUp.awaitConfigFetch()
        val link = System.getProperty("start.link").orEmpty()
        val intent = if (link.isEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        }
        intent.setClassName(app, MAIN_ACTIVITY)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(MAIN_ACTIVITY) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The app's background work (a shared link being resolved) settles.
        StartUp.settle(quietMs = 3_000)
        // START_TAP=TEXT (start.tap): the user taps what shows TEXT in the dialog over the screen (the
        // input dialog's Download, say), and the app's work (those downloads) settles.
        System.getProperty("start.tap").orEmpty().takeIf { it.isNotEmpty() }?.let { text ->
            StartUp.showingDialogs(text).lastOrNull()?.let { StartUp.tap(it.window?.decorView, text) }
            StartUp.settle(quietMs = 3_000, timeoutMs = 30_000)
        }
        // START_TAB=1 (start.tab): the user switches to that tab, whose page settles for a moment.
        System.getProperty("start.tab").orEmpty().toIntOrNull()?.let { tab ->
            activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)?.select()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }

        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        val dialogs = StartUp.showingDialogs()
        val out = File("target/start").apply { mkdirs() }
        out.listFiles { f -> f.name.startsWith("dialog-") }?.forEach { it.delete() }
        val png = File(out, "screen.png")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val report = buildString {
            append("Screen of ").append(activity.javaClass.name).append('\n')
            texts.forEach { append("  ").append(it).append('\n') }
            // Each dialog the app shows over the screen is a window of its own: its texts and a PNG of it.
            dialogs.forEachIndexed { index, dialog ->
                val decor = dialog.window?.decorView ?: return@forEachIndexed
                append("Dialog over it:\n")
                val dialogTexts = ArrayList<String>()
                collectTexts(decor, dialogTexts)
                dialogTexts.forEach { append("  ").append(it).append('\n') }
                val dialogPng = File(out, "dialog-${index + 1}.png")
                val image = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(image))
                dialogPng.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                append("  PNG: ").append(dialogPng.absolutePath).append('\n')
            }
            append("PNG: ").append(png.absolutePath).append('\n')
        }
        File(out, "screen.txt").writeText(report)
        print(report)
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private companion object {
        const val MAIN_ACTIVITY = "com.code.app.view.main.MainActivity"

        /** The stand-in server for the sites (stubs/server), set up before the app reads its settings. */
        lateinit var sites: SiteServer

        @JvmStatic
        @BeforeClass
        fun startSites() {
            sites = SiteServer.fromTestData().pointAppAt()
        }

        @JvmStatic
        @AfterClass
        fun stopSites() = sites.close()
    }
}
