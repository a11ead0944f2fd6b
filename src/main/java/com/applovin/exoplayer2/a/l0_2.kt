package com.applovin.exoplayer2.a

import android.view.View

import adapter.QuickAdapter
import analytics.PlayerEventListener
import callbacks.ResultCallback
import com.applovin.exoplayer2.ac_2
import com.code.app.downloader.manager.DownloadTaskManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.main.listinput.ListInputAdapter
import com.google.android.exoplayer2.e1_2
import errors.DownloadError
import listener.ListenerGroup
import timber.log.Timber

import instadownload.advanceddownloader.com.R

/**
 * Shared callback object; [type] selects which captured action runs.
 */
class l0_2(
    @JvmField val type: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : com.applovin.exoplayer2.l.p.a_2<Any?>,
    ResultCallback<Any?>,
    QuickAdapter.OnChildClickListener,
    ListenerGroup.Notification<Any?> {

    override fun onChildClick(baseQuickAdapter: QuickAdapter<*, *>, view: View, position: Int) {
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
            baseQuickAdapter.onDataSizeChanged(0)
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
    override fun onResult(adUnitId: Any?) {
        val downloadUpdate = first as DownloadUpdate
        val downloader = second as DownloadTaskManager
        val error = adUnitId as DownloadError
        downloadUpdate.setError(error.value)
        DownloadTaskManager.updateStatus(
            downloader,
            DownloadStatus.ERROR,
            downloadUpdate
        )
        Timber.e(error.value)
    }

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
}
