/*
 * Creates a DownloadListFragmentInjector for one fragment, handing over the component and activity
 * subcomponent it was built with.
 */
package app.di;

import com.code.app.view.download.DownloadListFragment;
import dagger.android.AndroidInjector;

public final class DownloadListFragmentInjectorFactory implements AndroidInjector.Factory {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public DownloadListFragmentInjectorFactory(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final AndroidInjector create(Object target) {
        ((DownloadListFragment) target).getClass();
        return new DownloadListFragmentInjector(component, subcomponent);
    }
}
