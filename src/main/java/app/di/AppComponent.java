/*
 * Builds and wires the app-wide object graph. The constructor creates each provider once, in
 * dependency order, and keeps it in a field. The other methods hand those providers out. Most
 * providers are wrapped in DoubleCheck, so the first get() builds the object and later calls
 * return that same object. inject() fills MainApplication's fields and installs a dispatching
 * injector that routes MainActivity and AutoDownloadService to their injector factories. The
 * injector classes in this package read this component's public fields directly, so the
 * constructor, including the reward delegate hand-off, must finish before inject() or any injector
 * calls get().
 */
package app.di;

import app.ads3.FactoryProvider;
import ads.PremiumAdManagerFactory;
import app.ads3.PremiumAdSettings;
import app.ads.AdManager;
import app.ads.AdSettings;
import holders.AdHolder;
import holders.BannerAdHolder;
import holders.InterstitialAdHolder;
import holders.NativeAdHolder;
import holders.OpenAppAdHolder;
import android.app.Application;
import android.content.SharedPreferences;
import app.network.InstagramApi;
import app.network.TwitchAuthApi;
import app.network.TwitchVideoApi;
import assets.AppAssetsManagerFactory;
import app.downloader.client.ClientFactory;
import app.downloader.client.DownloadClient;
import clips.ClipProvider;
import clips.ClipProviderFactory;
import com.code.app.MainApplication;
import com.code.app.data.AppConfigRepository;
import com.code.app.data.DataServiceFactory;
import com.code.app.view.download.AutoDownloadService;
import com.code.app.view.download.DownloadInputController;
import com.code.app.view.download.DownloadListViewModel;
import com.code.app.view.download.DownloadListViewModelFactory;
import com.code.app.view.download.filelist.FileInfoListViewModel;
import com.code.app.view.download.interactor.InteractorFactory;
import com.code.app.view.main.MainActivity;
import com.code.app.view.main.report.ErrorReportCallback;
import com.code.app.view.main.report.ReportFactory;
import com.code.app.view.main.reward.RewardAdManager;
import com.code.app.view.main.reward.RewardAdManagerFactory;
import com.code.app.view.main.reward.RewardProfileViewModel;
import com.code.app.view.main.reward.RewardProfileViewModelFactory;
import com.code.app.view.main.utils.AppAssetsManager;
import com.code.app.view.more.MoreMenuViewModel;
import com.code.app.view.more.MoreMenuViewModelFactory;
import com.code.app.view.more.apps.MoreAppListViewModel;
import com.code.data.datastore.DataStoreConfig;
import com.code.data.datastore.DataStoreDependencies;
import com.code.data.datastore.DataStoreDependencies2;
import com.code.data.datastore.DataStoreDependencies2Provider;
import com.code.data.datastore.DataStoreDependenciesProvider;
import com.code.data.datastore.PinterestService;
import com.code.data.datastore.PinterestServiceProvider;
import com.code.data.datastore.ScrapperFactory;
import com.code.data.datastore.ScrapperFactoryProvider;
import com.code.data.datastore.TwitchDataStore;
import com.code.data.datastore.TwitchDataStoreProvider;
import com.code.data.utils.DataUtils;
import com.code.data.utils.DataUtilsFactory;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.pelteto.lib.BillingManager;
import filelist.FileInfoListViewModelFactory;
import javax.inject.Provider;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.AndroidInjector;
import login.GenericInteractor;
import interactors.GenericInteractorFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import app.mapper.InstagramMediaMapper;
import mappers.InstagramMediaMapperFactory;
import mappers.MapperFactory;
import mappers.PreferenceMapper;
import app.mapper.WebViewResultMapper;
import mappers.WebViewResultMapperFactory;
import di.AdSettingsProvider;
import di.SettingsProvider;
import di.ManagerInteractorProvider;
import di.RemoteConfigProvider;
import di.ConfigProvider;
import di.PreferencesProvider;
import di.AdConfigProvider;
import di.ContextProvider;
import di.AdModule;
import di.AppModule;
import androidx.room.SchedulerModule;
import di.HttpClientProvider;
import di.SchedulerProvider;
import di.InstagramServiceProvider;
import di.ServiceRegistryProvider;
import di.SharedPreferencesProvider;
import di.TwitchAuthProvider;
import di.TwitchVideoApiProvider;
import moreapps.MoreAppListViewModelFactory;
import dagger.internal.Preconditions;
import io.reactivex.rxjava3.core.Scheduler;
import app.clips.ClipResolver;
import app.clips.FallbackMediaSource;
import app.clips.InstagramApiMediaSource;
import sources.InstagramApiMediaSourceProvider;
import app.clips.InstagramMediaSource;
import app.clips.ProfileRepository;
import app.clips.WebViewMediaSource;
import app.billing.SubscriptionProducts;
import subscriptions.SubscriptionProductsFactory;
import app.executor.UiThread;
import threads.MainThreadFactory;
import app.executor.PostExecutionThread;
import app.viewmodel.ViewModelFactory;
import viewmodel.ViewModelFactoryFactory;

public final class AppComponent implements AndroidInjector<MainApplication> {

    /**
     * Refers to this same instance. The injector providers pass component.self along, so every
     * injector factory they create is bound to this component.
     */
    public final AppComponent self = this;

    /**
     * Kept after construction so inject() can null-check it; the constructor also passes it to
     * several providers.
     */
    public final AppModule applicationModule;

    public final Application application;

    /**
     * Built before the null check on the Application; inject() puts this provider and the one
     * below into the dispatching map under their target classes.
     */
    public MainActivityInjectorProvider mainActivityInjectorProvider;

    public AutoDownloadServiceInjectorProvider autoDownloadServiceInjectorProvider;

    /**
     * Wraps the Application passed in. Nearly every provider here that needs the Application gets
     * this factory rather than the instance.
     */
    public dagger.internal.Factory applicationFactory;

    public Provider<AppAssetsManager> assetsProvider;

    public Provider<BillingManager> billingManagerProvider;

    /**
     * Placeholder that breaks a construction cycle. premiumAdSettingsProvider needs the reward ad
     * manager, while the reward ad manager needs adManagerProvider, then premiumAdManagerProvider,
     * then adSettingsProvider, then premiumAdSettingsProvider. Calling get() on it before the
     * constructor sets its delegate throws IllegalStateException.
     */
    public DelegateFactory rewardAdManagerDelegate;

    public Provider<PremiumAdSettings> premiumAdSettingsProvider;

    public Provider<AdSettings> adSettingsProvider;

    public Provider<InterstitialAdHolder> adLoaderProvider;

    public Provider<BannerAdHolder> adHolderProvider;

    public Provider<OpenAppAdHolder> adStoreProvider;

    public Provider<AdHolder> adCallbackProvider;

    /**
     * This field and the two below all yield NativeAdHolder, but each is a separate DoubleCheck
     * that caches its own result. They reach PremiumAdManagerFactory in this order.
     */
    public Provider<NativeAdHolder> adOptionsProvider;

    public Provider<NativeAdHolder> adStateProvider;

    public Provider<NativeAdHolder> adRequestProvider;

    public Provider<app.ads3.AdManager> premiumAdManagerProvider;

    public Provider<AdManager> adManagerProvider;

    public Provider<Gson> gsonProvider;

    /**
     * Not wrapped in DoubleCheck, so this component caches nothing for it and each get() goes to
     * ContextFactory itself. The same holds for serviceRegistryProvider, downloaderProvider and
     * the two view model factories.
     */
    public ContextFactory settingsHolder;

    /**
     * Used by the interactor, config and PinterestService chains; ioSchedulerProvider below is a
     * separate binding used only by the download interactor factory.
     */
    public Provider<Scheduler> schedulerProvider;

    public Provider<UiThread> mainThreadProvider;

    public Provider<PostExecutionThread> postExecutionThreadProvider;

    public Provider<DataUtils> dataUtilsProvider;

    public Provider<WebViewResultMapper> webViewResultMapperProvider;

    public Provider<ScrapperFactory> scrapperFactoryProvider;

    public Provider<WebViewMediaSource> webViewMediaSourceProvider;

    public ServiceRegistryProvider serviceRegistryProvider;

    public Provider<SharedPreferences> sharedPreferencesProvider;

    public Provider<AppConfigRepository> appConfigRepositoryProvider;

    public Provider<com.code.data.utils.AppConfigRepository> configRepositoryProvider;

    public FactoryProvider downloaderProvider;

    public Provider<ErrorReportCallback> errorReportProvider;

    public Provider<okhttp3.OkHttpClient> okHttpClientProvider;

    public Provider<PreferenceMapper> preferenceMapperProvider;

    public Provider<PinterestService> pinterestServiceProvider;

    public Provider<InstagramApiMediaSource> instagramApiMediaSourceProvider;

    public Provider<InstagramApi> instagramApiProvider;

    public Provider<InstagramMediaMapper> instagramMediaMapperProvider;

    public Provider<DataStoreDependencies> dataStoreDependenciesProvider;

    public Provider<InstagramMediaSource> instagramMediaSourceProvider;

    public Provider<DataStoreConfig> dataStoreConfigProvider;

    public Provider<FallbackMediaSource> fallbackMediaSourceProvider;

    public Provider<DataStoreDependencies2> dataStoreDependencies2Provider;

    public Provider<ProfileRepository> profileRepositoryProvider;

    public Provider<TwitchAuthApi> twitchAuthApiProvider;

    public Provider<TwitchVideoApi> twitchVideoApiProvider;

    public Provider<ClipProvider> clipProvider;

    public Provider<TwitchDataStore> twitchDataStoreProvider;

    public Provider<ClipResolver> clipResolverProvider;

    public Provider<Scheduler> ioSchedulerProvider;

    /**
     * Kept as a field and also registered in the view model map under DownloadListViewModel.
     */
    public DownloadListViewModelFactory downloadListViewModelFactory;

    public RewardProfileViewModelFactory rewardProfileViewModelFactory;

    /**
     * Shared by the fragment injectors, which each wrap it in their own Lazy; the DoubleCheck
     * makes them all reach one ViewModelFactory.
     */
    public Provider<ViewModelFactory> viewModelFactories;

    public Provider<SubscriptionProducts> subscriptionProductsProvider;

    /**
     * Each provider's constructor receives fields assigned on earlier lines. Moving an assignment
     * above one of its dependencies would compile but pass null, because the field would not be
     * set yet.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AppComponent(SchedulerModule serviceModule, AdModule dataModule, AppModule applicationModule, Application instance) {

        this.applicationModule = applicationModule;
        this.application = instance;

        this.mainActivityInjectorProvider = new MainActivityInjectorProvider(this);
        this.autoDownloadServiceInjectorProvider = new AutoDownloadServiceInjectorProvider(this);
        // Runs after the two injector providers are built, but before any provider captures the
        // Application.
        if (instance == null) {
            throw new NullPointerException("instance cannot be null");
        }
        this.applicationFactory = InstanceFactory.create(instance);
        // DoubleCheck.provider calls the wrapped provider's get() once, under a lock, and returns
        // that cached result afterwards.
        this.assetsProvider = DoubleCheck.provider((Provider) AppAssetsManagerFactory.InstanceHolder.INSTANCE);
        // Several factory classes here take a trailing int and are reused for fields of unrelated
        // types. Examples are ContextFactory with 1 here and 0 for settingsHolder, and
        // ClientFactory, DataServiceFactory and AdSettingsProvider further down. The number is
        // what tells those bindings apart.
        this.billingManagerProvider = DoubleCheck.provider((Provider) new ContextFactory(applicationFactory, 1));
        this.rewardAdManagerDelegate = new DelegateFactory<>();
        // Receives the delegate while it is still empty, so nothing may call get() through this
        // provider until setDelegate runs below.
        this.premiumAdSettingsProvider = DoubleCheck.provider((Provider) new FactoryProvider(billingManagerProvider, rewardAdManagerDelegate));
        this.adSettingsProvider = DoubleCheck.provider((Provider) new PreferencesProvider(dataModule, premiumAdSettingsProvider));
        this.adLoaderProvider = DoubleCheck.provider((Provider) new FactoryProvider(dataModule, adSettingsProvider, 1));
        this.adHolderProvider = DoubleCheck.provider((Provider) new SettingsProvider(dataModule, adSettingsProvider));
        this.adStoreProvider = DoubleCheck.provider((Provider) new ContextProvider(dataModule, applicationFactory, adSettingsProvider));
        this.adCallbackProvider = DoubleCheck.provider((Provider) new AdSettingsProvider(dataModule, adSettingsProvider, 0));
        this.adOptionsProvider = DoubleCheck.provider((Provider) new RemoteConfigProvider(dataModule, adSettingsProvider));
        this.adStateProvider = DoubleCheck.provider((Provider) new AdConfigProvider(dataModule, adSettingsProvider));
        this.adRequestProvider = DoubleCheck.provider((Provider) new ConfigProvider(dataModule, adSettingsProvider));
        // Nine positional providers. Because the casts are raw, swapping two arguments would still
        // compile but wire the wrong holder, most easily among the three NativeAdHolder providers.
        this.premiumAdManagerProvider = DoubleCheck.provider((Provider) new PremiumAdManagerFactory(assetsProvider, adLoaderProvider, adHolderProvider, adStoreProvider, adCallbackProvider, adOptionsProvider, adStateProvider, adRequestProvider, adSettingsProvider));
        // This is the provider RewardAdManagerFactory reads, closing the cycle that the delegate
        // stands in for.
        this.adManagerProvider = DoubleCheck.provider((Provider) new ManagerInteractorProvider(dataModule, premiumAdManagerProvider));
        this.gsonProvider = DoubleCheck.provider((Provider) new DataServiceFactory(applicationModule, 2));
        this.settingsHolder = new ContextFactory(applicationFactory, 0);
        // Kept local; after setDelegate the only way to reach it is through
        // rewardAdManagerDelegate.
        Provider rewardAdManagerProvider = DoubleCheck.provider((Provider) new RewardAdManagerFactory(applicationFactory, adManagerProvider, gsonProvider, assetsProvider, settingsHolder));
        // The delegate was handed out above before its target existed; it may only be set once.
        // From here on, get() on the delegate (inject() and DownloadListFragmentInjector use it)
        // reaches the provider just built.
        DelegateFactory.setDelegate(rewardAdManagerDelegate, rewardAdManagerProvider);
        this.schedulerProvider = DoubleCheck.provider((Provider) new ClientFactory(serviceModule, 2));
        this.mainThreadProvider = DoubleCheck.provider((Provider) MainThreadFactory.InstanceHolder.INSTANCE);
        // Same class as adCallbackProvider, but built from serviceModule with index 1, turning
        // mainThreadProvider into the PostExecutionThread that the data chains below use.
        this.postExecutionThreadProvider = DoubleCheck.provider((Provider) new AdSettingsProvider(serviceModule, mainThreadProvider, 1));
        this.dataUtilsProvider = DoubleCheck.provider((Provider) DataUtilsFactory.InstanceHolder.INSTANCE);
        this.webViewResultMapperProvider = DoubleCheck.provider((Provider) WebViewResultMapperFactory.InstanceHolder.INSTANCE);
        this.scrapperFactoryProvider = DoubleCheck.provider((Provider) new ScrapperFactoryProvider(applicationFactory, postExecutionThreadProvider, dataUtilsProvider, webViewResultMapperProvider));
        this.webViewMediaSourceProvider = DoubleCheck.provider((Provider) new MapperFactory(scrapperFactoryProvider, 1));
        // Interactor chain built as locals: this factory feeds interactorRegistryFactory, which
        // feeds serviceRegistryProvider. Only the last one is kept.
        GenericInteractorFactory genericInteractorFactory = new GenericInteractorFactory(applicationFactory, schedulerProvider, postExecutionThreadProvider, webViewMediaSourceProvider);
        ManagerInteractorProvider interactorRegistryFactory = new ManagerInteractorProvider(applicationFactory, genericInteractorFactory);
        // Uncached. Each Lazy made from it in inject(), createDownloadViewDependencies() and
        // AutoDownloadServiceInjector calls its get() on first use and then keeps that value for
        // itself.
        this.serviceRegistryProvider = new ServiceRegistryProvider(applicationModule, applicationFactory, (Provider) interactorRegistryFactory);
        this.sharedPreferencesProvider = DoubleCheck.provider((Provider) new SharedPreferencesProvider(applicationModule, applicationFactory));
        this.appConfigRepositoryProvider = DoubleCheck.provider((Provider) new DataServiceFactory(dataUtilsProvider, 0));
        // Local config factory. Only configRepositoryProvider keeps a reference to it.
        HttpClientProvider configFactory = new HttpClientProvider(schedulerProvider, postExecutionThreadProvider, appConfigRepositoryProvider);
        this.configRepositoryProvider = DoubleCheck.provider((Provider) new RemoteConfigProvider(applicationFactory, configFactory));
        ClientFactory clientFactory = new ClientFactory(applicationFactory, 0);
        // Uncached, built from a local ClientFactory; DownloadListViewModelFactory and
        // createDownloadViewDependencies() both read it.
        this.downloaderProvider = new FactoryProvider(applicationModule, clientFactory, 2);
        this.errorReportProvider = DoubleCheck.provider((Provider) ReportFactory.SingletonHolder.instance);
        this.okHttpClientProvider = DoubleCheck.provider((Provider) new HttpClientProvider(applicationModule, applicationFactory, sharedPreferencesProvider));
        this.preferenceMapperProvider = DoubleCheck.provider((Provider) new MapperFactory(sharedPreferencesProvider, 0));
        // Nine providers, in the order PinterestServiceProvider's constructor expects;
        // instagramApiMediaSourceProvider is built from this result.
        this.pinterestServiceProvider = DoubleCheck.provider((Provider) new PinterestServiceProvider(applicationFactory, gsonProvider, okHttpClientProvider, preferenceMapperProvider, webViewResultMapperProvider, schedulerProvider, postExecutionThreadProvider, dataUtilsProvider, (Provider) errorReportProvider));
        this.instagramApiMediaSourceProvider = DoubleCheck.provider((Provider) new InstagramApiMediaSourceProvider(pinterestServiceProvider));
        this.instagramApiProvider = DoubleCheck.provider((Provider) new InstagramServiceProvider(applicationModule, okHttpClientProvider, gsonProvider));
        this.instagramMediaMapperProvider = DoubleCheck.provider((Provider) InstagramMediaMapperFactory.InstanceHolder.INSTANCE);
        this.dataStoreDependenciesProvider = DoubleCheck.provider((Provider) new DataStoreDependenciesProvider(applicationFactory, instagramApiProvider, instagramMediaMapperProvider, postExecutionThreadProvider, webViewResultMapperProvider, dataUtilsProvider));
        this.instagramMediaSourceProvider = DoubleCheck.provider((Provider) new ClientFactory(dataStoreDependenciesProvider, 1));
        this.dataStoreConfigProvider = DoubleCheck.provider((Provider) new InteractorFactory(applicationFactory, postExecutionThreadProvider, dataUtilsProvider, 1));
        this.fallbackMediaSourceProvider = DoubleCheck.provider((Provider) new SchedulerProvider(dataStoreConfigProvider, 1));
        this.dataStoreDependencies2Provider = DoubleCheck.provider((Provider) new DataStoreDependencies2Provider(applicationFactory, postExecutionThreadProvider, dataUtilsProvider));
        this.profileRepositoryProvider = DoubleCheck.provider((Provider) new RewardProfileViewModelFactory(dataStoreDependencies2Provider, 1));
        this.twitchAuthApiProvider = DoubleCheck.provider((Provider) new TwitchAuthProvider(applicationModule, okHttpClientProvider, gsonProvider));
        this.twitchVideoApiProvider = DoubleCheck.provider((Provider) new TwitchVideoApiProvider(applicationModule, okHttpClientProvider, gsonProvider));
        this.clipProvider = DoubleCheck.provider((Provider) ClipProviderFactory.InstanceHolder.INSTANCE);
        this.twitchDataStoreProvider = DoubleCheck.provider((Provider) new TwitchDataStoreProvider(applicationFactory, postExecutionThreadProvider, dataUtilsProvider, webViewResultMapperProvider, twitchAuthApiProvider, twitchVideoApiProvider, clipProvider));
        this.clipResolverProvider = DoubleCheck.provider((Provider) new DataServiceFactory(twitchDataStoreProvider, 1));
        // Separate Scheduler binding from serviceModule with index 0, used only by
        // downloadInteractorFactory below.
        this.ioSchedulerProvider = DoubleCheck.provider((Provider) new SchedulerProvider(serviceModule, 0));
        InteractorFactory downloadInteractorFactory = new InteractorFactory(ioSchedulerProvider, postExecutionThreadProvider, applicationFactory, 0);
        this.downloadListViewModelFactory = new DownloadListViewModelFactory(sharedPreferencesProvider, applicationFactory, (Provider) downloadInteractorFactory, (Provider) downloaderProvider);
        // Reads the reward ad manager through the delegate, which was set above, so get() on it
        // succeeds.
        this.rewardProfileViewModelFactory = new RewardProfileViewModelFactory(rewardAdManagerDelegate, 0);
        // Capacity 5 matches the five put() calls below. Keys are view model classes and values
        // are their providers; a class not put here has no entry in the map.
        MapProviderFactory.Builder viewModelMapBuilder = MapProviderFactory.builder(5);
        viewModelMapBuilder.put(MoreMenuViewModel.class, MoreMenuViewModelFactory.InstanceHolder.INSTANCE);
        viewModelMapBuilder.put(MoreAppListViewModel.class, MoreAppListViewModelFactory.InstanceHolder.INSTANCE);
        viewModelMapBuilder.put(DownloadListViewModel.class, downloadListViewModelFactory);
        viewModelMapBuilder.put(FileInfoListViewModel.class, FileInfoListViewModelFactory.InstanceHolder.INSTANCE);
        viewModelMapBuilder.put(RewardProfileViewModel.class, rewardProfileViewModelFactory);
        MapProviderFactory viewModelMap = viewModelMapBuilder.build();
        // The map is built once and captured by the cached ViewModelFactory, so entries cannot be
        // added after construction.
        this.viewModelFactories = DoubleCheck.provider((Provider) new ViewModelFactoryFactory(viewModelMap));
        this.subscriptionProductsProvider = DoubleCheck.provider((Provider) SubscriptionProductsFactory.InstanceHolder.INSTANCE);
    }

    /**
     * Must run after the constructor, because it calls get() on rewardAdManagerDelegate, which
     * only works once setDelegate has run.
     */
    @Override
    public final void inject(MainApplication instance) {
        MainApplication mainApplication = instance;
        Preconditions.checkNotNull(mainActivityInjectorProvider);
        Preconditions.checkNotNull(autoDownloadServiceInjectorProvider);
        // Two entries, each mapping a class to a provider whose get() returns a new injector
        // factory bound to this component.
        ImmutableMap injectorFactories = ImmutableMap.of(MainActivity.class, mainActivityInjectorProvider, AutoDownloadService.class, autoDownloadServiceInjectorProvider);
        // The second map of injector factories is left empty.
        ImmutableMap emptyFactories = ImmutableMap.of();
        DaggerApplication_MembersInjector.injectAndroidInjector(mainApplication, DispatchingAndroidInjector_Factory.newInstance(injectorFactories, emptyFactories));
        // A new DownloadClient is made on each call rather than taken from downloaderProvider.
        DownloadClient downloader = new DownloadClient(application);
        // getClass() throws NullPointerException if applicationModule is null; the result is
        // discarded.
        applicationModule.getClass();
        mainApplication.downloader = downloader;
        // Eager get(). The first inject() builds the reward ad manager and, through the cycle, the
        // whole ad settings and ad manager chain. The assets and adManager lines below then
        // receive the cached objects.
        mainApplication.rewardManager = (RewardAdManager) rewardAdManagerDelegate.get();
        mainApplication.assets = assetsProvider.get();
        // Lazy wrappers: the service registry and shared preferences are not built until the
        // application first calls get() on them.
        mainApplication.lazyService = DoubleCheck.lazy((Provider) serviceRegistryProvider);
        mainApplication.lazyPreferences = DoubleCheck.lazy((Provider) sharedPreferencesProvider);
        mainApplication.adManager = adManagerProvider.get();
    }

    /**
     * Builds a new DownloadInputController on each call. Only errorReporter is fetched eagerly.
     * The rest are Lazy, so the controller triggers their construction on first use, and the
     * settingsHolder, downloaderProvider and serviceRegistryProvider ones are not cached by this
     * component.
     */
    public final DownloadInputController createDownloadViewDependencies() {
        DownloadInputController instance = new DownloadInputController();
        instance.context = application;
        instance.preferencesProvider = DoubleCheck.lazy((Provider) sharedPreferencesProvider);
        instance.settingsProvider = DoubleCheck.lazy((Provider) settingsHolder);
        instance.adManagerProvider = DoubleCheck.lazy((Provider) adManagerProvider);
        instance.downloaderProvider = DoubleCheck.lazy((Provider) downloaderProvider);
        instance.errorReporter = errorReportProvider.get();
        instance.socialInteractorProvider = DoubleCheck.lazy((Provider) serviceRegistryProvider);
        return instance;
    }

    /**
     * Returns a new GenericInteractor on each call, built directly from the cached scheduler,
     * post-execution thread and web view media source. These are the same inputs
     * genericInteractorFactory gets in the constructor.
     */
    public final GenericInteractor createDataHelper() {
        return new GenericInteractor(application, schedulerProvider.get(), postExecutionThreadProvider.get(), webViewMediaSourceProvider.get());
    }
}
