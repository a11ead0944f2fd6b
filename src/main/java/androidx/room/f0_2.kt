package androidx.room

import timber.log.Timber

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu

import com.code.app.downloader.manager.FetchDownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.utils.FileUtils
import com.code.app.view.download.AlertDialogConfigurator
import com.code.app.view.download.DownloadActionClick
import com.code.app.view.download.DownloadDisplay
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadMenuClickListener
import com.code.app.view.download.RedownloadClick
import com.code.app.view.download.RemoveDownloadClick
import com.code.data.utils.ConfigUtils
import com.google.android.exoplayer2.c1_2
import com.google.android.exoplayer2.e1_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import command.PauseDownload
import command.ResumeDownload
import command.RetryDownload
import instadownload.advanceddownloader.com.R
import selector.ContentSelectorFinder

import java.io.File
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch

// One instance serves one of several callbacks; `kind` picks the branch where a method is shared.
class f0_2(
    val target: Any, val kind: Int,
) : o.a_2, com.applovin.exoplayer2.h.s_2.a_2, bf.n_2, t4.b_2.e_2, t4.b_2.b_3, jf.d_2, d7.b_2.a_2, f9.o_2.a_2, Continuation<Any?, Any?>, OnCompleteListener<Any?>, SuccessContinuation<Any?, Any?> {

  /**
   * Handles clicks on an item's child views, only while no action mode is active. Input focus is
   * restored afterwards, even for an unmatched view id.
   */
  override fun a(adapter: t4.b_2, view: View, position: Int) {
    with (target as DownloadListFragment) {
      if (actionMode == null) {
        when (view.id) {
          R.id.ibDownload -> {
            val viewItem = listAdapter?.e(position) as DownloadDisplay?
            if (viewItem != null) {
              // Failed downloads are retried, waiting ones resumed and running ones paused. A
              // completed one only gets a confirmation sheet, and other statuses are ignored.
              when(viewItem.download.status) {
                DownloadStatus.CANCELLED,
                DownloadStatus.ERROR -> {
                  getViewModel().downloader.execute(RetryDownload(viewItem.download.id))
                  // This check also picks the dialog style on delete and the popup style on info.
                  if (!kotlin.text.p.J("instagram", "_kc", false)) {
                    getViewModel().message.k(getString(R.string.message_start_downloading))
                  }
                }
                DownloadStatus.PAUSED,
                DownloadStatus.ADDED,
                DownloadStatus.PROCESSING,
                DownloadStatus.QUEUED -> {
                  getViewModel().downloader.execute(ResumeDownload(viewItem.download.id))
                }
                DownloadStatus.STARTED,
                DownloadStatus.CONNECTING,
                DownloadStatus.DOWNLOADING -> {
                  getViewModel().downloader.execute(PauseDownload(viewItem.download.id))
                }
                DownloadStatus.COMPLETED -> {
                  // The file-not-found wording needs a recorded path that no longer exists. A null
                  // or empty path gets the plain confirmation.
                  val messageRes =
                    if (!TextUtils.isEmpty(viewItem.download.filePath)) {
                      // The non-null assertion holds because TextUtils.isEmpty is true for null.
                      if (!File(viewItem.download.filePath!!).exists()) {
                        R.string.message_confirm_redownload_file_not_found
                      } else {
                        R.string.message_confirm_redownload
                      }
                    } else {
                      R.string.message_confirm_redownload
                    }
                  val builder = SheetView.create(requireActivity())
                  builder.updateMessageResource(messageRes)
                  builder.addButton(
                    R.string.btn_redownload_delete_old,
                    R.drawable.ic_download_black_20dp,
                    listener = RedownloadClick(this, viewItem),
                  )
                  builder.addSpace(16f)
                  builder.show(null)
                }
                else -> {}
              }
            }
          }

          R.id.ibRepost -> {
            // This branch reads the item from the adapter argument, not listAdapter.
            val viewItem = adapter.e(position) as DownloadDisplay

            shareDownload(viewItem)
          }

          R.id.ibDelete -> {
            val viewItem = listAdapter?.e(position) as DownloadDisplay?
            if (viewItem != null) {
              // Nothing is shown once the fragment has no activity.
              val context = activity
              if (context != null) {
                val builder = SheetView.create(context)
                builder.updateMessage(
                  getString(R.string.message_confirm_remove_download, viewItem.download.filePath),
                  false, null, null, null,
                )
                builder.addButton(
                  R.string.btn_remove,
                  R.drawable.ic_delete_black_24dp,
                  listener = RemoveDownloadClick(this, viewItem),
                )
                builder.addButton(
                  R.string.btn_remove_delete_file,
                  R.drawable.ic_delete_forever_black_24dp,
                  listener = DownloadActionClick(this, viewItem),
                )

                if (kotlin.text.p.J("instagram", "_kc", false)) {
                  builder.showAlertDialog(Pair(context.getString(R.string.btn_close), null))
                } else {
                  builder.addSpace(16f)
                  builder.show(null)
                }
              }
            }
          }

          R.id.tvDescription -> {
            val viewItem = listAdapter?.e(position) as DownloadDisplay?
            val download = viewItem?.download
            if (download != null) {
              val error = download.error
              if (error != null) {
                val message = error.message
                // The cause's message is consulted only when the error's own message is null. A
                // non-matching message skips the cause.
                val isFileTooLarge =
                  if (message != null) {
                    kotlin.text.p.J(message, "File too large", false)
                  } else {
                    val causeMessage = error.cause?.message
                    if (causeMessage != null) {
                      kotlin.text.p.J(causeMessage, "File too large", false)
                    } else {
                      false
                    }
                  }
                if (isFileTooLarge) {
                  activity?.let {
                    kotlinx.coroutines.d0_2.n(
                        it,
                        null,
                        AlertDialogConfigurator(
                          R.string.title_dialog_file_too_large,
                          R.string.message_file_too_large_resolver,
                        ),
                    )
                  }
                } else if (error is FileNotFoundException || error.cause is FileNotFoundException) {
                  activity?.let {
                    kotlinx.coroutines.d0_2.n(
                        it,
                        null,
                        AlertDialogConfigurator(
                          R.string.error_file_not_found_message,
                          R.string.message_resolve_url_expired,
                        ),
                    )
                  }
                }
              }
            }
          }

          R.id.ibInfo -> {
            val viewItem = listAdapter?.e(position) as DownloadDisplay?
            if (viewItem != null) {
              val completed = viewItem.download.status == DownloadStatus.COMPLETED
              val themedContext = l.c_2(context, R.style.AppTheme_PopupMenu)

              val popup =
                PopupMenu(
                    themedContext,
                    view,
                  )
                  .apply {
                    menuInflater.inflate(R.menu.menu_download_item, menu)
                  }

              val selector =
                ContentSelectorFinder.findSelector(
                    requireContext(),
                    ConfigUtils.appConfig,
                    viewItem.download.originalUrl ?: viewItem.download.url,
                  )
              // Repost, copy-caption and copy-meta stay visible only when a selector is found and
              // its repost intent is non-empty.
              val repostIntent = selector?.repostIntent
              val hasRepost = !repostIntent.isNullOrEmpty()
              popup.menu.findItem(R.id.action_repost)?.isVisible = hasRepost
              popup.menu.findItem(R.id.action_copy_caption)?.isVisible = hasRepost
              popup.menu.findItem(R.id.action_copy_meta)?.isVisible = hasRepost

              // A null path or unknown extension yields an empty type string rather than null.
              val mimeType =
                MimeTypeMap.getSingleton()
                  .getMimeTypeFromExtension(
                    FileUtils.getExtension(viewItem.download.filePath ?: "", false)
                      ?: ""
                  )
              if (!kotlin.text.p.J(mimeType ?: "", "image/", false)) {
                popup.menu.findItem(R.id.action_set_wallpaper)?.isVisible = false
              }

              // This runs after the earlier visibility rules, so unfinished downloads hide these
              // items whatever those rules set.
              if (!completed) {
                with(popup.menu) {
                  findItem(R.id.action_info)?.isVisible = false
                  findItem(R.id.action_open_with)?.isVisible = false
                  findItem(R.id.action_share)?.isVisible = false
                  findItem(R.id.action_rename)?.isVisible = false
                  findItem(R.id.action_repost)?.isVisible = false
                  findItem(R.id.action_set_wallpaper)?.isVisible = false
                  findItem(R.id.action_resync_gallery)?.isVisible = false
                }
              }

              popup.setOnMenuItemClickListener(
                DownloadMenuClickListener(
                  this,
                  position,
                  viewItem,
                )
              )

              if (kotlin.text.p.J("instagram", "_kc", false)) {
                popup.show()
              } else {
                // A popup helper is used directly so that menu icons are shown.
                val helper = MenuPopupHelper(themedContext, popup.menu as MenuBuilder, view)
                helper.setForceShowIcon(true)
                helper.show()
              }
            }
          }
        }
        getBinding().etInput.requestFocus()
      }
    }
  }

  override fun apply(p1: Any?): Any? {
    with (target as g0_2) {
      l()
    }
    return null
  }

  override fun b() {
    (target as u5.i_2).fetch()
  }

  override fun c(p1: Any?) {
    with (target as FetchDownloadManager) {
      Timber.w("Closing Fetch service")
      // The field is cleared so the object closed here is not reached again.
      fetch?.d()
      fetch = null

      // A Handler needs a looper. Threads without one fall back to the main looper, and the
      // follow-up runs 1000 ms later.
      val looper = Looper.myLooper() ?: Looper.getMainLooper()
      Handler(looper).postDelayed(s1.i_2(this, 2), 1000L)
    }
  }

  override fun createProgressiveMediaExtractor(): com.applovin.exoplayer2.h.s_2 {
    return com.applovin.exoplayer2.h.u_2.a_2.b(target as com.applovin.exoplayer2.e.l_2)
  }

  override fun d(): Any? {
    return (target as c7.d_2).C()
  }

  override fun e(p1: io.reactivex.rxjava3.internal.operators.flowable.c_2.a_2) {
    // e() is checked again after invoke, so a change during the call stops delivery of the value.
    val executor = target as () -> Any?
    if (!p1.e()) {
      try {
        val value = executor.invoke()
        if (!p1.e()) {
          p1.a(value)
          p1.b()
        }
      } catch (exception: Throwable) {
        // An exception arriving after e() turns true is dropped. If f itself throws, only the
        // original exception is logged.
        try {
          if (!p1.e()) {
            p1.f(exception)
          }
        } catch (ignore: Throwable) {
          Log.e("RxUtils", exception.message, exception)
        }
      }
    }
  }

  override fun invoke(p1: Any?) {
    // Kinds 8 to 10 each forward one value. Any other kind always ends in a NullPointerException.
    when(kind) {
      8 -> {
        val playbackInfo = target as c1_2
        (p1 as e1_2.c_2).w(playbackInfo.m)
      }
      9 -> {
        val mediaMetadata = target as com.google.android.exoplayer2.s0_2
        (p1 as e1_2.c_2).Z(mediaMetadata)
      }
      10 -> {
        val listener = target as com.google.android.exoplayer2.e0_2.b_2
        (p1 as e1_2.c_2).Z(listener.`this$0`.O)
      }
      else -> {
        androidx.recyclerview.widget.b_2.i(target)
        p1 as e1_2.c_2
        throw NullPointerException()
      }
    }
  }

  /**
   * The task outcome is not read, so failure and success both complete with a null result.
   */
  override fun onComplete(p0: Task<Any?>) {
    with (target as sd.h0_2.a_2) {
      b.trySetResult(null)
    }
  }

  override fun then(p0: Task<Any?>): Any? {
    // The latch is counted down whatever the task outcome, so a waiter is released even on
    // failure.
    with (target as CountDownLatch) {
      countDown()
    }
    return null
  }

  @Suppress("UNCHECKED_CAST")
  override fun then(p0: Any?): Task<Any?> {
    // Kind 14 delegates to the target. Every other kind adds the auth header and returns an
    // already-completed task.
    when(kind) {
      14 -> with (target as wd.d_2) {
        return a() as Task<Any?>
      }
      else -> with (target as HttpURLConnection) {
        with (p0 as nd.j_2) {
          // HttpURLConnection accepts request properties only before it connects, so this must run
          // first.
          setRequestProperty("X-Goog-Firebase-Installations-Auth", a())
          return Tasks.forResult(null)
        }
      }
    }
  }

}
