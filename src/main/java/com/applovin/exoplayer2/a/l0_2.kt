package com.applovin.exoplayer2.a

import android.view.View

import com.code.app.downloader.manager.TotalDownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.main.listinput.ListInputAdapter
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.Func
import recycler.BaseRecyclerAdapter
import timber.log.Timber

import instadownload.advanceddownloader.com.R

/**
 * Shared callback object; [type] selects which captured action runs.
 *
 * Its app callbacks are the saved-list row action (the hostname list's delete button) and Fetch's
 * error callback of a download. R8 merged ExoPlayer analytics events into the same class: ExoPlayer
 * runs its own in this build, so that interface is not listed and its method is kept below as a
 * comment.
 */
class l0_2(
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Func<Error>,
    BaseRecyclerAdapter.OnItemClickListener {

    override fun onItemClick(baseQuickAdapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
        val downloadCancelledCallback = first as (List<*>) -> Unit
        val downloadAdapter = second as ListInputAdapter
        // Only the action button removes a row; clicks on other child views do nothing.
        if (view.id == R.id.ibAction) {
            val downloadData = baseQuickAdapter.data
            downloadData.removeAt(position)
            // The adapter position equals the data index here, since the header offset added is
            // zero.
            val headerLayoutCount = position + 0
            baseQuickAdapter.notifyItemRemoved(headerLayoutCount)
            // The whole list is redrawn once it is empty.
            if (downloadData.size == 0) baseQuickAdapter.notifyDataSetChanged()
            // Rebinds the rows from the removed index to the end so their shown positions stay
            // current. For example, removing index 2 from a list that is now 5 long rebinds 3
            // rows.
            baseQuickAdapter.notifyItemRangeChanged(
                headerLayoutCount,
                downloadData.size - headerLayoutCount
            )
            // The callback receives the second adapter's data, not the list just edited.
            downloadCancelledCallback(downloadAdapter.data)
        }
    }

    /**
     * Stores the error on the update, marks the update ERROR in the manager, then logs the same
     * error value.
     */
    override fun call(result: Error) {
        val downloadUpdate = first as DownloadUpdate
        val downloader = second as TotalDownloadManager
        val error = result
        downloadUpdate.error = error.throwable
        downloader.dispatchStatus(
            DownloadStatus.ERROR,
            downloadUpdate
        )
        Timber.e(error.throwable)
    }

    /* ExoPlayer's analytics and player events, as R8 merged them:

    override fun invoke(o: Any?) {
        when (type) {
            0 -> a_2.V(first as b_2.a_2, second as ac_2, o as b_2)

            1 -> a_2.h0(first as b_2.a_2, second as com.applovin.exoplayer2.h.m_2, o as b_2)

            4 -> (o as PlayerEventListener).onAudioEvent()

            // Seek start and seek finish are reported back to back, in that order.
            5 -> {
                val listener = o as PlayerEventListener
                listener.onSeekStarted()
                listener.onSeekFinished()
            }

            6 -> (o as PlayerEventListener).onVideoEvent()

            7 -> (o as PlayerEventListener).onRendererEvent()

            else -> {
                // Same as the last branch of n_2, but with 0 passed to both calls.
                val fromPosition = first as e1_2.d_2
                val toPosition = second as e1_2.d_2
                val playerListener = o as e1_2.c_2
                playerListener.D(0)
                playerListener.X(0, fromPosition, toPosition)
            }
        }
    }
    */
}
