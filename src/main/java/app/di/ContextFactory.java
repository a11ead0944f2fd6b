package app.di;

import android.content.Context;

import app.list.FragmentNavigator;
import com.pelteto.lib.BillingManager;

/**
 * Builds one of the two context-only bindings of AppComponent, chosen by index: 0 the
 * FragmentNavigator (AppComponent.settingsHolder, handed to RewardAdManager, the More tab, the
 * download list and DownloadInputController), 1 the BillingManager. A new object on each get();
 * AppComponent wraps the billing one in DoubleCheck.
 */
public final class ContextFactory implements dagger.internal.Factory<Object> {
    public final javax.inject.Provider<?> contextProvider;

    public final int index;

    public ContextFactory(javax.inject.Provider<?> contextProvider, int index) {
        this.contextProvider = contextProvider;
        this.index = index;
    }

    @Override
    public Object get() {
        Context context = (Context) contextProvider.get();
        switch (index) {
            case 0:
                return new FragmentNavigator(context);
            default:
                return new BillingManager(context);
        }
    }
}
