/*
 * Injects a CongratulationFragment. It sets the fragment's own AndroidInjector from the activity
 * subcomponent, so the fragment can inject its children, and gives the fragment a Lazy over the
 * component's cached ViewModelFactory.
 */
package app.di;

import com.code.app.view.main.reward.CongratulationFragment;
import dagger.android.AndroidInjector;
import dagger.internal.DoubleCheck;

public final class CongratulationFragmentInjector implements AndroidInjector {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public CongratulationFragmentInjector(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final void inject(Object target) {
        // The cast throws ClassCastException for any other target type.
        CongratulationFragment instance = (CongratulationFragment) target;
        // Uses the dispatcher of the subcomponent this injector was created with, so nested
        // injection stays inside the same activity's graph.
        dagger.android.support.DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
        instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
    }
}
