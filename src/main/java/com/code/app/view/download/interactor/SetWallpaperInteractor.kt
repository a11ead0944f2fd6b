package com.code.app.view.download.interactor

import android.app.WallpaperManager
import android.content.Context
import android.net.Uri
import app.rx.Observable
import app.usecase.FlowableSource
import com.code.data.datastore.ClassTypes

internal class SetWallpaperInteractor(private val imageFile: Uri) :
    FlowableSource<Context> {
    /**
     * setStream reads the whole image from the content URI. The callable returns true only after
     * that read finishes.
     */
    override fun createFlowable(repo: Context): Observable<Boolean> {
        return ClassTypes.fromCallable {
            val manager = WallpaperManager.getInstance(repo)
            manager.setStream(repo.contentResolver.openInputStream(imageFile))
            true
        }
    }
}
