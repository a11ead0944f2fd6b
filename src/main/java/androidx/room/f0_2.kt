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

import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.utils.FileUtils
import com.code.app.view.download.AlertDialogConfigurator
import com.code.app.view.download.DownloadActionClick
import com.code.app.view.download.CancelDownloadLambda
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadMenuItemClickListener
import com.code.app.view.download.RemoveDownloadClick
import com.code.data.utils.AppConfigRepository
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

import command.PauseDownload
import command.ResumeDownload
import command.RetryDownload
import instadownload.advanceddownloader.com.R
import app.network.SelectorRestorer
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import recycler.BaseRecyclerAdapter

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CountDownLatch

// One instance serves one of several callbacks; `kind` picks the branch where a method is shared.
class f0_2(
    val target: Any, val kind: Int,
) : BaseRecyclerAdapter.OnItemClickListener, FlowableOnSubscribe<Any>, Continuation<Any?, Any?> {
  // R8 also merged lambdas of libraries into this class (Room, ExoPlayer, AppLovin, Firebase
  // Installations, Fetch); those libraries keep their own, and nothing in the app builds this class
  // for them, so their interfaces are gone from the list and their bodies are kept below as
  // comments.

  /**
   * Handles clicks on an item's child views, only while no action mode is active. Input focus is
   * restored afterwards, even for an unmatched view id.
   */
  override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
    with (target as DownloadListFragment) {
      if (mActionMode == null) {
        when (view.id) {
          R.id.ibDownload -> {
            val viewItem = this.adapter?.getItem(position) as DownloadItem?
            if (viewItem != null) {
              // Failed downloads are retried, waiting ones resumed and running ones paused. A
              // completed one only gets a confirmation sheet, and other statuses are ignored.
              when(viewItem.update.status) {
                DownloadStatus.CANCELLED,
                DownloadStatus.ERROR -> {
                  viewModel.downloader.execute(RetryDownload(viewItem.update.downloadId))
                  // This check also picks the dialog style on delete and the popup style on info.
                  if (!("instagram").contains("_kc", false)) {
                    viewModel.message.setValue(getString(R.string.message_start_downloading))
                  }
                }
                DownloadStatus.PAUSED,
                DownloadStatus.ADDED,
                DownloadStatus.PROCESSING,
                DownloadStatus.QUEUED -> {
                  viewModel.downloader.execute(ResumeDownload(viewItem.update.downloadId))
                }
                DownloadStatus.STARTED,
                DownloadStatus.CONNECTING,
                DownloadStatus.DOWNLOADING -> {
                  viewModel.downloader.execute(PauseDownload(viewItem.update.downloadId))
                }
                DownloadStatus.COMPLETED -> {
                  // The file-not-found wording needs a recorded path that no longer exists. A null
                  // or empty path gets the plain confirmation.
                  val messageRes =
                    if (!TextUtils.isEmpty(viewItem.update.filePath)) {
                      // The non-null assertion holds because TextUtils.isEmpty is true for null.
                      if (!File(viewItem.update.filePath!!).exists()) {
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
                    listener = CancelDownloadLambda(this, viewItem),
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
            val viewItem = adapter.getItem(position) as DownloadItem

            shareDownload(viewItem)
          }

          R.id.ibDelete -> {
            val viewItem = this.adapter?.getItem(position) as DownloadItem?
            if (viewItem != null) {
              // Nothing is shown once the fragment has no activity.
              val context = activity
              if (context != null) {
                val builder = SheetView.create(context)
                builder.updateMessage(
                  getString(R.string.message_confirm_remove_download, viewItem.update.filePath),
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

                if (("instagram").contains("_kc", false)) {
                  builder.showAlertDialog(Pair(context.getString(R.string.btn_close), null))
                } else {
                  builder.addSpace(16f)
                  builder.show(null)
                }
              }
            }
          }

          R.id.tvDescription -> {
            val viewItem = this.adapter?.getItem(position) as DownloadItem?
            val download = viewItem?.update
            if (download != null) {
              val error = download.error
              if (error != null) {
                val message = error.message
                // The cause's message is consulted only when the error's own message is null. A
                // non-matching message skips the cause.
                val isFileTooLarge =
                  if (message != null) {
                    (message).contains("File too large", false)
                  } else {
                    val causeMessage = error.cause?.message
                    if (causeMessage != null) {
                      (causeMessage).contains("File too large", false)
                    } else {
                      false
                    }
                  }
                if (isFileTooLarge) {
                  activity?.let {
                    alert.showAlert(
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
                    alert.showAlert(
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
            val viewItem = this.adapter?.getItem(position) as DownloadItem?
            if (viewItem != null) {
              val completed = viewItem.update.status == DownloadStatus.COMPLETED
              val themedContext = androidx.appcompat.view.ContextThemeWrapper(context, R.style.AppTheme_PopupMenu)

              val popup =
                PopupMenu(
                    themedContext,
                    view,
                  )
                  .apply {
                    menuInflater.inflate(R.menu.menu_download_item, menu)
                  }

              val selector =
                SelectorRestorer.findContentSelector(
                    requireContext(),
                    AppConfigRepository.currentConfig,
                    viewItem.update.downloadOriginalUrl ?: viewItem.update.url,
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
                    FileUtils.getUrlExtension(viewItem.update.filePath ?: "", false)
                      ?: ""
                  )
              if (!(mimeType ?: "").contains("image/", false)) {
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
                DownloadMenuItemClickListener(
                  this,
                  position,
                  viewItem,
                )
              )

              if (("instagram").contains("_kc", false)) {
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
        binding.etInput.requestFocus()
      }
    }
  }

  // Kept as R8 merged it; not part of the app: Room's transaction begin (androidx.room library lambda).
  /*
  override fun apply(p1: Any?): Any? {
    with (target as g0_2) {
      l()
    }
    return null
  }
  */

  // Kept as R8 merged it; not part of the app: A library lambda (u5.i_2.fetch).
  /*
  override fun b() {
    (target as u5.i_2).fetch()
  }
  */

  // Kept as R8 merged it; not part of the app: Fetch close-and-recreate after the parallel-download setting changed; reached only from
  //   // DelegatingListener.c, which nothing in the app builds for the download manager (the engine
  //   // recreates Fetch through ActionTask kind 2).
  /*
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
  */

  // Kept as R8 merged it; not part of the app: AppLovin's repackaged ExoPlayer (library lambda).
  /*
  override fun createProgressiveMediaExtractor(): com.applovin.exoplayer2.h.s_2 {
    return com.applovin.exoplayer2.h.u_2.a_2.b(target as com.applovin.exoplayer2.e.l_2)
  }
  */

  // Kept as R8 merged it; not part of the app: A library lambda (c7.d_2).
  /*
  override fun d(): Any? {
    return (target as c7.d_2).C()
  }
  */

  override fun subscribe(p1: FlowableEmitter<Any>) {
    // isCancelled is checked again after invoke, so a change during the call stops delivery of the value.
    val executor = target as () -> Any?
    if (!p1.isCancelled) {
      try {
        val value = executor.invoke()
        if (!p1.isCancelled) {
          p1.onNext(value as Any)
          p1.onComplete()
        }
      } catch (exception: Throwable) {
        // An exception arriving after isCancelled turns true is dropped. If onError itself throws, only the
        // original exception is logged.
        try {
          if (!p1.isCancelled) {
            p1.onError(exception)
          }
        } catch (ignore: Throwable) {
          Log.e("RxUtils", exception.message, exception)
        }
      }
    }
  }

  // Kept as R8 merged it; not part of the app: ExoPlayer ListenerSet events (library lambdas).
  /*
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
  */

  // Kept as R8 merged it; not part of the app: Firebase internals (library lambda).
  /*
  /**
   * The task outcome is not read, so failure and success both complete with a null result.
   */
  override fun onComplete(p0: Task<Any?>) {
    with (target as sd.h0_2.a_2) {
      b.trySetResult(null)
    }
  }
  */

  override fun then(p0: Task<Any?>): Any? {
    // The latch is counted down whatever the task outcome, so a waiter is released even on
    // failure.
    with (target as CountDownLatch) {
      countDown()
    }
    return null
  }

  // Kept as R8 merged it; not part of the app: Firebase Installations / Remote Config internals (library lambdas).
  /*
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
  */

}
