/*
 * Each get() fetches the map from the provider anew and wraps it in a new ViewModelFactory.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import app.viewmodel.ViewModelFactory;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory of the app's {@link ViewModelFactory} (AppComponent.viewModelFactories) over the
 * component's map of view-model providers.
 */
public final class ViewModelFactoryFactory implements Factory<ViewModelFactory> {
    private final Provider<? extends Map<?, ?>> creatorsProvider;

    public ViewModelFactoryFactory(Provider<? extends Map<?, ?>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ViewModelFactory get() {
        // The cast through Map<?, ?> retypes the wildcard map without a check, so its keys and
        // values are not verified here.
        return new ViewModelFactory(
                (Map<Class<? extends ViewModel>, Provider<ViewModel>>) (Map<?, ?>) creatorsProvider.get());
    }
}
