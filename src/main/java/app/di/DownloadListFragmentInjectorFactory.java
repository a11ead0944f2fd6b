package app.di;

import com.code.app.view.download.DownloadListFragment;
import injection.Injector;

public final class DownloadListFragmentInjectorFactory implements Injector.Factory {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public DownloadListFragmentInjectorFactory(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final Injector create(Object target) {
        ((DownloadListFragment) target).getClass();
        // Targets other than DownloadListFragment fail the cast above. The injector keeps both
        // components, not the target.
        return new DownloadListFragmentInjector(component, subcomponent);
    }
}
