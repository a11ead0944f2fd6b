package app.tasks

import android.content.Context
import android.os.HandlerThread
import androidx.room.a0_2
import app.ads2.AppLovinRewardedAd
import app.function.NoArgFunction
import bannerpager.ViewPagerController
import java.util.Collections

/**
 * Kind 7 and any unlisted kind fall through to else, which casts target to NoArgFunction.
 *
 * R8 merged the app's runnables here together with runnables of libraries (profileinstaller,
 * AppLovin's player UI, a web view client, a player view, a popup's dropdown, InMobi). Those
 * libraries run their own runnables in this build, and no code here creates a CallbackTask of
 * their kinds: those kinds keep their place, say whose code they were, and keep R8's merged body
 * in a comment.
 */
class CallbackTask(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // androidx.profileinstaller's write of the app's profile.
            0 -> libraryOwned("androidx.profileinstaller")
            /*
            0 -> androidx.profileinstaller.c_2.b(
                target as Context,
                ProfileWriteExecutor(),
                androidx.profileinstaller.c_2.a,
                false
            )
            */
            1 -> {
                target as a0_2
                Collections.emptyList<Any>()
                throw NullPointerException()
            }
            2 -> {
                val target = target as AppLovinRewardedAd
                // Nothing is loaded when rewardedAd is null.
                target.rewardedAd?.loadAd()
            }
            3 -> libraryOwned("AppLovin's player UI")
            /*
            3 -> com.applovin.exoplayer2.ui.d_2.a(target as com.applovin.exoplayer2.ui.d_2)
            */
            4 -> {
                val viewPagerController = target as ViewPagerController
                val viewPager = viewPagerController.viewPager ?: return
                val currentPosition = viewPager.currentItem
                // count is the last valid page index; a missing adapter gives -1, which sends the
                // pager to page 0.
                val count = (viewPager.adapter?.count ?: 0) - 1
                // The pager advances one page and wraps after the last: with 4 pages, index 3
                // moves to 0.
                if (currentPosition < count) {
                    viewPager.currentItem = (viewPager.currentItem + 1)
                } else {
                    viewPager.currentItem = (0)
                }
            }
            5 -> libraryOwned("a web view client")
            /*
            5 -> {
                val target = target as WebViewClient2
                target.handleDelayedCallback()
            }
            */
            6 -> {
                val target = target as HandlerThread
                target.quit()
            }
            8 -> libraryOwned("a player view")
            9 -> libraryOwned("a popup's dropdown")
            10, 11 -> libraryOwned("InMobi")
            /*
            8 -> {
                val target = target as PlayerView
                target.setActive(true)
            }
            9 -> {
                val target = target as PopupPlayerController

                // The popup state is read once, so setPopupState and wasPopupShowing always agree.
                val popupShowing = target.dropdown.isPopupShowing
                target.setPopupState(popupShowing)
                target.wasPopupShowing = popupShowing
            }
            10 -> er.f(target as er)
            11 -> jj.a(target as jj)
            */
            else -> {
                val transitionEndCallback = target as NoArgFunction<Unit>
                transitionEndCallback.invoke()
            }
        }
    }

    private fun libraryOwned(library: String): Nothing =
        throw UnsupportedOperationException("kind $kind is $library's own runnable, which that library runs itself")
}
