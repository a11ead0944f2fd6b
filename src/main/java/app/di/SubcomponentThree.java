/*
 * For each RewardProfileFragment, builds an injector that sets the fragment's dispatching injector
 * from the activity subcomponent and two lazily provided fields from the app component. Each
 * DoubleCheck.lazy wrapper calls its provider only on the first get(), so neither provider is
 * called until the fragment asks for its value.
 */
package app.di;

import com.code.app.view.main.reward.RewardProfileFragment;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;

/**
 * Injector factory of RewardProfileFragment inside MainActivity's subcomponent: each create() gives an injector
 * that fills the fragment's dispatching injector, its view-model factory and its own fields.
 */
public final class SubcomponentThree implements AndroidInjector.Factory<Object> {

    public final AppComponent component;

    public final MainActivitySubcomponent subcomponent;

    public SubcomponentThree(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public AndroidInjector<Object> create(Object target) {
        ((RewardProfileFragment) target).getClass();
        return new AndroidInjector<Object>() {
            @Override
            public void inject(Object target) {
                // A target that is not a RewardProfileFragment throws ClassCastException here.
                RewardProfileFragment instance = (RewardProfileFragment) target;
                DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
                instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
                instance.rewardAdManager = DoubleCheck.lazy((javax.inject.Provider) component.rewardAdManagerDelegate);
            }
        };
    }
}
