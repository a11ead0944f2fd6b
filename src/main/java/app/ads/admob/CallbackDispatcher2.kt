/*
 * Routes calls from several callback interfaces to one stored object, `target`, which each method
 * casts to the type it needs. An error is forwarded to a dispatcher, a preview image is bound,
 * active downloads are scheduled, and a scheduled future is cancelled. Only `invoke` reads `kind`.
 * A method that is called when `target` holds a different type fails with ClassCastException.
 */
package app.ads.admob

import android.view.View
import android.widget.ImageView
import events.EventListener
import listeners.Consumer
import listeners.EventListeners
import app.player.MediaItem
import app.player.PlayerViewHolder
import preview.MediaPreview
import scheduling.DownloadQueue
import sync.Guard
import com.applovin.exoplayer2.l.p
import com.code.app.view.download.DownloadListFragment
import com.google.android.exoplayer2.e1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import instadownload.advanceddownloader.com.R
import java.util.concurrent.ScheduledFuture

// One object serving several callback interfaces; [kind] selects the branch taken in invoke().
internal class CallbackDispatcher2(val target:Any?, val kind:Int): p.a_2<Any?>, Guard.CriticalSection<Any?>, EventListeners.Event<Any?>, Consumer<Any?>, MediaPreview.ImageBinder, OnCompleteListener<Void> {
    /**
     * Here `target` is the Exception, and `p0` is the dispatcher that receives it through onError.
     */
    override fun accept(p0:Any?) { val error = target as Exception; (p0 as EventListener.Dispatcher).onError(error) }
    /**
     * The image is loaded from the media item's url only when the fragment's `k()` returns
     * non-null; otherwise the view is left unchanged.
     */
    override fun showPreviewImage(p0:ImageView, p1:Any?) { with(target as DownloadListFragment){val media = p1 as MediaItem; if (k() != null) PlayerViewHolder.ImageLoader.loadImage(
        p0, media.url) } }
    /**
     * Every active item is scheduled with argument 1, and null is returned.
     */
    override fun dispatchAll(): Any? = with(target as DownloadQueue){queue.activeItems().forEach{scheduler.schedule(it, 1)}; null}
    /**
     * For kind 1, `target` and `p0` go to a static helper. For kind 6, `target` is treated as a
     * list and passed to `p0`.
     */
    override fun invoke(p0:Any?) { when(kind){1->com.applovin.exoplayer2.a.a_2.h(target as com.applovin.exoplayer2.a.b_2.a_2, p0 as com.applovin.exoplayer2.a.b_2);6->{val list = target as List<Nothing>; (p0 as e1_2.c_2).o(list)};else->{androidx.recyclerview.widget.b_2.i(target); p0 as e1_2.c_2; throw NullPointerException()}} }
    /**
     * Cancels the future without interrupting it once it runs, whatever the task's result.
     */
    override fun onComplete(p0: Task<Void>) { (target as ScheduledFuture<*>).cancel(false) }

}
