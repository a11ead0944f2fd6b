package app.di;

import com.code.app.view.more.PrivacyFragment;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;

/**
 * Injector factory of PrivacyFragment inside MainActivity's subcomponent: each create() gives an injector
 * that fills the fragment's dispatching injector, its view-model factory and its own fields.
 */
public final class SubcomponentTwo implements AndroidInjector.Factory<Object> {

    public final AppComponent component;

    public final MainActivitySubcomponent subcomponent;

    public SubcomponentTwo(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public AndroidInjector<Object> create(Object target) {
        ((PrivacyFragment) target).getClass();
        return new AndroidInjector<Object>() {
            @Override
            public void inject(Object target) {
                PrivacyFragment instance = (PrivacyFragment) target;
                DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
                instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);

            }
        };
    }
}
