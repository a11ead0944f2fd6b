package com.code.app.view.download

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import app.binding.DownloadItemDetailDataBinding
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.utils.GenericFileProvider
import com.code.app.view.binding.DefaultDataBindingComponent
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * J8: a completed download's info sheet shows its title, file, size, dimensions and link, and
 * "share" hands the file to another app that takes its type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadActionsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataBindingUtil.setDefaultComponent(DefaultDataBindingComponent())
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        // FileProvider keeps its roots for the life of the process, while Robolectric gives each
        // test new storage folders: forget the roots an earlier test's provider read.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun completedDownload(file: File) = DownloadUpdate().apply {
        downloadUid = "c"
        downloadTitle = "Sunset at the beach"
        downloadOriginalUrl = "https://www.instagram.com/p/abc/"
        downloadUrl = "https://cdn.example.com/v.mp4"
        downloadFile = file.absolutePath
        totalSize = 3L * 1024 * 1024
        metadata = "1080x1920"
        status = DownloadStatus.COMPLETED
    }

    @Test
    fun infoSheetShowsTheDownloadAndShareSendsItsFile() {
        val dir = Environment.getExternalStorageDirectory().resolve("Download").apply { mkdirs() }
        val file = File(dir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val item = DownloadItem(completedDownload(file))

        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        val binding = DataBindingUtil.inflate<DownloadItemDetailDataBinding>(
            LayoutInflater.from(themed), R.layout.layout_download_info, null, false
        )
        binding.setVariable(1, item)
        binding.executePendingBindings()
        assertEquals(app.getString(R.string.label_caption) + ": Sunset at the beach", binding.captionView.text.toString())
        assertEquals(app.getString(R.string.label_file) + ": " + file.absolutePath, binding.fileNameView.text.toString())
        assertEquals(app.getString(R.string.label_file_size) + ": 3 MB", binding.fileSizeView.text.toString())
        assertEquals("1080x1920", binding.sourceView.text.toString())
        assertEquals(app.getString(R.string.label_url) + ": https://www.instagram.com/p/abc/", binding.urlView.text.toString())

        // Another app takes shared videos.
        val other = ComponentName("com.example.other", "com.example.other.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_SEND).apply { addDataType("video/*"); addCategory(Intent.CATEGORY_DEFAULT) })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        GenericFileProvider.IntentLauncher.shareFile(activity, item.update.downloadFile)

        val sent = shadowOf(activity).nextStartedActivity
        assertNotNull(sent)
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The stream is the downloaded file (the launcher types it from its name).
        val uri = sent.data as Uri
        assertTrue(uri.path!!.endsWith("Download/clip.mp4"))
        assertEquals("video/mp4", sent.type)
        assertEquals(uri, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
