package app.ui.holder

import com.github.chrisbanes.photoview.PhotoView

/**
 * Makes the holder of one image viewer page around the page's zoomable photo view.
 */
interface ViewHolderFactory {
    fun create(photoView: PhotoView): ItemViewHolder
}
