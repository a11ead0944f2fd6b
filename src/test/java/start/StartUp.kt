package start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Waiting, the host's way: the app's start-up work (InitializeCoroutine) and its config loads run
 * on background threads and hand their results to the main thread, which under Robolectric moves
 * only when the host runs it. These run the main looper, its clock moving on as the host waits,
 * while that work goes on.
 */
object StartUp {

    /** The main thread's clock moves on with the host's waiting, in steps of this. */
    private val STEP = java.time.Duration.ofMillis(20)

    /**
     * Waits until the app's start-up fetch of its remote config has ended (InitializeCoroutine's
     * fetchAndActivate), as a launcher tap a moment after the process started would find it.
     */
    fun awaitConfigFetch(timeoutMs: Long = 15_000): Boolean = runUntil(timeoutMs) {
        try {
            FirebaseRemoteConfig.getInstance().info.lastFetchStatus != FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET
        } catch (notYet: IllegalStateException) {
            false
        }
    }

    /**
     * Starts the app as the launcher does once its start-up fetch has ended: the host's part
     * (AppHost), then [activityClass] from the launcher, and lets the main thread settle.
     */
    fun <T : Activity> launch(app: Application, activityClass: Class<T>): T {
        AppHost.prepare(app)
        awaitConfigFetch()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, activityClass)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        settle()
        return activity
    }

    /** Runs the main looper until [condition] holds or [timeoutMs] has passed; returns whether it holds. */
    fun runUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP)
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until nothing new has reached it for [quietMs] (at most [timeoutMs]). */
    fun settle(quietMs: Long = 500, timeoutMs: Long = 10_000) {
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle
            looper.idleFor(STEP)
            if (busy) {
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return
            }
            Thread.sleep(20)
        }
    }

    /** The dialogs the app has shown that are still showing, oldest first. */
    fun showingDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The showing dialogs that show [text]. */
    fun showingDialogs(text: String): List<Dialog> = showingDialogs().filter { textsOf(it).contains(text) }

    /** The texts a view shows (visible TextViews, depth first). */
    fun textsOf(view: View?): List<String> {
        val texts = ArrayList<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        view?.let { collect(it) }
        return texts
    }

    /** The texts of a dialog's window. */
    fun textsOf(dialog: Dialog): List<String> = textsOf(dialog.window?.decorView)

    /** Whether a user sees [view]: it and each view that holds it have a size (a sheet collapsed to 0 px hides its buttons). */
    fun shown(view: View): Boolean = generateSequence(view) { it.parent as? View }.all { it.width > 0 && it.height > 0 }

    /** Taps the view showing [text] under [root] (the nearest one of it or its parents that takes clicks) when it is [shown]. */
    fun tap(root: View?, text: String): Boolean {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var target: View? = root?.let { find(it) }
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        return target?.takeIf { shown(it) }?.performClick() ?: false
    }
}
