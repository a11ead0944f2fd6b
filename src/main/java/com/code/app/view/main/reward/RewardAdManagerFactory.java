package com.code.app.view.main.reward;

import android.content.Context;
import app.ads.AdManager;
import app.list.FragmentNavigator;
import com.code.domain.logic.model.AppAssets;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the RewardAdManager from the application context, the ad manager, Gson, the app's
 * assets (the reward file's keys) and the fragment navigator. A new manager on each get();
 * AppComponent keeps one through DoubleCheck.
 */
public final class RewardAdManagerFactory implements Factory<RewardAdManager> {
    private final Provider<?> contextProvider;
    private final Provider<?> adManagerProvider;
    private final Provider<?> gsonProvider;
    private final Provider<?> assetsProvider;
    private final Provider<?> navigatorProvider;

    public RewardAdManagerFactory(Provider<?> contextProvider, Provider<?> adManagerProvider, Provider<?> gsonProvider,
            Provider<?> assetsProvider, Provider<?> navigatorProvider) {
        this.contextProvider = contextProvider;
        this.adManagerProvider = adManagerProvider;
        this.gsonProvider = gsonProvider;
        this.assetsProvider = assetsProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public RewardAdManager get() {
        return new RewardAdManager((Context) contextProvider.get(), (AdManager) adManagerProvider.get(),
                (Gson) gsonProvider.get(), (AppAssets) assetsProvider.get(), (FragmentNavigator) navigatorProvider.get());
    }
}
