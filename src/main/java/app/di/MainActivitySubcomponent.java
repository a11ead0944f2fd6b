/*
 * Gives each MainActivity its injection. The constructor builds one provider per fragment injector
 * factory over this subcomponent. dispatchingInjector then gathers those providers, together with
 * the AppComponent's activity and service providers, into a map keyed by class. inject installs
 * that injector and lazy wrappers of the AppComponent's providers into the activity it is given.
 * The AppComponent is shared and owns the app-wide providers; beyond its providers, this
 * subcomponent holds no state.
 */
package app.di;

import com.code.app.view.download.DownloadListFragment;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.reward.CongratulationFragment;
import com.code.app.view.main.reward.RewardProfileFragment;
import com.code.app.view.more.MoreTabFragment;
import com.code.app.view.more.PrivacyFragment;
import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.DoubleCheck;
import di.PreferencesProvider;

/**
 * MainActivity's subcomponent, made by MainActivityInjectorFactory for each activity instance.
 * It dispatches the injection of the fragments MainActivity hosts: the download list, the
 * congratulation dialog, the More tab (SubcomponentOne), the privacy page (SubcomponentTwo), the
 * reward profile (SubcomponentThree) and the site sign-in page (WebSignInFragmentInjectorFactory).
 */
public final class MainActivitySubcomponent implements AndroidInjector<Object> {

    /**
     * The parent component, whose providers back the activity's lazy fields and the activity and
     * service entries of the injector map.
     */
    public final AppComponent component;

    /** This subcomponent, read by the fragment injector factories it hands out. */
    public final MainActivitySubcomponent subcomponent = this;

    public final DownloadListFragmentInjectorFactoryProvider downloadListFragmentInjectorFactoryProvider;

    public final CongratulationFragmentInjectorFactoryProvider congratulationFragmentInjectorFactoryProvider;

    public final SubcomponentOneProvider moreTabFragmentInjectorFactoryProvider;

    public final SubcomponentTwoProvider privacyFragmentInjectorFactoryProvider;

    public final SubcomponentThreeProvider rewardProfileFragmentInjectorFactoryProvider;

    /**
     * Each fragment provider receives this subcomponent. The subcomponent field is already set at
     * that point, since field initializers run before the constructor body.
     */
    public MainActivitySubcomponent(AppComponent component) {
        this.component = component;
        this.downloadListFragmentInjectorFactoryProvider = new DownloadListFragmentInjectorFactoryProvider(this);
        this.congratulationFragmentInjectorFactoryProvider = new CongratulationFragmentInjectorFactoryProvider(this);
        this.moreTabFragmentInjectorFactoryProvider = new SubcomponentOneProvider(this);
        this.privacyFragmentInjectorFactoryProvider = new SubcomponentTwoProvider(this);
        this.rewardProfileFragmentInjectorFactoryProvider = new SubcomponentThreeProvider(this);
    }

    /**
     * A new dispatching injector over the activity-level and fragment-level injector factories.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DispatchingAndroidInjector<Object> dispatchingInjector() {
        // Keyed by class: the activity and service entries come from the AppComponent, and five
        // fragment entries come from the fields. WebSignInFragment gets a lambda that makes a new
        // factory on each get. The builder throws if a class key is put twice.
        ImmutableMap injectorFactories = ImmutableMap.builder()
                .put(MainActivity.class, component.mainActivityInjectorProvider)
                .put(com.code.app.view.download.AutoDownloadService.class, component.autoDownloadServiceInjectorProvider)
                .put(DownloadListFragment.class, downloadListFragmentInjectorFactoryProvider)
                .put(CongratulationFragment.class, congratulationFragmentInjectorFactoryProvider)
                .put(MoreTabFragment.class, moreTabFragmentInjectorFactoryProvider)
                .put(PrivacyFragment.class, privacyFragmentInjectorFactoryProvider)
                .put(RewardProfileFragment.class, rewardProfileFragmentInjectorFactoryProvider)
                .put(com.code.app.view.download.WebSignInFragment.class, (javax.inject.Provider) () -> new WebSignInFragmentInjectorFactory(component, this))
                .build();
        // The second map is empty, so no injector factories are keyed by class name.
        return DispatchingAndroidInjector_Factory.newInstance(injectorFactories, ImmutableMap.of());
    }

    @Override
    public void inject(Object target) {
        // Anything other than a MainActivity fails this cast with ClassCastException.
        MainActivity instance = (MainActivity) target;
        // A new dispatching injector is built on each inject call, so each activity instance gets
        // its own.
        DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingInjector());
        // DoubleCheck.lazy calls the provider on the first get and keeps the value inside that
        // Lazy. Each dependency is therefore resolved only when the activity first uses it, and at
        // most once per Lazy.
        instance.vmFactory = DoubleCheck.lazy((javax.inject.Provider) component.viewModelFactories);
        instance.adManager = DoubleCheck.lazy((javax.inject.Provider) component.adManagerProvider);
        instance.preferences = DoubleCheck.lazy((javax.inject.Provider) component.sharedPreferencesProvider);
        instance.appConfigRepository = DoubleCheck.lazy((javax.inject.Provider) component.configRepositoryProvider);
        instance.rewardAdManager = DoubleCheck.lazy((javax.inject.Provider) component.rewardAdManagerDelegate);
        // The promotion dialog's manager, over the ad settings and the default preferences.
        instance.promotionManager = DoubleCheck.lazy((javax.inject.Provider) new PreferencesProvider(component.adSettingsProvider, component.sharedPreferencesProvider));
    }
}
