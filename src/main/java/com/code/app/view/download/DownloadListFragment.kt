package com.code.app.view.download

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ui.DialogUtils
import android.text.InputType
import commands.RemoveDownloads
import commands.RenameDownload
import com.stfalcon.imageviewer.loader.ImageLoader
import app.player.PlayerViewHolder
import app.list.FragmentNavigator
import app.model.UsageItem
import app.model.UsageListAdapter
import app.player.LifecycleListenerList
import app.player.MediaItem
import app.tasks.ActionTask
import app.ui.SnackbarMessenger
import ui.ActivityUtils
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafStorage
import com.code.app.sheetview.ActionClickListener
import com.code.app.sheetview.SheetView
import com.code.app.utils.ContextUtils
import com.code.app.utils.FileUtils
import com.code.app.utils.GenericFileProvider
import com.code.app.view.base.BaseActivity
import com.code.app.view.base.BaseTabFragment
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.download.usage.UsageListViewModel
import com.code.app.view.main.report.ErrorReportCallback
import com.code.app.view.main.reward.RewardAdManager
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.ContentSelector
import com.pelteto.lib.BillingManager
import com.stfalcon.imageviewer.StfalconImageViewer
import dagger.Lazy
import extensions.showToast
import app.network.SelectorRestorer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import instadownload.advanceddownloader.com.R
import instadownload.advanceddownloader.com.databinding.FragmentDownloadListBinding
import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The downloads tab of MainActivity: the link bar, the download folder, the paged download list
 * with its toolbar menu (sort, filter, bulk actions), row actions, selection mode, the image
 * viewer and the input dialog of DownloadInputController.
 */
class DownloadListFragment : BaseTabFragment() {

    @Inject
    lateinit var preferencesProvider: Lazy<SharedPreferences>

    @Inject
    lateinit var adManagerProvider: Lazy<AdManager>

    @Inject
    lateinit var rewardAdManagerProvider: Lazy<RewardAdManager>

    @Inject
    lateinit var errorReportProvider: Lazy<ErrorReportCallback>

    @Inject
    lateinit var pelteToProvider: Lazy<BillingManager>

    /** AppComponent.settingsHolder, the FragmentNavigator. */
    @Inject
    lateinit var adConfigProvider: Lazy<FragmentNavigator>

    // The names the list's callbacks use for the injected holders.
    val preferences: Lazy<SharedPreferences> get() = preferencesProvider
    val adManager: Lazy<AdManager> get() = adManagerProvider
    val rewardAdManager: Lazy<RewardAdManager> get() = rewardAdManagerProvider
    val rewardManager: Lazy<RewardAdManager> get() = rewardAdManagerProvider
    val pelteTo: Lazy<BillingManager> get() = pelteToProvider
    val navigator: Lazy<FragmentNavigator> get() = adConfigProvider

    lateinit var binding: FragmentDownloadListBinding

    val viewModel: DownloadListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory.get()).get(DownloadListViewModel::class.java)
    }

    /** Created in initViews; null before the view exists. */
    var adapter: DownloadListItemHolder? = null

    /** Builds and runs the input dialog; created on first use. */
    var inputController: DownloadInputController? = null

    var freeSpaceSubscription: Disposable? = null

    /** Entries to remove once the list has been reloaded (selection mode's remove). */
    var sortOrderToRemoveList: List<DownloadItem>? = null

    /** The selection mode, while it is open. */
    var mActionMode: ActionMode? = null

    /** Adapter positions picked in selection mode. */
    val selectedPositions = ArrayList<Int>()

    /** A download to open once the list's next page holds it (a tapped completion notification). */
    var downloadToOpen: String? = null

    /** The image viewer, while it is open. */
    var imageViewer: StfalconImageViewer<MediaItem>? = null

    /** The viewer's page holders; told when the fragment pauses and resumes. */
    val visibilityManager = LifecycleListenerList()

    /** A download update from the engine: the matching row is refreshed, or the list reloaded. */
    val onStatusChanged: (DownloadUpdate, Serializable?) -> Unit = { update, _ ->
        val adapter = adapter
        if (adapter != null) {
            // DownloadUpdate equality is by downloadUid, so the row is found whatever its
            // progress.
            val index = adapter.items.indexOfFirst { it.update == update }
            val gone = update.status == DownloadStatus.REMOVED || update.status == DownloadStatus.DELETED
            if (index >= 0 && gone) {
                // A removed or deleted entry leaves the list; an emptied list reloads to show its
                // empty message.
                adapter.items.removeAt(index)
                adapter.notifyItemRemoved(index)
                if (adapter.items.isEmpty()) viewModel.reload()
            } else if (index >= 0) {
                adapter.items[index].update = update
                adapter.notifyItemChanged(index)
            } else if (update.status == DownloadStatus.ERROR && update.downloadId == 0) {
                // A download that failed before the engine queued it (its server probe failed):
                // no page will hold it, so the user is told here.
                activity?.let { ActivityUtils.toast(it, getString(R.string.title_download_fail) + ": " + (update.downloadTitle ?: "")) }
            } else if (!gone && update.status != DownloadStatus.DOWNLOADING) {
                // A download the page doesn't hold yet (new, or its status came after the last page
                // load; progress ticks aside): the list reloads, debounced, with the current sort
                // and filter.
                viewModel.reload()
            }
        }
    }

    /** The engine's counts: shown as the toolbar subtitle while something is running. */
    val onSummaryChanged: (DownloadSummary) -> Unit = { summary ->
        if (view != null) {
            val running = summary.downloading + summary.queue
            binding.toolbar.subtitle =
                if (running > 0) getString(R.string.title_download_summary, summary.downloading, summary.queue) else null
        }
    }

    /** A renamed download: the row of the old entry takes the new one. */
    val onItemUpdated: (DownloadUpdate?, DownloadUpdate?) -> Unit = { oldUpdate, newUpdate ->
        val adapter = adapter
        if (adapter != null && oldUpdate != null && newUpdate != null) {
            val index = adapter.items.indexOfFirst { it.update == oldUpdate }
            if (index >= 0) {
                adapter.items[index].update = newUpdate
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun createContentView(): View {
        binding = FragmentDownloadListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun readArguments() {
    }

    override fun initViews() {
        binding.toolbar.inflateMenu(R.menu.menu_download_list)
        binding.listView.layoutManager = LinearLayoutManager(requireContext())
        adapter = DownloadListItemHolder(
            this,
            binding.listView,
            viewModel,
            binding.swipeRefreshLayout,
            binding.emptyLayout.root as EmptyMessageView,
            SnackbarMessenger(activity)
        )
        // Bound once the view is laid out; the bind function checks the fragment is still there.
        binding.root.post(DownloadListBindFunction(this))
    }

    override fun setupListeners() {
        binding.toolbar.setOnMenuItemClickListener(ads.adcolony.DelegatingListener(this))
        // The link bar's download button takes the link in the field (the copied one, put there on
        // resume, or a typed one).
        binding.ibDownload.setOnClickListener(CopiedUrlClickListener(this, 0))
        binding.ibUsage.setOnClickListener(ClearInputClickListener(this, 0))
        binding.ibOpenApp.setOnClickListener(DownloadPromptClickListener(this, 1))
        binding.downloadLocationView.setOnClickListener(FragmentClickListener(this, 1))
        binding.lowSpaceView.setOnClickListener(LowSpaceClickListener(this, 0))
        binding.lottieGiftBox.setOnClickListener(MultiActionClickListener2(this, 0))
        binding.tvAd.setOnClickListener(MultiActionClickListener2(this, 0))
    }

    override fun onVisibleCompat() {
        super.onVisibleCompat()
        // The shown folder comes from the preferences (Settings may have changed it), off the
        // layout pass.
        lifecycleScope.launch(block = UpdateDownloadLocationCoroutine(this))
        // Clipboard link, gift box, free space and a reload, once the view is up.
        view?.post(ActionTask(this, 4))
        visibilityManager.onResume()
    }

    override fun onHiddenCompat() {
        super.onHiddenCompat()
        visibilityManager.onPause()
    }

    override fun onDestroyView() {
        freeSpaceSubscription?.dispose()
        freeSpaceSubscription = null
        mActionMode?.finish()
        imageViewer?.close()
        inputController?.clearDialogs()
        adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        inputController?.destroy()
        inputController = null
        super.onDestroy()
    }

    /** The controller of the input dialog, made by the component on first use. */
    fun getDownloadInputController(): DownloadInputController? {
        if (inputController == null) {
            val activity = activity ?: return null
            inputController = ContextUtils.getDiComponent(activity)?.createDownloadViewDependencies()
        }
        return inputController
    }

    /** Opens the input dialog with url in its field, without fetching it. */
    fun showUrlPrefillDialog(url: String?) {
        val activity = activity ?: return
        getDownloadInputController()?.showInputDialog(activity, url, false)
    }

    /** Opens the input dialog and resolves url; a null url takes the clipboard's link. */
    fun fetchMediaFromUrl(url: String?) {
        val activity = activity ?: return
        getDownloadInputController()?.showInputDialog(activity, url, true)
    }

    /** The automatic fetch of a copied link. */
    fun fetchUrl(url: String) {
        fetchMediaFromUrl(url)
    }

    /** Applies the sort and filter chosen in the sheets and reloads the list. */
    fun refreshList() {
        updateFilterIcon()
        updateSortIcon()
        viewModel.filterDownloads()
    }

    /** After a reward ad: the gift box state and the list are refreshed. */
    fun refresh() {
        UpdateGiftBoxState(this).invoke()
        viewModel.reload()
    }

    fun showGiftAnimation() {
        if (view == null) return
        binding.lottieGiftBox.playAnimation()
    }

    /** The filter icon is highlighted while a status or file-type filter is set. */
    fun updateFilterIcon() {
        if (view == null) return
        val filtered = viewModel.filterByStatus != DownloadStatus.UNKNOWN || viewModel.filterByFileType != -1
        binding.toolbar.menu.findItem(R.id.action_filter)?.setIcon(
            if (filtered) R.drawable.ic_filter_list_active_24dp else R.drawable.ic_filter_list_black_24dp
        )
    }

    /** The sort icon shows the chosen direction. */
    fun updateSortIcon() {
        if (view == null) return
        binding.toolbar.menu.findItem(R.id.action_sort)?.setIcon(
            if (viewModel.orderBy == SortDirection.ASC) R.drawable.ic_sort_asc_24dp else R.drawable.ic_sort_black_24dp
        )
    }

    /**
     * Shows the low-space bar when the free space of the download folder is below the threshold
     * of pref_key_low_space_warning (100 MB unless set).
     */
    fun checkFreeSpace() {
        val context = context ?: return
        if (view == null) return
        val folder = viewModel.preferences.getString(
            getString(R.string.pref_key_download_location),
            FileUtils.getDownloadFolder().absolutePath
        ) ?: FileUtils.getDownloadFolder().absolutePath
        val limit = preferences.get().getLong(context.getString(R.string.pref_key_low_space_warning), 104857600L)
        val free = try {
            File(folder).usableSpace
        } catch (e: SecurityException) {
            Timber.d(e)
            -1L
        }
        // 0 also comes back for a folder that can't be read; only a known low value shows the bar.
        binding.lowSpaceView.isGone = !(free in 1 until limit)
    }

    /** Checks the free space every 30 seconds while the view exists. */
    fun startFreeSpacePolling() {
        freeSpaceSubscription?.dispose()
        freeSpaceSubscription = Flowable.interval(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ checkFreeSpace() }, { Timber.e(it) })
    }

    /** The list was replaced, so selected positions no longer name the same rows. */
    fun onDownloadListChanged() {
        if (mActionMode != null) {
            mActionMode?.finish()
        }
    }

    /** Removes the entries (not their files) of the given rows. */
    fun multiRemove(items: List<DownloadItem>) {
        val ids = ArrayList<Int>()
        for (item in items) {
            ids.add(item.update.downloadId)
        }
        if (ids.isNotEmpty()) {
            viewModel.downloader.execute(RemoveDownloads(ids))
            viewModel.reload()
        }
    }

    /** Selection mode: rows are picked by tapping; its menu removes the picked entries. */
    fun startSelectionMode() {
        val activity = activity as? AppCompatActivity ?: return
        if (mActionMode != null) return
        selectedPositions.clear()
        mActionMode = activity.startSupportActionMode(SelectionModeCallback(this))
        adapter?.notifyDataSetChanged()
    }

    /** Adds or drops position from the selection and updates the title. */
    fun toggleSelection(position: Int) {
        val index = selectedPositions.indexOf(position)
        if (index == -1) selectedPositions.add(position) else selectedPositions.removeAt(index)
        adapter?.notifyItemChanged(position)
        mActionMode?.title = getString(R.string.title_selected_count, selectedPositions.size)
    }

    private class SelectionModeCallback(private val fragment: DownloadListFragment) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_download_selection, menu)
            mode.title = fragment.getString(R.string.title_selected_count, 0)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.action_remove_all) {
                val adapter = fragment.adapter
                val picked = ArrayList<DownloadItem>()
                if (adapter != null) {
                    for (position in fragment.selectedPositions) {
                        adapter.getItem(position)?.let { picked.add(it) }
                    }
                }
                // Removed after the reload, by the list observer.
                fragment.sortOrderToRemoveList = picked
                mode.finish()
                fragment.viewModel.reload()
                return true
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            fragment.mActionMode = null
            fragment.selectedPositions.clear()
            fragment.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * True when the download's file is there; otherwise a message says it is missing.
     */
    fun validateFile(download: DownloadItem): Boolean {
        val update = download.update
        val exists = update.downloadFileUri != null && update.downloadFileUri?.scheme == "content" ||
                (update.downloadFile.isNotEmpty() && File(update.downloadFile).exists())
        if (!exists) {
            activity?.showToast(R.string.error_file_not_found_message, 0)
        }
        return exists
    }

    /**
     * Rename: write access to the file's folder is made sure of first (the folder picker asks
     * for it when missing), then the rename dialog opens.
     */
    fun ensureFileAccess(download: DownloadItem) {
        val activity = activity ?: return
        if (!validateFile(download)) return
        val file = File(download.update.downloadFile)
        val storage = SafManager.getStorage(activity)
        (activity as BaseActivity).setSafHelper(storage)
        val folder = file.parent ?: FileUtils.getDownloadFolder().absolutePath
        (storage as SafStorage).initWith(activity, folder)
        if (storage.hasWriteAccess(activity, file)) {
            showRenameDialog(download)
        } else {
            storage.requestFolderAccess(activity, folder, true) { selected ->
                if (selected.isNotEmpty()) showRenameDialog(download)
            }
        }
    }

    /** The rename dialog: the name without extension is edited, the extension is kept. */
    fun showRenameDialog(download: DownloadItem) {
        val activity = activity ?: return
        val file = File(download.update.downloadFile)
        val extension = file.extension
        DialogUtils.showInputDialog(
            activity,
            R.string.btn_rename_file,
            R.string.message_rename_file,
            R.string.hint_file_name,
            InputType.TYPE_CLASS_TEXT,
            file.nameWithoutExtension
        ) { name ->
            val newName = FileUtils.sanitizeFileName(name).trim()
            if (newName.isEmpty()) {
                activity.showToast(R.string.error_file_empty, 0)
            } else if (newName.length > resources.getInteger(R.integer.file_name_max_length)) {
                activity.showToast(R.string.error_file_name_too_long, 0)
            } else {
                val fileName = if (extension.isEmpty()) newName else "$newName.$extension"
                viewModel.downloader.execute(RenameDownload(download.update.downloadId, File(file.parentFile, fileName).absolutePath))
            }
        }
    }

    /**
     * Reposts the file to the app of the site it came from, with the config's repost intent; a
     * site without one gets the system share sheet.
     */
    fun shareDownload(download: DownloadItem) {
        val activity = activity ?: return
        if (!validateFile(download)) return
        val file = download.update.contentUri?.toString() ?: download.update.downloadFile
        val selector = SelectorRestorer.findContentSelector(
            activity,
            AppConfigRepository.currentConfig,
            download.update.downloadOriginalUrl ?: download.update.downloadUrl
        )
        val repostIntent = selector?.repostIntent
        if (repostIntent.isNullOrEmpty()) {
            GenericFileProvider.IntentLauncher.shareFile(activity, file)
            return
        }
        val intent = try {
            Intent.parseUri(repostIntent, 0)
        } catch (e: Exception) {
            Timber.d(e)
            null
        }
        GenericFileProvider.IntentLauncher.openFile(
            activity,
            file,
            intent?.action ?: Intent.ACTION_SEND,
            intent?.`package`
        )
    }

    /** Opens the site's own app (the package of the selector's repost intent). */
    fun openTargetApp(selector: ContentSelector) {
        val activity = activity ?: return
        val intent = try {
            selector.repostIntent?.let { Intent.parseUri(it, 0) }
        } catch (e: Exception) {
            Timber.d(e)
            null
        }
        val packageName = intent?.`package`
        val launch = packageName?.let { activity.packageManager.getLaunchIntentForPackage(it) }
        if (launch == null) {
            activity.showToast(R.string.error_no_app_handle, 0)
            return
        }
        try {
            startActivity(launch)
        } catch (e: ActivityNotFoundException) {
            activity.showToast(R.string.error_no_app_handle, 0)
        }
    }

    /** The link bar's app button: opens the site's app to copy a link from. */
    fun openRepostApp(selector: ContentSelector) {
        openTargetApp(selector)
    }

    /** The "how to use" steps in a sheet. */
    fun showUsageDialog() {
        val activity = activity ?: return
        val sheet = SheetView.create(activity)
        sheet.setTitle(R.string.title_how_to_use)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        sheet.container?.addView(list)
        val usageViewModel = ViewModelProvider(this).get(UsageListViewModel::class.java)
        UsageListAdapter(list, usageViewModel, this).setLoadMoreEnabled(false)
        usageViewModel.reset.value = arrayListOf(
            UsageItem(R.drawable.ic_usage_step_1, getString(R.string.message_usage_step_1)),
            UsageItem(R.drawable.ic_usage_step_2, getString(R.string.message_usage_step_2)),
            UsageItem(R.drawable.ic_usage_step_3, getString(R.string.message_usage_step_3)),
            UsageItem(R.drawable.ic_usage_step_4, getString(R.string.message_usage_step_4))
        )
        sheet.addButton(R.string.btn_got_it, null, true, 1)
        sheet.addSpace(16f)
        sheet.show(null)
    }

    /** The completed downloads whose files are there, as viewer pages. */
    private fun viewerItems(): Pair<ArrayList<MediaItem>, ArrayList<DownloadItem>> {
        val media = ArrayList<MediaItem>()
        val rows = ArrayList<DownloadItem>()
        adapter?.items?.forEach { item ->
            val update = item.update
            if (update.status == DownloadStatus.COMPLETED && update.downloadFile.isNotEmpty()) {
                media.add(MediaItem.MediaItemFactory.fromUri(update.downloadFileUri, update.downloadFile))
                rows.add(item)
            }
        }
        return Pair(media, rows)
    }

    /**
     * Opens the full-screen gallery of completed downloads at the row of position; images zoom,
     * videos and audio play in the page.
     */
    fun showImageViewer(position: Int, view: View?) {
        val activity = activity ?: return
        val item = adapter?.getItem(position) ?: return
        if (!validateFile(item)) return
        val (media, rows) = viewerItems()
        val start = rows.indexOf(item)
        if (start < 0) return
        // An audio file plays in the shared player (mini player, notification), not in a page.
        if (com.code.app.mediaplayer.BackgroundAudio.play(activity, media[start])) return

        val overlay = LayoutInflater.from(activity).inflate(R.layout.layout_image_viewer_overlay, null)
        overlay.findViewById<ImageButton>(R.id.ibClose).setOnClickListener(FragmentClickListener(this, 0))
        overlay.findViewById<ImageButton>(R.id.ibShare).setOnClickListener(ActionClickListener(1, this, media))

        releaseViewerPages()
        // The same loading as CallbackDispatcher2's image binder: Glide, while the fragment is
        // attached.
        val loader = ImageLoader<MediaItem> { imageView, image ->
            if (context != null) PlayerViewHolder.ImageLoader.loadImage(imageView, image.url)
        }
        imageViewer = StfalconImageViewer.Builder(activity, media, loader)
            .withStartPosition(start)
            .withOverlayView(overlay)
            .withViewHolderFactory(GalleryViewFactory(this))
            .withImageChangeListener { page -> onViewerPageChanged(page) }
            .withDismissListener { app.ui.DialogDismissListener(this, 1).onDismiss(null) }
            .show()
    }

    /**
     * Opens the completed download uid in the viewer as a tap on its row does; while the list
     * doesn't hold it yet and [wait] is set, the next page load opens it.
     */
    fun openDownload(uid: String?, wait: Boolean = true) {
        val position = adapter?.items?.indexOfFirst { it.update.downloadUid == uid && it.update.status == DownloadStatus.COMPLETED } ?: -1
        downloadToOpen = if (position < 0 && wait) uid else null
        if (position >= 0) showImageViewer(position, null)
    }

    /** Only the page shown plays; the others pause. */
    private fun onViewerPageChanged(page: Int) {
        visibilityManager.listeners.forEach { listener ->
            (listener as? PlayerViewHolder)?.let { it.setHighlighted(it.position == page) }
        }
    }

    /** The viewer's pages let go of their players and are forgotten. */
    fun releaseViewerPages() {
        visibilityManager.listeners.forEach { listener ->
            (listener as? PlayerViewHolder)?.onRecycled()
        }
        visibilityManager.clear()
    }

    companion object {
        const val TAG = "DownloadListFragment"

        fun newInstance(): DownloadListFragment {
            val fragment = DownloadListFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
