package com.code.app.view.download

import alert.AlertBuilder
import alert.showAlert
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ads.AdManager
import app.binding.DownloadInputDialogBinding
import app.list.FragmentNavigator
import com.code.app.downloader.manager.DownloadController
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.FileInfo
import commands.AddDownload
import commands.GetFileInfo
import java.io.File
import com.code.app.utils.FileUtils
import com.code.app.utils.LocaleUtils
import com.code.app.utils.RateAppListener
import com.code.app.utils.RatingFeedbackListener
import com.code.app.view.base.BaseActivity
import com.code.app.view.main.MainActivity
import com.code.app.view.main.report.ErrorReportCallback
import com.code.data.utils.AppConfigRepository
import com.code.domain.app.model.MediaFile
import dagger.Lazy
import exceptions.MediaFileNotFoundException
import app.network.SelectorRestorer
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref
import login.ServiceManager
import login.SocialInteractor
import restrictions.RestrictedMediaException
import timber.log.Timber

/**
 * The link input dialog: the URL field, the files found behind the link (DownloadInputView) and
 * the download button. It resolves the link through the site interactors, shows the files, asks
 * for sign-in where a site needs it, and hands the chosen files to the download engine.
 * AppComponent.createDownloadViewDependencies builds it and sets its fields.
 */
class DownloadInputController {

    lateinit var context: Context
    lateinit var preferencesProvider: Lazy<SharedPreferences>

    /** AppComponent.settingsHolder, the FragmentNavigator. */
    lateinit var settingsProvider: Lazy<FragmentNavigator>
    lateinit var adManagerProvider: Lazy<AdManager>
    lateinit var downloaderProvider: Lazy<DownloadController>
    lateinit var errorReporter: ErrorReportCallback
    lateinit var socialInteractorProvider: Lazy<ServiceManager>

    // The names the dialog's callbacks use.
    val navigator: Lazy<FragmentNavigator> get() = settingsProvider
    val socialInteractor: Lazy<ServiceManager> get() = socialInteractorProvider

    fun downloadController(): Lazy<DownloadController> = downloaderProvider

    /** The activity the dialog is shown in, while it is shown. */
    var activity: FragmentActivity? = null

    /** The dialog's content, while it is shown. */
    var inputView: DownloadInputView? = null
    var binding: DownloadInputDialogBinding? = null

    /** Open dialogs (the input dialog and the alerts it raised). */
    private val dialogs = ArrayList<Dialog>()

    /** Context with the app's chosen language, for the texts of the dialog. */
    val langContext: Context
        get() = activity ?: LocaleUtils.wrapWithLocale(context)

    /** The configured download folder, or the default one. */
    val downloadLocation: String
        get() = preferencesProvider.get().getString(
            context.getString(R.string.pref_key_download_location),
            null
        ).takeUnless { it.isNullOrEmpty() } ?: FileUtils.getDownloadFolder().absolutePath

    /** The folder used last, or the download folder. */
    val recentLocation: String
        get() = preferencesProvider.get().getString(
            context.getString(R.string.pref_key_download_recent_location),
            null
        ).takeUnless { it.isNullOrEmpty() } ?: downloadLocation

    fun getRecentDownloadLocation(): String = recentLocation

    /** The URL being resolved; read by the retry and sign-in buttons. */
    private val copiedUrl = Ref.ObjectRef<String?>()
    private val loggedIn = Ref.BooleanRef()

    /**
     * Opens the input dialog in activity. url goes into the field (a null url takes the
     * clipboard's link); with fetch, it is resolved at once.
     */
    fun showInputDialog(activity: FragmentActivity, url: String?, fetch: Boolean) {
        clearDialogs()
        this.activity = activity
        val link = url ?: readClipboardUrl(activity)
        copiedUrl.element = link

        val binding = DownloadInputDialogBinding.inflate(LayoutInflater.from(activity))
        this.binding = binding
        val input = binding.inputView
        inputView = input
        input.setup(activity as BaseActivity)
        input.etDownloadURL.setText(link ?: "")
        input.tvErrorMessage.visibility = View.GONE
        input.tvFileInfo.text = ""

        input.ibInfoReload.setOnClickListener(ActionClickListener(0, binding, this))
        input.ibSelectAllDownload.setOnClickListener(DownloadActionClickListener(this, 0))
        input.ibNextImageOption.setOnClickListener(DownloadPromptClickListener(this, 0))
        input.ibPrevImageOption.setOnClickListener(com.code.app.safhelper.ActionClickListener(this, 2))
        binding.ibSettings.setOnClickListener(OpenSettingsLambda(this))
        binding.btnSignIn.setOnClickListener(SignInCopiedUrlClickListener(loggedIn, this, activity, copiedUrl as Ref.ObjectRef<String>))
        binding.btnDownload.setOnClickListener(StartDownloadClickListener(copiedUrl, this))
        updateSignInButton(link)
        // The engine's answer to each file-info probe (size, type, name) merges into its row.
        downloaderProvider.get().setStatusListener { info ->
            if (info != null) inputView?.addOrMergeFileInfo(info)
        }

        val dialog = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme_Alert))
            .setView(binding.root)
            .setNegativeButton(R.string.btn_cancel, CopiedUrlDialogClickListener(this, copiedUrl, null, binding, activity))
            .create()
        dialog.setOnDismissListener { if (inputView === input) inputView = null }
        dialogs.add(dialog)
        dialog.show()

        if (fetch && !link.isNullOrEmpty()) {
            if (isYoutubeUrl(link)) {
                showYoutubeUnsupported(link)
            } else {
                fetchMediaFromUrl(link)
            }
        }
    }

    /** The sign-in button shows while the link's site needs signing in; its text says which way. */
    private fun updateSignInButton(url: String?) {
        val binding = binding ?: return
        val selector = url?.let { SelectorRestorer.findContentSelector(context, AppConfigRepository.currentConfig, it) }
        val login = selector?.rlgnInfo
        val needsSignIn = url != null && (socialInteractor.get().needsSignIn(url) || login != null)
        loggedIn.element = login != null &&
                SocialInteractor.CookieUtils.hasSignInCookie(login.rqLgnCSgdIPat, ArrayList(login.rqLgnCDs))
        binding.btnSignIn.visibility = if (needsSignIn) View.VISIBLE else View.GONE
        binding.btnSignIn.setText(if (loggedIn.element) R.string.btn_sign_out else R.string.btn_sign_in)
    }

    /**
     * Resolves url through the interactor of its site; each media found becomes a row of the
     * input view, and an error is shown in its message line.
     */
    fun fetchMediaFromUrl(url: String) {
        val input = inputView ?: return
        copiedUrl.element = url
        updateSignInButton(url)
        input.tvErrorMessage.visibility = View.GONE
        input.tvFileInfo.text = langContext.getString(R.string.message_download_fetching_file)
        if (!socialInteractor.get().isIncludedService(url)) {
            input.tvFileInfo.text = langContext.getString(R.string.message_download_fetch_file_error)
            input.tvErrorMessage.text = langContext.getString(R.string.error_unsupported_url)
            input.tvErrorMessage.visibility = View.VISIBLE
            return
        }
        socialInteractor.get().startInteractor(url) { media, error ->
            onMediaResult(url, media, error)
        }
    }

    private fun onMediaResult(url: String, media: MediaFile?, error: Throwable?) {
        val input = inputView ?: return
        if (copiedUrl.element != url) return
        if (media != null) {
            val info = toFileInfo(media)
            // Each file of a post with several is a row of its own.
            for (file in info.children ?: listOf(info)) {
                val added = input.addOrMergeFileInfo(file)
                if (input.fileCount == 1) {
                    added.isSelected = true
                }
                downloaderProvider.get().execute(GetFileInfo(added.url))
            }
            input.tvFileInfo.text = langContext.getString(R.string.message_download_files_found, input.fileCount)
        } else if (error != null) {
            Timber.d(error)
            input.tvFileInfo.text = langContext.getString(R.string.message_download_fetch_file_error)
            // The use case hands on its own message with the site's error as the cause.
            val cause = error.cause ?: error
            input.tvErrorMessage.text = when (cause) {
                is RestrictedMediaException -> langContext.getString(R.string.error_requires_login)
                is MediaFileNotFoundException -> langContext.getString(R.string.error_media_not_found)
                else -> error.message ?: langContext.getString(R.string.message_download_fetch_file_error)
            }
            input.tvErrorMessage.visibility = View.VISIBLE
            if (cause is RestrictedMediaException) {
                activity?.let { input.tvErrorMessage.setOnClickListener(DownloadClickListener(it, 0)) }
            }
            if (cause !is RestrictedMediaException && cause !is MediaFileNotFoundException && error is Exception) {
                errorReporter.report(error)
            }
        }
    }

    /**
     * A found media as a file row; its quality variants become the row's choices, lowest first,
     * and a post's files its children, each a row of its own.
     */
    fun toFileInfo(media: MediaFile): FileInfo {
        val url = media.mediaUrl ?: media.url ?: ""
        val info = FileInfo(url = url, name = media.title, length = 0L)
        info.thumbnail = media.thumbUrl
        info.pageTitle = media.parentTitle ?: media.title
        info.referer = media.link
        info.dimensions = media.dimensions
        info.duration = media.duration
        info.bandwidth = media.bandwidth
        info.qualityLabel = media.resolution
        info.hash = media.id
        info.isVideo = media.isVideo
        info.isAudio = media.isAudio
        info.isYoutube = media.isYoutube
        info.isEmbedded = media.isEmbedded
        info.isTrimmable = media.isRegionDownloadable
        info.isRegionEditable = media.isRegionDownloadable
        info.displayName = media.title
        info.errorCause = media.error
        val children = media.children
        if (!children.isNullOrEmpty()) {
            // A master playlist's children are its quality variants; the row starts on the best
            // video (an audio-only stream comes last).
            if (media.isResolutionVariants || media.isMasterFile) {
                val variants = children.sortedWith(FileHeightComparator()).map { toFileInfo(it) }
                info.setStreams(variants)
                info.selectedIndex = maxOf(variants.indexOfLast { !it.isAudio }, 0)
            } else {
                // A post's files, in its order; one without a title of its own is named after its
                // file, as the pin mappers name a carousel's slides.
                info.children = children.mapTo(ArrayList()) { child ->
                    toFileInfo(child).also { file ->
                        if (file.name.isEmpty()) {
                            file.name = URLUtil.guessFileName(file.url, null, null).substringBeforeLast(".")
                            file.fileName = file.name
                            file.displayName = file.name
                            file.pageTitle = info.pageTitle
                        }
                    }
                }
            }
        }
        return info
    }

    /**
     * A chosen file as the engine's download: the file goes into location under its name; the
     * page link, title, thumbnail, trim region and request headers go along.
     */
    fun toDownloadData(file: FileInfo, location: String): DownloadData {
        val data = DownloadData()
        data.dataUid = file.uniqueKey()
        data.title = file.pageTitle ?: file.name
        data.mimeType = file.mimeType
        data.thumb = file.thumbnail
        data.dataGroupUid = copiedUrl.element
        data.dataGroupTitle = file.pageTitle
        data.downloadUrl = file.url
        data.downloadOriginalUrl = copiedUrl.element
        data.downloadFile = File(location, file.fileName).absolutePath
        data.metadata = file.dimensions?.toString(null)
        data.isVideo = file.isVideo
        data.isImage = file.mimeType?.startsWith("image/") == true || (!file.isVideo && !file.isAudio)
        val headers = HashMap<String, String>()
        file.referer?.let { headers["Referer"] = it }
        file.authCookie?.let { headers["Cookie"] = it }
        file.authHeader?.let { headers["Authorization"] = it }
        data.headers = headers
        data.bandwidth = file.bandwidth
        if (file.isTrimEnabled) {
            data.regionDownloadable = true
            data.regionStart = file.startTime
            data.regionEnd = file.endTime
            data.regionLength = file.duration
        }
        return data
    }

    fun showYoutubeUnsupported(url: String) {
        val input = inputView ?: return
        Timber.d("unsupported %s", url)
        input.tvFileInfo.text = langContext.getString(R.string.message_download_fetch_file_error)
        input.tvErrorMessage.text = langContext.getString(R.string.error_unsupported_youtube_video)
        input.tvErrorMessage.visibility = View.VISIBLE
    }

    fun showToast(res: Int) {
        Toast.makeText(langContext, res, Toast.LENGTH_SHORT).show()
    }

    /** Closes every dialog this controller opened. */
    fun clearDialogs() {
        for (dialog in ArrayList(dialogs)) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
        dialogs.clear()
    }

    /**
     * Starts the downloads of files into location, once the app may write there (the folder
     * picker asks when it may not).
     */
    fun downloadWithPermission(files: ArrayList<FileInfo>, location: String, activity: FragmentActivity) {
        preferencesProvider.get().edit()
            .putString(context.getString(R.string.pref_key_download_recent_location), location)
            .apply()
        val downloads = ArrayList<DownloadData>()
        for (file in files) {
            downloads.add(toDownloadData(file, location))
        }
        downloaderProvider.get().execute(AddDownload(downloads))
        showToast(R.string.message_start_downloading)
        clearDialogs()
    }

    /**
     * Opens the site's sign-in page in the in-app browser; once signed in, url is fetched again.
     */
    fun launchSignInFlow(activity: FragmentActivity, url: String?) {
        val link = url ?: return
        val selector = SelectorRestorer.findContentSelector(context, AppConfigRepository.currentConfig, link)
        val fragment = WebSignInFragment()
        fragment.arguments = Bundle()
        fragment.signInUrl = selector?.rlgnInfo?.rqLgnCDs?.firstOrNull() ?: link
        fragment.loginInfo = selector?.rlgnInfo
        fragment.pendingAction = {
            showInputDialog(activity, link, true)
        }
        clearDialogs()
        navigator.get().addFragment(activity.supportFragmentManager, fragment as Fragment, null)
    }

    /**
     * The rating prompt, from the third file list closed after a file's link was copied on, until
     * the user rated (or gave feedback enough times): "rate" opens the store, the other button
     * sends feedback or shares the app. The config's showRating turns it off.
     */
    fun showRatingIfNeeded(activity: FragmentActivity) {
        val prefs = preferencesProvider.get()
        val config = AppConfigRepository.currentConfig
        // The config's rating switch (it also shows the More tab's rate row).
        if (!config.showRating || prefs.getBoolean("KEY_RATE_DONE", false)) return
        val count = prefs.getInt("KEY_RATE_DOWNLOAD_COUNT", 0) + 1
        prefs.edit().putInt("KEY_RATE_DOWNLOAD_COUNT", count).apply()
        if (count < 3) return
        val dialog = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme_Alert))
            .setTitle(config.reviewTitles?.firstOrNull() ?: langContext.getString(R.string.rating_title))
            .setMessage(config.reviewMessages?.firstOrNull() ?: langContext.getString(R.string.rating_message))
            .setPositiveButton(config.reviewButtons.firstOrNull() ?: langContext.getString(R.string.btn_rate), RateAppListener(activity, null))
            .setNegativeButton(R.string.btn_feedback, RatingFeedbackListener(activity, config, prefs, null))
            .create()
        dialogs.add(dialog)
        dialog.show()
    }

    fun destroy() {
        clearDialogs()
        inputView = null
        binding = null
        activity = null
    }

    /** Asks whether to sign out of the site; yes clears the site's cookies. */
    class SignOutPrompt(
        private val controller: DownloadInputController,
        private val loggedIn: Ref.BooleanRef
    ) : (AlertBuilder) -> Unit {
        override fun invoke(builder: AlertBuilder) {
            builder.titleRes = R.string.btn_sign_out
            builder.messageRes = R.string.message_confirm_sign_out
            builder.negativeButton(R.string.btn_cancel)
            builder.positiveButton(R.string.btn_sign_out) {
                SocialInteractor.CookieUtils.clearCookies(controller.preferencesProvider.get())
                loggedIn.element = false
                controller.binding?.btnSignIn?.setText(R.string.btn_sign_in)
            }
        }
    }

    companion object UrlHelper {
        private val YOUTUBE = Regex("(?i)^(https?://)?([a-z0-9-]+\\.)*(youtube\\.com|youtu\\.be)(/.*)?$")

        /** The first link in the clipboard's text, or null. */
        fun readClipboardUrl(context: Context): String? {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
            return try {
                val clip = clipboard.primaryClip ?: return null
                if (clip.itemCount == 0) return null
                // The same finder as a shared text's (MainActivity.findLink).
                MainActivity.findLink(clip.getItemAt(0).coerceToText(context)?.toString())
            } catch (e: Throwable) {
                Timber.d(e)
                null
            }
        }

        fun isYoutubeUrl(url: String?): Boolean {
            return url != null && YOUTUBE.matches(url.trim())
        }
    }
}
