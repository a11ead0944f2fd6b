package com.code.app.view.more;

import dagger.internal.Factory;

/**
 * Dagger factory of {@link MoreMenuViewModel} (AppComponent's view-model map); each get() builds a
 * new one.
 */
public final class MoreMenuViewModelFactory implements Factory<MoreMenuViewModel> {

    @Override
    public MoreMenuViewModel get() {
        return new MoreMenuViewModel();
    }

    public static final class InstanceHolder {
        public static final MoreMenuViewModelFactory INSTANCE = new MoreMenuViewModelFactory();
    }
}
