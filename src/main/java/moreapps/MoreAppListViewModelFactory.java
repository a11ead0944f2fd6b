package moreapps;

import com.code.app.view.more.apps.MoreAppListViewModel;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link MoreAppListViewModel} (AppComponent's view-model map); each get()
 * builds a new one.
 */
public final class MoreAppListViewModelFactory implements Factory<MoreAppListViewModel> {

    @Override
    public MoreAppListViewModel get() {
        return new MoreAppListViewModel();
    }

    public static final class InstanceHolder {
        public static final MoreAppListViewModelFactory INSTANCE = new MoreAppListViewModelFactory();
    }
}
