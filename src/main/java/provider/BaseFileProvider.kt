package provider

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * The app's FileProvider base: shares files under the paths of res/xml/file_paths as content URIs.
 */
open class BaseFileProvider : FileProvider() {

    /** Maps files to content URIs of one provider authority. */
    class PathStrategy(private val context: Context, private val authority: String) {
        fun getUriForFile(file: File): Uri = FileProvider.getUriForFile(context, authority, file)
    }

    companion object {
        fun getPathStrategy(context: Context, authority: String): PathStrategy {
            return PathStrategy(context.applicationContext, authority)
        }
    }
}
