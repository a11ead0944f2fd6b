/*
 * For each MoreTabFragment, builds an injector that fills the fragment's fields from two sources:
 * the dispatching injector from the activity subcomponent, and everything else from the app
 * component. Five of the fields get DoubleCheck.lazy wrappers, which call their provider only on
 * the first get() and reuse that value afterwards.
 */
package app.di;

import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.MoreMenuHolder;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;

/**
 * Injector factory of MoreTabFragment inside MainActivity's subcomponent: each create() gives an injector
 * that fills the fragment's dispatching injector, its view-model factory and its own fields.
 */
public final class SubcomponentOne implements AndroidInjector.Factory<Object> {

    public final AppComponent component;

    public final MainActivitySubcomponent subcomponent;

    public SubcomponentOne(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public AndroidInjector<Object> create(Object target) {
        ((MoreTabFragment) target).getClass();
        // The injector casts whatever inject() receives, not the object given to create(), so a
        // target of another type throws ClassCastException.
        return new AndroidInjector<Object>() {
            @Override
            public void inject(Object target) {
                MoreTabFragment instance = (MoreTabFragment) target;
                DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
                instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
                instance.pelteTo = DoubleCheck.lazy((javax.inject.Provider) component.billingManagerProvider);
                // The menu holder is made anew at each injection, and it reads the ad settings now
                // rather than on first use.
                instance.menuManager = new MoreMenuHolder(component.application, component.adSettingsProvider.get());
                instance.appConfigRepository = DoubleCheck.lazy((javax.inject.Provider) component.configRepositoryProvider);
                instance.rewardAdManager = DoubleCheck.lazy((javax.inject.Provider) component.rewardAdManagerDelegate);
                instance.navigator = DoubleCheck.lazy((javax.inject.Provider) component.settingsHolder);
            }
        };
    }
}
