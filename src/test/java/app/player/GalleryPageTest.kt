/*
 * Two files in a temp folder become MediaItems, and the test checks their detected types. The
 * items are shown in StfalconImageViewer through a ViewHolderFactory that builds each page as a
 * PlayerViewHolder and records it. After the main looper runs, pages are looked up by adapter
 * position. A video page is expected to show the player with one queued item and hide the photo,
 * and an image page the reverse. The viewer is closed at the end so its posted work finishes.
 */
package app.player

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.holder.ItemViewHolder
import app.ui.holder.ViewHolderFactory
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.stfalcon.imageviewer.StfalconImageViewer
import instadownload.advanceddownloader.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The gallery's pages are PlayerViewHolders; a video page plays in the player view, an image page shows the photo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GalleryPageTest {

    @Test
    fun videoPagesShowThePlayerAndImagePagesThePhoto() {
        // Android's own table of extensions; Robolectric starts with an empty one.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        // The activity is fully set up so the viewer's dialog has a window to attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // FileUtils takes the extension after the first dot of the path, so the folder has none.
        val dir = java.nio.file.Files.createTempDirectory("gallery").toFile()
        // The 32 zero bytes are never parsed. The type checks below rest on the extension mappings
        // registered above.
        val video = File(dir, "clip.mp4").apply { writeBytes(ByteArray(32)) }
        val image = File(dir, "photo.jpg").apply { writeBytes(ByteArray(32)) }
        val items = listOf(
            MediaItem.MediaItemFactory.fromUri(null, video.absolutePath),
            MediaItem.MediaItemFactory.fromUri(null, image.absolutePath)
        )
        assertEquals(MediaItem.TYPE_VIDEO, items[0].type)
        // The title is the file name without its extension, so "clip.mp4" gives "clip".
        assertEquals("clip", items[0].title)
        assertEquals(MediaItem.TYPE_IMAGE, items[1].type)

        // Pages are collected as the viewer creates them, and their order is not relied on; they
        // are found by position further down.
        val holders = ArrayList<PlayerViewHolder>()
        val factory = object : ViewHolderFactory {
            override fun create(photoView: PhotoView): ItemViewHolder {
                // The layout is inflated with no parent. The viewer's PhotoView goes into
                // photoContainer, and the player view comes from the same layout.
                val view = LayoutInflater.from(photoView.context).inflate(R.layout.list_item_gallery, null)
                view.findViewById<FrameLayout>(R.id.photoContainer).addView(photoView)
                return PlayerViewHolder(view, photoView, view.findViewById<StyledPlayerView>(R.id.playerView))
                    .also { holders.add(it) }
            }
        }
        val viewer = StfalconImageViewer.Builder(activity, items) { _, _ -> }
            .withViewHolderFactory(factory)
            .show()
        // Draining the paused looper lets the viewer lay out and bind its pages.
        shadowOf(Looper.getMainLooper()).idle()

        val videoPage = holders.first { it.position == 0 }
        val imagePage = holders.first { it.position == 1 }
        assertEquals(View.VISIBLE, videoPage.playerView.visibility)
        assertEquals(View.GONE, videoPage.imageView.visibility)
        assertNotNull(videoPage.player)
        // The video page's player holds just its own item.
        assertEquals(1, videoPage.player!!.getQueueSize())
        assertEquals(View.GONE, imagePage.playerView.visibility)
        assertEquals(View.VISIBLE, imagePage.imageView.visibility)

        viewer.close()
        // The paused clock is advanced 50 ms so that work posted by the close runs before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }
}
