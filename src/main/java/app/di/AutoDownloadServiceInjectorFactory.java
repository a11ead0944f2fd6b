/*
 * Turns an AutoDownloadService into an injector bound to the component.
 */
package app.di;

import com.code.app.view.download.AutoDownloadService;
import dagger.android.AndroidInjector;

public final class AutoDownloadServiceInjectorFactory implements AndroidInjector.Factory {

    public final AppComponent component;

    public AutoDownloadServiceInjectorFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public final AndroidInjector create(Object target) {
        ((AutoDownloadService) target).getClass();
        return new AutoDownloadServiceInjector(component);
    }
}
