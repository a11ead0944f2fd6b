package com.code.app.view.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.code.app.downloader.manager.DownloadController;
import com.code.app.view.download.interactor.WallpaperInteractor;

import inject.DeferredValues;
import inject.ObjectFactory;
import provider.ValueProvider;

public final class DownloadListViewModelFactory implements ObjectFactory {
    public final ValueProvider<DownloadController> downloaderProvider;
    public final ValueProvider<WallpaperInteractor> mediaInteractorProvider;
    public final ValueProvider<SharedPreferences> preferencesProvider;
    public final ValueProvider<Context> contextProvider;

    /**
     * The parameter order differs from the field declaration order. Callers must pass preferences,
     * context, interactor, then downloader.
     */
    public DownloadListViewModelFactory(ValueProvider<SharedPreferences> preferencesProvider, ValueProvider<Context> contextProvider, ValueProvider<WallpaperInteractor> mediaInteractorProvider, ValueProvider<DownloadController> downloaderProvider) {
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
        this.mediaInteractorProvider = mediaInteractorProvider;
        this.downloaderProvider = downloaderProvider;
    }

    /**
     * Each call builds a new view model. Preferences and downloader are fetched immediately.
     * Context and media interactor are wrapped with DeferredValues.of instead.
     */
    @Override
    public final Object get() {
        DownloadListViewModel downloadListViewModel = new DownloadListViewModel();

        downloadListViewModel.preferences = preferencesProvider.get();
        downloadListViewModel.context = DeferredValues.of(contextProvider);
        downloadListViewModel.mediaInteractor = DeferredValues.of(mediaInteractorProvider);
        downloadListViewModel.downloader = downloaderProvider.get();

        return downloadListViewModel;
    }
}
