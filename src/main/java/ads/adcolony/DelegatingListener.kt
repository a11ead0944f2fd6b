package ads.adcolony

import timber.log.Timber
import io.reactivex.rxjava3.functions.Action

import app.ads.AdManager
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.code.app.downloader.model.DownloadStatus
import com.code.app.sheetview.SheetView
import com.code.app.view.download.DownloadItem
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.FilterRadioChangeListener
import com.code.app.view.download.MoreTabToolbarSetup
import com.code.app.view.download.ReloadDownloadsClick
import com.code.app.view.download.ReloadOnClickLambda
import com.code.app.view.download.SortField
import com.code.app.view.download.SortDirection
import com.code.app.view.download.SortOrderLambda
import com.code.app.view.main.reward.RewardAdManager
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.ContentSelector
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import command.PauseCommand
import command.ResumeCommand
import command.RetryCommand
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref
import app.list.FragmentNavigator
import app.network.SelectorRestorer

/**
 * Shared implementation of several callback interfaces; each callback casts [target]
 * to the object it works on.
 */
class DelegatingListener(
    val target: Any?
) :
    Toolbar.OnMenuItemClickListener,
    Action,
    Continuation<Any?, Any?> {
    // R8 also merged lambdas of libraries into this class (Google-IAP's purchase listener, Fetch,
    // ExoPlayer); the libraries keep their own and nothing in the app builds this class for them,
    // so their interfaces are gone from the list and their bodies are kept below as comments.

    // Kept as R8 merged it; not part of the app: Google-IAP's purchases-updated listener (library lambda).
    /*
    /**
     * Branches on billingResult.a. -1 calls connector.b(). 0 hands the list to connector.d, and
     * does nothing when the list is null. 7 reports to connector.d's listener, if one is set. Any
     * other code is only logged with its debug message.
     */
    fun a(billingResult: s3.e_2, list: ArrayList<*>?) {
        val connector = target as g_2
        val responseCode = billingResult.a
        // The -1 check runs first so that connector.b() never falls into the logging branch.
        if (responseCode != -1) {
            if (responseCode != 0) {
                if (responseCode != 7) {
                    Timber.d("Purchase update : " + billingResult.b)
                } else {
                    // With no listener registered, code 7 is silently ignored.
                    val listener = connector.d
                    if (listener != null) {
                        val debugMessage = billingResult.b
                        // The error object pairs the debug message with the original response
                        // code, so the receiver can tell codes apart.
                        listener.d(
                            connector,
                            com.alphelios.iap.a_2(debugMessage, billingResult.a)
                        )
                    }
                }
            } else if (list != null) {
                connector.d(list)
            }
        } else {
            connector.b()
        }
    }
    */

    // Kept as R8 merged it; not part of the app: the parallel-download re-check of the download manager's Fetch;
    // nothing in the app builds this listener for the manager (the engine recreates Fetch through
    // ActionTask kind 2).
    /*
    /**
     * Works out the download mode the current downloader would pick. If that disagrees with the
     * parallel-download setting, it asks manager.fetch to act through the two manager-bound
     * callbacks.
     */
    override fun c(o: Any?) {
        val manager = target as DownloadManager2
        val list = o as List<*>
        // A null result means there is nothing to check, and no fetch call is made.
        val download = kotlin.collections.k_2.l0(list) as we.a_2?
        if (download != null) {
            val fetch = manager.fetch
            // Starts as SEQUENTIAL and stays so when fetch, its configuration or its downloader is
            // missing, or when the downloader returns null.
            var type = bf.d_2.a_2.SEQUENTIAL
            val parallel = bf.d_2.a_2.PARALLEL
            if (fetch != null) {
                val configuration = fetch.c
                if (configuration != null) {
                    val downloader = configuration.f
                    if (downloader != null) {
                        // Ask the downloader which mode it would use for this download
                        val request = af.c_2.d(download, "GET")
                        // PARALLEL is listed first; LinkedHashSet keeps insertion order, so the
                        // downloader sees PARALLEL before SEQUENTIAL.
                        val types = arrayOf(parallel, type)
                        val supportedTypes = LinkedHashSet<bf.d_2.a_2>(b0.b_2.E(2))
                        for (i in 0 until 2) {
                            supportedTypes.add(types[i])
                        }
                        val requestedType = downloader.e0(request, supportedTypes)
                        if (requestedType != null) {
                            type = requestedType
                        }
                    }
                }
            }
            // Example: setting on and type SEQUENTIAL, or setting off and type PARALLEL, both
            // trigger the fetch call. Matching pairs do nothing.
            if (manager.downloadSettings.isParallelDownload() && type != parallel ||
                !manager.downloadSettings.isParallelDownload() && type == parallel
            ) {
                // manager.fetch is read again here rather than reusing the earlier reference.
                val currentFetch = manager.fetch
                if (currentFetch != null) {
                    currentFetch.c(androidx.room.f0_2(manager, 2), CallbackDispatcher(manager, 2))
                }
            }
        }
    }
    */

    // Kept as R8 merged it; not part of the app: ExoPlayer ListenerSet event (library lambda).
    /*
    override fun invoke(o: Any?) {
        androidx.recyclerview.widget.b_2.i(target)
        o as e1_2.c_2
        l7.a_2.b
        throw NullPointerException()
    }
    */

    /**
     * Always returns false, whichever item was handled; unknown ids fall through to the empty else
     * branch.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val fragment = target as DownloadListFragment
        val itemId = item.itemId
        // The same icon is used for both the delete-all and the remove-all confirmation rows.
        val icon: Int? = R.drawable.ic_delete_sweep_black_24dp

        when (itemId) {
            R.id.action_batch_select -> {
                fragment.startSelectionMode()
            }

            R.id.action_debug_view -> {
                (fragment.adManager.get() as AdManager).onAttach(fragment.requireContext())
            }

            R.id.action_delete_all -> {
                val activity = fragment.activity
                if (activity != null) {
                    val view = SheetView.create(activity)
                    SheetView.setHeader(view, R.string.message_confirm_delete_all_downloads, false)
                    SheetView.addTitle(
                        view,
                        R.string.btn_delete_all,
                        icon,
                        false,
                        null,
                        ReloadDownloadsClick(fragment)
                    )
                    // The same string check appears in four branches. Here and in remove-all it
                    // picks an alert dialog with a close button over the bottom sheet.
                    if ("instagram".contains("_kc", false)) {
                        val string = activity.getString(R.string.btn_close)
                        SheetView.showAlertDialog(view, Pair(string, null))
                    } else {
                        // The trailing space is only added when the bottom sheet is shown
                        // directly.
                        view.addSpace(16.0f)
                        view.show(null)
                    }
                }
            }

            R.id.action_filter -> {
                val view = SheetView.create(fragment.requireActivity())
                SheetView.setHeader(view, R.string.title_filter_downloads, true)
                // Status and file type use separate radio groups, so one choice in each can be
                // selected at once.
                SheetView.addDivider(view, R.string.title_filter_download_status, null)
                // Each option is pre-checked by comparing with the view model's current filter;
                // UNKNOWN stands for no status filter.
                SheetView.addRadioButton(
                    view,
                    R.string.title_show_all,
                    fragment.viewModel.filterByStatus == DownloadStatus.UNKNOWN,
                    "group_filter_status",
                    0.5f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_downloading_only,
                    fragment.viewModel.filterByStatus == DownloadStatus.DOWNLOADING,
                    "group_filter_status",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_completed_only,
                    fragment.viewModel.filterByStatus == DownloadStatus.COMPLETED,
                    "group_filter_status",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_paused_only,
                    fragment.viewModel.filterByStatus == DownloadStatus.PAUSED,
                    "group_filter_status",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_queueing_only,
                    fragment.viewModel.filterByStatus == DownloadStatus.QUEUED,
                    "group_filter_status",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_fail_only,
                    fragment.viewModel.filterByStatus == DownloadStatus.ERROR,
                    "group_filter_status",
                    0.0f,
                    1
                )
                SheetView.addDivider(view, R.string.title_filter_file_type, null)
                // File type -1 means no file-type filter; 0 to 4 select gif, image, video, audio
                // and file.
                SheetView.addRadioButton(
                    view,
                    R.string.title_show_all,
                    fragment.viewModel.filterByFileType == -1,
                    "group_filter_file_type",
                    0.5f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_file_type_gif,
                    fragment.viewModel.filterByFileType == 0,
                    "group_filter_file_type",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_file_type_image,
                    fragment.viewModel.filterByFileType == 1,
                    "group_filter_file_type",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_file_type_video,
                    fragment.viewModel.filterByFileType == 2,
                    "group_filter_file_type",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_file_type_audio,
                    fragment.viewModel.filterByFileType == 3,
                    "group_filter_file_type",
                    0.0f,
                    1
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_file_type_file,
                    fragment.viewModel.filterByFileType == 4,
                    "group_filter_file_type",
                    0.0f,
                    1
                )
                // One listener serves both radio groups of the sheet.
                view.radioSelectListener = FilterRadioChangeListener(fragment)
                view.addSpace(16.0f)
                view.show(null)
            }

            R.id.action_new_download -> {
                fragment.showUrlPrefillDialog(null)
            }

            R.id.action_open_target_app -> {
                val selector = SelectorRestorer.findContentSelector(
                    fragment.requireContext(),
                    AppConfigRepository.currentConfig,
                    "instagram.com"
                )
                // When no selector is found for the host, an empty ContentSelector is passed
                // instead of null.
                fragment.openTargetApp(selector ?: ContentSelector())
            }

            R.id.action_pause_all -> {
                val adapter = fragment.adapter
                if (adapter != null) {
                    // Ids of every non-null adapter item are gathered in adapter order. With an
                    // empty adapter, an empty list is still sent as a PauseCommand.
                    val list = ArrayList<Int>()
                    val itemCount = adapter.itemCount
                    for (i in 0 until itemCount) {
                        // A null item is skipped, not sent.
                        val downloadItem = adapter.getItem(i) as DownloadItem?
                        if (downloadItem != null) {
                            list.add(downloadItem.update.downloadId)
                        }
                    }
                    fragment.viewModel.downloader.execute(PauseCommand(list))
                }
            }

            R.id.action_remove_all -> {
                val activity = fragment.activity
                if (activity != null) {
                    val view = SheetView.create(activity)
                    SheetView.setHeader(view, R.string.message_confirm_remove_all_downloads, false)
                    SheetView.addTitle(
                        view,
                        R.string.btn_remove_all,
                        icon,
                        false,
                        null,
                        ReloadOnClickLambda(fragment)
                    )
                    if ("instagram".contains("_kc", false)) {
                        val string = activity.getString(R.string.btn_close)
                        SheetView.showAlertDialog(view, Pair(string, null))
                    } else {
                        view.addSpace(16.0f)
                        view.show(null)
                    }
                }
            }

            R.id.action_resume_all -> {
                val adapter = fragment.adapter
                if (adapter != null) {
                    val list = ArrayList<Int>()
                    val itemCount = adapter.itemCount
                    for (i in 0 until itemCount) {
                        val downloadItem = adapter.getItem(i) as DownloadItem?
                        if (downloadItem != null) {
                            list.add(downloadItem.update.downloadId)
                        }
                    }
                    fragment.viewModel.downloader.execute(ResumeCommand(list))
                    // The "start downloading" message only appears when the shared string check is
                    // false; retry-all behaves the same way.
                    if (!"instagram".contains("_kc", false)) {
                        fragment.viewModel.message
                            .setValue(fragment.getString(R.string.message_start_downloading))
                    }
                }
            }

            R.id.action_retry_all -> {
                val adapter = fragment.adapter
                if (adapter != null) {
                    val list = ArrayList<Int>()
                    val itemCount = adapter.itemCount
                    for (i in 0 until itemCount) {
                        val downloadItem = adapter.getItem(i) as DownloadItem?
                        if (downloadItem != null) {
                            list.add(downloadItem.update.downloadId)
                        }
                    }
                    fragment.viewModel.downloader.execute(RetryCommand(list))
                    if (!"instagram".contains("_kc", false)) {
                        fragment.viewModel.message
                            .setValue(fragment.getString(R.string.message_start_downloading))
                    }
                }
            }

            R.id.action_reward_profile -> {
                val activity = fragment.activity
                if (activity != null) {
                    (fragment.rewardManager.get() as RewardAdManager).show(activity)
                }
            }

            R.id.action_settings -> {
                val activity = fragment.activity
                if (activity != null) {
                    // Under the string check, settings open as a MoreTabFragment inside the
                    // current activity; otherwise SettingsActivity is started.
                    if ("instagram".contains("_kc", false)) {
                        val navigator: FragmentNavigator = fragment.navigator.get()
                        val fragmentManager = activity.supportFragmentManager
                        val name = MoreTabFragment::class.java.name
                        val factoryManager = activity.supportFragmentManager
                        val bundle = Bundle()
                        // Created through the activity's fragment factory with the class name,
                        // then given an empty argument bundle.
                        val moreFragment = factoryManager.fragmentFactory.instantiate(
                            Fragment::class.java.classLoader!!,
                            name
                        )
                        moreFragment.arguments = bundle
                        navigator.addFragment(
                            fragmentManager,
                            moreFragment,
                            null,
                            callback = MoreTabToolbarSetup
                        )
                    } else {
                        activity.startActivity(Intent(activity, SettingsActivity::class.java))
                    }
                }
            }

            R.id.action_sort -> {
                val view = SheetView.create(fragment.requireActivity())
                SheetView.setHeader(view, R.string.title_sort_downloads, true)
                SheetView.addDivider(view, R.string.title_sort_by, null)
                // "sort_by" and "sort_order" are separate groups: one field and one direction are
                // chosen independently.
                SheetView.addRadioButton(
                    view,
                    R.string.title_sort_by_name,
                    fragment.viewModel.sortBy == SortField.NAME,
                    "sort_by",
                    0.0f,
                    0
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_sort_by_added,
                    fragment.viewModel.sortBy == SortField.MODIFIED,
                    "sort_by",
                    0.0f,
                    0
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_sort_file_size,
                    fragment.viewModel.sortBy == SortField.SIZE,
                    "sort_by",
                    0.0f,
                    0
                )
                SheetView.addDivider(view, R.string.title_order_by, null)
                SheetView.addRadioButton(
                    view,
                    R.string.title_order_desc,
                    fragment.viewModel.orderBy == SortDirection.DESC,
                    "sort_order",
                    0.0f,
                    0
                )
                SheetView.addRadioButton(
                    view,
                    R.string.title_order_asc,
                    fragment.viewModel.orderBy == SortDirection.ASC,
                    "sort_order",
                    0.0f,
                    0
                )
                view.radioSelectListener = SortOrderLambda(fragment)
                view.addSpace(16.0f)
                view.show(null)
            }

            R.id.action_usage -> {
                fragment.showUsageDialog()
            }

            else -> {
            }
        }
        return false
    }

    /**
     * Forwards task's outcome into source. A success sets its result. A failure with an exception
     * sets that exception. A task that is neither successful nor carries an exception leaves
     * source unset.
     */
    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val source = target as TaskCompletionSource<Any?>

        if (task.isSuccessful) {
            // trySet is used, so a source that is already completed is left as is.
            source.trySetResult(task.result)
        } else if (task.exception != null) {
            source.trySetException(task.exception!!)
        }
        // The continuation's own result is always null; callers read source instead.
        return null
    }

    override fun run() {
        // The scrapper is held in an ObjectRef, so this cancel sees whatever element was stored
        // last.
        val scrapper = target as Ref.ObjectRef<*>
        Timber.d("PinterestService doOnCancel")
        val element = scrapper.element as WebViewScrapper?
        if (element != null) {
            element.cancel()
        }
    }
}
