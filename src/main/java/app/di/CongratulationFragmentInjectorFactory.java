package app.di;

import com.code.app.view.main.reward.CongratulationFragment;
import injection.Injector;

public final class CongratulationFragmentInjectorFactory implements Injector.Factory {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public CongratulationFragmentInjectorFactory(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final Injector create(Object target) {
        ((CongratulationFragment) target).getClass();
        // Targets other than CongratulationFragment fail the cast above. The new injector keeps
        // the root component and the activity subcomponent, not the target.
        return new CongratulationFragmentInjector(component, subcomponent);
    }
}
