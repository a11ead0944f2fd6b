package app.ui.holder

import com.github.chrisbanes.photoview.PhotoView

/**
 * Makes the image viewer's page holder around the zoomable view the viewer created for a page; the
 * holder's view may hold more than that image (a player view for videos, for example).
 */
interface ViewHolderFactory {
    fun create(photoView: PhotoView): ItemViewHolder<*>
}
