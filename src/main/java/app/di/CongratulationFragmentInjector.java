package app.di;

import com.code.app.view.main.reward.CongratulationFragment;
import injection.Injector;
import internal.DoubleCheck;

public final class CongratulationFragmentInjector implements Injector {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public CongratulationFragmentInjector(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final void inject(Object target) {
        CongratulationFragment instance = (CongratulationFragment) target;
        // Child injection comes from the activity subcomponent, not the root component; the
        // view-model factory below comes from the root.
        instance.viewDependencies = subcomponent.dispatchingInjector();
        instance.viewModelFactory = DoubleCheck.lazy(component.viewModelFactories);
    }
}
