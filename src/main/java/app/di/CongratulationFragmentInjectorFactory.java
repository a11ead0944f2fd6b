/*
 * Creates a CongratulationFragmentInjector for one fragment, passing along the component and
 * subcomponent it was built with.
 */
package app.di;

import com.code.app.view.main.reward.CongratulationFragment;
import dagger.android.AndroidInjector;

public final class CongratulationFragmentInjectorFactory implements AndroidInjector.Factory {

    public final AppComponent component;
    public final MainActivitySubcomponent subcomponent;

    public CongratulationFragmentInjectorFactory(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public final AndroidInjector create(Object target) {
        ((CongratulationFragment) target).getClass();
        return new CongratulationFragmentInjector(component, subcomponent);
    }
}
