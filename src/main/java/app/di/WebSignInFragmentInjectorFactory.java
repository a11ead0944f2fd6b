package app.di;

import com.code.app.view.download.WebSignInFragment;

import android.content.SharedPreferences;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;

/**
 * Injector factory of WebSignInFragment (the site sign-in page the input dialog opens) inside
 * MainActivity's subcomponent: it fills the fragment's dispatching injector, its view-model factory
 * and the preferences the sign-in cookies are stored in (the ones the app's cookie jar reads).
 */
public final class WebSignInFragmentInjectorFactory implements AndroidInjector.Factory<Object> {

    public final AppComponent component;

    public final MainActivitySubcomponent subcomponent;

    public WebSignInFragmentInjectorFactory(AppComponent component, MainActivitySubcomponent subcomponent) {
        this.component = component;
        this.subcomponent = subcomponent;
    }

    @Override
    public AndroidInjector<Object> create(Object target) {
        return new AndroidInjector<Object>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void inject(Object target) {
                WebSignInFragment instance = (WebSignInFragment) target;
                DaggerFragment_MembersInjector.injectAndroidInjector(instance, subcomponent.dispatchingInjector());
                instance.viewModelFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
                instance.preferences = (SharedPreferences) component.sharedPreferencesProvider.get();
            }
        };
    }
}
