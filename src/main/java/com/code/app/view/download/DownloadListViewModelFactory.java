/*
 * Dagger factory that builds a DownloadListViewModel through field assignment rather than
 * constructor arguments. Each get() creates a new view model. Preferences and the download
 * controller are fetched at once, while the context and the wallpaper interactor are wrapped in
 * DoubleCheck.lazy, so they are resolved on first use and then cached.
 */
package com.code.app.view.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.code.app.downloader.manager.DownloadController;
import com.code.app.view.download.interactor.WallpaperInteractor;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadListViewModelFactory implements Factory<DownloadListViewModel> {
    public final Provider<DownloadController> downloaderProvider;
    public final Provider<WallpaperInteractor> mediaInteractorProvider;
    public final Provider<SharedPreferences> preferencesProvider;
    public final Provider<Context> contextProvider;

    public DownloadListViewModelFactory(Provider<SharedPreferences> preferencesProvider, Provider<Context> contextProvider, Provider<WallpaperInteractor> mediaInteractorProvider, Provider<DownloadController> downloaderProvider) {
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
        this.mediaInteractorProvider = mediaInteractorProvider;
        this.downloaderProvider = downloaderProvider;
    }

    @Override
    public final DownloadListViewModel get() {
        DownloadListViewModel downloadListViewModel = new DownloadListViewModel();

        // Eager providers are queried once per get(), so each provider's own scope decides whether
        // instances are shared across view models.
        downloadListViewModel.preferences = preferencesProvider.get();
        // DoubleCheck.lazy returns a Lazy that calls the provider at most once, on its first
        // get(), using double-checked locking.
        downloadListViewModel.context = DoubleCheck.lazy(contextProvider);
        downloadListViewModel.mediaInteractor = DoubleCheck.lazy(mediaInteractorProvider);
        downloadListViewModel.downloader = downloaderProvider.get();

        return downloadListViewModel;
    }
}
