/*
 * Injects a DownloadListFragment. It sets the fragment's AndroidInjector from the activity
 * subcomponent, then gives each dependency field a Lazy over the matching AppComponent provider,
 * so nothing is built until the fragment calls get().
 */
package app.di;

import com.code.app.view.download.DownloadListFragment;
import dagger.android.AndroidInjector;
import dagger.internal.DoubleCheck;

public final class DownloadListFragmentInjector implements AndroidInjector {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public DownloadListFragmentInjector(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final void inject(Object target) {
        // The cast throws ClassCastException for any other target type.
        DownloadListFragment instance = (DownloadListFragment) target;
        dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
        instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
        instance.preferencesProvider = DoubleCheck.lazy((javax.inject.Provider) component.sharedPreferencesProvider);
        instance.adManagerProvider = DoubleCheck.lazy((javax.inject.Provider) component.adManagerProvider);
        // Wraps the delegate rather than the real provider. That works because the AppComponent
        // constructor sets the delegate before any fragment can be injected.
        instance.rewardAdManagerProvider = DoubleCheck.lazy((javax.inject.Provider) component.rewardAdManagerDelegate);
        instance.errorReportProvider = DoubleCheck.lazy((javax.inject.Provider) component.errorReportProvider);
        // billingManagerProvider is cached, so this Lazy yields the same billing manager the rest
        // of the app gets.
        instance.pelteToProvider = DoubleCheck.lazy((javax.inject.Provider) component.billingManagerProvider);
        // settingsHolder is not cached by the component, so this Lazy calls ContextFactory's get()
        // itself on first use.
        instance.adConfigProvider = DoubleCheck.lazy((javax.inject.Provider) component.settingsHolder);
    }
}
