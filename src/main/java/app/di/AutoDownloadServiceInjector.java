/*
 * Fills an AutoDownloadService's fields with Lazy wrappers over the component's shared-preferences
 * and service-registry providers, so neither is built until the service first uses it.
 */
package app.di;

import com.code.app.view.download.AutoDownloadService;
import dagger.android.AndroidInjector;
import dagger.internal.DoubleCheck;

public final class AutoDownloadServiceInjector implements AndroidInjector {

    public final AppComponent component;

    public AutoDownloadServiceInjector(AppComponent component) {
        this.component = component;
    }

    @Override
    public final void inject(Object target) {
        // The cast throws ClassCastException if the dispatcher hands over any other type.
        AutoDownloadService instance = (AutoDownloadService) target;
        instance.socialInteractor = DoubleCheck.lazy((javax.inject.Provider) component.serviceRegistryProvider);
        // sharedPreferencesProvider is cached, so this Lazy yields the same object the application
        // and fragments get.
        instance.sharedPreferences = DoubleCheck.lazy((javax.inject.Provider) component.sharedPreferencesProvider);
    }
}
