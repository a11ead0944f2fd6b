package com.code.app.view.main.reward;

import app.clips.ProfileRepository;
import com.code.data.datastore.DataStoreDependencies2;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Two bindings of AppComponent merged into one factory, chosen by kind: 0 a new
 * RewardProfileViewModel whose reward ad manager is looked up lazily from the provider, 1 the
 * ProfileRepository over the provider's DataStoreDependencies2.
 */
public final class RewardProfileViewModelFactory implements Factory<Object> {
    private final Provider<?> provider;
    private final int kind;

    public RewardProfileViewModelFactory(Provider<?> provider, int kind) {
        this.provider = provider;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get() {
        if (kind == 0) {
            RewardProfileViewModel viewModel = new RewardProfileViewModel();
            viewModel.rewardAdManager = DoubleCheck.lazy((Provider<RewardAdManager>) provider);
            return viewModel;
        }
        return new ProfileRepository((DataStoreDependencies2) provider.get());
    }
}
