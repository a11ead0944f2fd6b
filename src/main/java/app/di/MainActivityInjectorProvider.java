/*
 * Gives the dispatching injector a new MainActivityInjectorFactory on each get(), bound to
 * component.self.
 */
package app.di;

import javax.inject.Provider;

public final class MainActivityInjectorProvider implements Provider<Object> {

    public final AppComponent component;

    public MainActivityInjectorProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    @Override
    public final Object get() {
        return new MainActivityInjectorFactory(component.self);
    }
}
