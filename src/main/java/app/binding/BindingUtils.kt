package app.binding

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The binding adapters the app's bindings reach through DataBindingComponent.getDataBindingUtils.
 */
object BindingUtils {

    /** true shows the view, false removes it from the layout. */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** A null or 0 resource clears the image. */
    fun setImageRes(view: ImageView, imageRes: Int?) {
        if (imageRes == null || imageRes == 0) {
            view.setImageDrawable(null)
        } else {
            view.setImageResource(imageRes)
        }
    }

    /** Loads the image at the url; a null or empty url clears the view. */
    fun setImageUrl(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).into(view)
    }

    /**
     * Loads a thumbnail from a url or a local file path (a video file gives its first frame); a
     * null or empty source clears the view.
     */
    fun setThumbnail(view: ImageView, source: String?) {
        if (source.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        val model: Any = if (source.startsWith("/")) java.io.File(source) else source
        Glide.with(view).load(model).centerCrop().into(view)
    }
}
