/*
 * Renders one download row. The constructor resolves tint colors and status strings once from
 * resources, onFinishInflate binds the child views, and the setters map a DownloadItem's update
 * onto those views. setDownloadState picks a description, a tint and a selected flag per status,
 * applies them to the button, progress bar and texts, and loads a thumbnail for completed items.
 * setProgress, setSpeed and setETA refresh the figures and show or hide the speed and ETA fields.
 * Every setter reads the lateinit views, so onFinishInflate must have bound them before any setter
 * is called.
 */
package com.code.app.view.download

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.code.app.downloader.model.DownloadStatus
import com.code.app.utils.FileUtils
import instadownload.advanceddownloader.com.R
import java.io.FileNotFoundException

/**
 * Built only from XML inflation, since the sole constructor takes an AttributeSet; the layout must
 * contain children with the ids looked up in onFinishInflate.
 */
class DownloadItemView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    lateinit var ivThumb: ImageView
    lateinit var tvPercent: TextView
    lateinit var tvDownloaded: TextView
    lateinit var tvSpeed: TextView
    lateinit var tvETA: TextView
    lateinit var tvDescription: TextView
    lateinit var progressBar: ProgressBar
    lateinit var ibDownload: ImageButton

    /**
     * The progress bar runs on 1000 steps, so a progress fraction maps to tenths of a percent.
     */
    private val maxProgress: Int = 1000

    private val progressTint: ColorStateList
    private val iconTint: ColorStateList
    private val errorTint: ColorStateList
    private val completedTint: ColorStateList

    private val failedMessage: String
    private val pausedMessage: String
    private val queuedMessage: String
    private val cancellingMessage: String
    private val connectingMessage: String
    private val downloadingMessage: String
    private val processingMessage: String

    /**
     * Fixed by testing a constant string, so it is the same for every instance; it picks the
     * progress color and decides whether tvDownloaded gets tinted.
     */
    private val kcFlag = "instagram".contains("_kc")

    init {
        val res = context.resources

        val progressColorRes = if (kcFlag) R.color.colorPrimary else R.color.text_valid
        // The getColor overload that takes a Theme exists only from API 23; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressTint = ColorStateList.valueOf(res.getColor(progressColorRes, null))
            iconTint = ColorStateList.valueOf(res.getColor(R.color.colorIconTint, null))
            errorTint = ColorStateList.valueOf(res.getColor(R.color.text_error, null))
            completedTint = ColorStateList.valueOf(res.getColor(R.color.text_completed, null))
        } else {
            progressTint = ColorStateList.valueOf(res.getColor(progressColorRes))
            iconTint = ColorStateList.valueOf(res.getColor(R.color.colorIconTint))
            errorTint = ColorStateList.valueOf(res.getColor(R.color.text_error))
            completedTint = ColorStateList.valueOf(res.getColor(R.color.text_completed))
        }

        failedMessage = res.getString(R.string.message_failed)
        pausedMessage = res.getString(R.string.message_paused)
        queuedMessage = res.getString(R.string.message_queued)
        cancellingMessage = res.getString(R.string.message_cancelling)
        connectingMessage = res.getString(R.string.message_connecting)
        downloadingMessage = res.getString(R.string.message_downloading)
        res.getString(R.string.message_completed)
        processingMessage = res.getString(R.string.message_processing)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout preview nothing is looked up, so the lateinit fields stay unset and any
        // setter would throw there.
        if (isInEditMode) return
        progressBar = findViewById(R.id.progressBar)
        tvPercent = findViewById(R.id.tvPercent)
        tvDownloaded = findViewById(R.id.tvDownloaded)
        tvDescription = findViewById(R.id.tvDescription)
        tvETA = findViewById(R.id.tvETA)
        tvSpeed = findViewById(R.id.tvSpeed)
        ibDownload = findViewById(R.id.ibDownload)
        ivThumb = findViewById(R.id.ivThumb)

        // Must match the scale used in setProgress, or the bar would fill too early or too late.
        progressBar.max = maxProgress
    }

    fun setDownloadState(downloadItem: DownloadItem) {
        val tint: ColorStateList
        var description: String
        val selected: Boolean

        // selected is true only for STARTED, CONNECTING and DOWNLOADING; it drives the button's
        // selected drawable state.
        when (downloadItem.update.status) {
            DownloadStatus.QUEUED -> {
                description = queuedMessage
                tint = iconTint
                selected = false
            }
            DownloadStatus.COMPLETED -> {
                // A completed row shows the update's metadata, or an empty text when there is
                // none.
                description = downloadItem.update.metadata ?: ""
                tint = iconTint
                selected = false
            }
            DownloadStatus.STARTED, DownloadStatus.CONNECTING -> {
                description = connectingMessage
                tint = progressTint
                selected = true
            }
            DownloadStatus.DOWNLOADING -> {
                description = downloadingMessage
                tint = progressTint
                selected = true
            }
            DownloadStatus.PROCESSING -> {
                description = processingMessage
                tint = progressTint
                selected = false
            }
            DownloadStatus.PAUSED, DownloadStatus.CANCELLED -> {
                description = pausedMessage
                tint = iconTint
                selected = false
            }
            DownloadStatus.CANCELLING -> {
                description = cancellingMessage
                tint = iconTint
                selected = false
            }
            DownloadStatus.ERROR -> {
                val err = downloadItem.update.error
                // Case-sensitive match. The error's own message is checked when it has one; the
                // cause's message is checked only when the error's message is null.
                val isFileTooLarge = if(err != null && err.message != null) err.message!!.contains("File too large", false) else if(err != null && err.cause != null && err.cause!!.message != null) err.cause!!.message!!.contains("File too large", false) else false
                if (isFileTooLarge) {
                    description = context.getString(R.string.error_download_item_file_too_large)
                } else if (err is FileNotFoundException || err?.cause is FileNotFoundException) {
                    description = context.getString(R.string.error_download_item_file_not_found)
                } else {
                    description = failedMessage
                }
                tint = errorTint
                selected = false
            }
            else -> {
                description = queuedMessage
                tint = iconTint
                selected = false
            }
        }

        ibDownload.imageTintList = tint
        ibDownload.isSelected = selected

        progressBar.progressTintList = tint
        // When the flag is set, tvDownloaded keeps its current text color.
        if (!kcFlag) {
            tvDownloaded.setTextColor(tint)
        }

        // The description takes the tint's default color, not the whole state list.
        val color = tint.defaultColor

        tvDescription.text = description
        tvDescription.setTextColor(color)
        tvDescription.visibility = View.VISIBLE

        // Thumbnails load only for completed items, falling back to the file path when the thumb
        // URL is null or empty.
        if(downloadItem.update.status==DownloadStatus.COMPLETED){
            val thumbUrl=downloadItem.update.downloadThumb;
            val url=if(thumbUrl!=null&&thumbUrl.isNotEmpty()){
                downloadItem.update.downloadThumb
            }
            else downloadItem.update.filePath;
            Glide.with(this)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop().placeholder(R.color.transparent))
                    .into(ivThumb)
        }

        // Shows "downloaded of total" while bytes remain; once downloaded reaches total, only the
        // total size is shown.
        if (downloadItem.update.isDownloadFileExist) {
            if (downloadItem.update.downloaded < downloadItem.update.total) {
                tvDownloaded.text = FileUtils.formatProgress(downloadItem.update.downloaded, downloadItem.update.total)
            } else {
                tvDownloaded.text = FileUtils.formatFileSize(downloadItem.update.total)
            }
        } else {
            // A completed item whose file is missing shows a not-found message instead of a size.
            if (downloadItem.update.status == DownloadStatus.COMPLETED) {
                tvDownloaded.setText(R.string.error_file_not_found)
                if (!kcFlag) {
                    tvDownloaded.setTextColor(errorTint)
                }

                // Overrides the tint applied to the bar earlier in this method.
                progressBar.progressTintList = completedTint
            }
        }
    }

    /**
     * Always uses the neutral icon color, whatever the current state.
     */
    fun setDownloadStatusMessage(message: String) {
        val color = iconTint.defaultColor

        tvDescription.text = message
        tvDescription.setTextColor(color)
        tvDescription.visibility = View.VISIBLE
    }

    fun setETA(downloadItem: DownloadItem) {
        val isVisible = (tvETA.visibility == View.VISIBLE)
        var message: String

        if (downloadItem.update.status == DownloadStatus.DOWNLOADING) {
            // With zero bytes received there is no basis for an ETA yet, so the connecting message
            // is shown.
            if (downloadItem.update.downloaded == 0L) {
                message = connectingMessage
            } else {
                val eta = downloadItem.update.eta
                message = FileUtils.formatETA(eta)
            }

            tvETA.text = message
            tvETA.setTextColor(iconTint.defaultColor)

            if (!isVisible) {
                tvETA.visibility = View.VISIBLE
            }
        } else {
            // Every status other than DOWNLOADING collapses the field.
            if (tvETA.visibility != View.GONE) {
                tvETA.visibility = View.GONE
            }
        }
    }

    fun setProgress(download: DownloadItem) {
        // Scales the fraction to the bar's range, e.g. progress 0.4567 gives 456 of 1000.
        progressBar.progress = (download.update.progress * maxProgress).toInt()

        // The same fraction gives a whole percent, e.g. 0.4567 gives 45.
        tvPercent.text = FileUtils.formatProgressPercent((download.update.progress * 100).toInt())

        // Same size rule as in setDownloadState, but without checking that the file exists.
        if (download.update.downloaded < download.update.total) {
            tvDownloaded.text = FileUtils.formatProgress(download.update.downloaded, download.update.total)
        } else {
            tvDownloaded.text = FileUtils.formatFileSize(download.update.total)
        }
    }

    fun setSpeed(downloadItem: DownloadItem) {
        val isVisible = (tvSpeed.visibility == View.VISIBLE)
        var message: String

        if (downloadItem.update.status == DownloadStatus.DOWNLOADING) { // Show download speed only while downloading
            val speed = downloadItem.update.speed
            message = FileUtils.formatSpeed(speed)

            tvSpeed.text = message
            if (!isVisible) {
                tvSpeed.visibility = View.VISIBLE
            }
        } else {
            // Uses GONE rather than INVISIBLE, so the field takes no space when hidden.
            if (tvSpeed.visibility != View.GONE) {
                tvSpeed.visibility = View.GONE
            }
        }
    }
}
