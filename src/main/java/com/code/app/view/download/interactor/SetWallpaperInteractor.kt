/*
 * Builds a Flowable that, on subscription, streams the image at the given Uri into
 * WallpaperManager as the system wallpaper and emits true. Exceptions thrown there reach
 * subscribers as onError.
 */
package com.code.app.view.download.interactor

import android.app.WallpaperManager
import android.content.Context
import android.net.Uri
import io.reactivex.rxjava3.core.Flowable
import app.usecase.FlowableSource

class SetWallpaperInteractor(private val imageFile: Uri) :
    FlowableSource<Context, Boolean> {
    override fun createFlowable(repo: Context): Flowable<Boolean> {
        return Flowable.fromCallable {
            val manager = WallpaperManager.getInstance(repo)
            repo.contentResolver.openInputStream(imageFile).use { manager.setStream(it) }
            true
        }
    }
}
