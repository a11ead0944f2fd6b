/*
 * Each get() builds a new SubcomponentThree from the held subcomponent's component and
 * subcomponent fields; nothing is cached here.
 */
package app.di;

import javax.inject.Provider;

public final class SubcomponentThreeProvider implements Provider<Object> {

    public final MainActivitySubcomponent subcomponent;

    public SubcomponentThreeProvider(MainActivitySubcomponent subcomponent) {
        this.subcomponent = subcomponent;
    }

    @Override
    public final Object get() {
        return new SubcomponentThree(subcomponent.component, subcomponent.subcomponent);
    }
}
