package com.code.app.view.download

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import java.io.InputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's wallpaper service for the tests (Android's part of "set as wallpaper"): it keeps the
 * image it is given. Robolectric's own WallpaperManager shadow can't load with the SDK 35 jar (it
 * names an SDK 36 class), so this one stands in its place.
 */
@Implements(WallpaperManager::class)
class HostWallpaperManager {

    @Implementation
    protected fun __constructor__(service: android.app.IWallpaperManager?, context: Context?, handler: Handler?) {
    }

    @Implementation
    protected fun setStream(data: InputStream, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        image = data.readBytes()
        return 1
    }

    companion object {
        /** The bytes of the wallpaper set last. */
        @JvmStatic
        var image: ByteArray? = null
    }
}
