/*
 * Creates a new MainActivitySubcomponent for each MainActivity it receives, so each activity
 * instance gets its own subcomponent over the shared component.
 */
package app.di;

import com.code.app.view.main.MainActivity;
import dagger.android.AndroidInjector;

public final class MainActivityInjectorFactory implements AndroidInjector.Factory {

    public final AppComponent component;

    public MainActivityInjectorFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public final AndroidInjector create(Object target) {
        ((MainActivity) target).getClass();
        return new MainActivitySubcomponent(component);
    }
}
