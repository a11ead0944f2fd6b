/*
 * Turns a WebView extraction result into a MediaFile. It starts from MediaFile.forUrl with the
 * result's URL and thumbnail, then copies flags and metadata onto it. Child results are converted
 * recursively by the same method, so a whole result tree becomes a matching MediaFile tree.
 */
package app.mapper

import com.code.data.model.webview.WebViewResult
import com.code.app.downloader.model.Dimensions
import com.code.domain.app.model.MediaFile

object WebViewResultMapper {

  fun toMediaFile(item: WebViewResult): MediaFile {
    val mediaFile = MediaFile.forUrl(item.url, item.thumb).apply {
      id = item.id
      title = item.title ?: ""
      isVideo = item.isVideo
      isAudio = item.isAudio
      isLiveStream = item.isLiveStream
      bandwidth = item.bandwidth
      mediaOverlayUrl = item.mediaUrl
      isMasterFile = item.isMasterPlaylist
      isYoutube = item.isYoutube
      isEmbedded = item.isEmbedded
      description = item.description
      resolution = item.resolution
      parentTitle = item.parentTitle
      isResolutionVariants = item.isResolutionVariants
      duration = item.duration
      isRegionDownloadable = item.regionDownloadable
      // A size of 0x0 is treated as unknown, and whatever dimensions forUrl set are kept. A size
      // like 640x0 is still copied.
      if (item.width != 0 || item.height != 0) {
        dimensions = Dimensions(item.width, item.height)
      }
      // Recursion mirrors the child tree, and a null child list stays null rather than becoming
      // empty.
      children = item.children?.map { toMediaFile(it) }
      error = item.error
    }

    return mediaFile
  }

}
