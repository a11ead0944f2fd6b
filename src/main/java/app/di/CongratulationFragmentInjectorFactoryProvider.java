/*
 * Each get() returns a new CongratulationFragmentInjectorFactory built from the held
 * subcomponent's component and subcomponent fields.
 */
package app.di;

import javax.inject.Provider;

public final class CongratulationFragmentInjectorFactoryProvider implements Provider<Object> {

    public final MainActivitySubcomponent subcomponent;

    public CongratulationFragmentInjectorFactoryProvider(MainActivitySubcomponent subcomponent) {
        this.subcomponent = subcomponent;
    }

    @Override
    public final Object get() {
        return new CongratulationFragmentInjectorFactory(subcomponent.component, subcomponent.subcomponent);
    }
}
