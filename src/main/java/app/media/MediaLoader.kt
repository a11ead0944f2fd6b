package app.media

import com.code.domain.app.model.MediaFile
import jf.b_2

interface MediaLoader {
    /**
     * Unlike MediaCatalog's getters, the returned value is declared non-null.
     */
    fun loadMedia(path: String): b_2<MediaFile>
}
