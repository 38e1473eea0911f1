/*
 * Builds and wires the application's object graph with Dagger. A Builder takes the AppController,
 * and initialize() creates one provider per binding. Long-lived objects are wrapped in DoubleCheck
 * so each is built once per component: the DaoPool, SharedPreferences, AppPreferences, network
 * utilities, the vote reminder handler and the ViewModelFactory. Android components are injected
 * by class lookup. The application receives a dispatching injector whose map sends each service,
 * receiver, activity or fragment class to a small subcomponent that sets its fields. The main
 * activity's subcomponent adds per-activity objects and fragment bindings on top of the
 * application-level ones.
 */
package de.MellaNo.ManiDroid.modules;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerDialogFragment_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.CronjobAlarmReceiver;
import de.MellaNo.ManiDroid.CronjobAlarmReceiver_Factory;
import de.MellaNo.ManiDroid.CronjobAlarmReceiver_MembersInjector;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity_MembersInjector;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarViewModel;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarViewModel_Factory;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindArtistDetailsFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindDownloaderListFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindFilterListFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindMiniPlayerFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindPlaylistChooserFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindPlaylistFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_BindWelcomeFragment;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_ProduceAppToolbarViewFactory;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_ProvideAppPresenterFactory;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule_ProvideNavigationControllerFactory;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity_MembersInjector;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppPresenter;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.NavigationController;
import de.MellaNo.ManiDroid.presentation.activities.settings.SettingsActivity;
import de.MellaNo.ManiDroid.presentation.activities.settings.SettingsActivity_MembersInjector;
import de.MellaNo.ManiDroid.presentation.activities.settings.StorageSizePreference;
import de.MellaNo.ManiDroid.presentation.activities.settings.StorageSizePreference_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment;
import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment;
import de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment;
import de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListPresenter_Factory;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListPresenter_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseMvpFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsViewModel_Factory;
import de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment;
import de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistPresenter_Factory;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment_MembersInjector;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeViewModel_Factory;
import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.LoginService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl_MembersInjector;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver_Factory;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver_MembersInjector;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManager;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManager_MembersInjector;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker_MembersInjector;
import de.MellaNo.ManiDroid.services.player.MusicPlayerControlPanel;
import de.MellaNo.ManiDroid.services.player.MusicPlayerControlPanel_MembersInjector;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl_MembersInjector;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;
import de.zaltevio.mischungxl.rest.client.MxlAPI;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Provider fields are assigned once in initialize() and then read by the inject methods and by the
 * inner subcomponent classes, which reach them through DaggerAppComponent.this. Instances come
 * only from Builder.build(), since the constructor is private.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each of the nine subcomponent factory providers returns a new factory on every get(). The
   * factory classes have no fields, so creating them repeatedly costs one allocation and changes
   * no shared state.
   */
  private Provider<ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent.Factory> downloaderServiceImplSubcomponentFactoryProvider;

  private Provider<ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent.Factory> musicPlayerServiceImplSubcomponentFactoryProvider;

  private Provider<ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent.Factory> globalEventsReceiverSubcomponentFactoryProvider;

  private Provider<ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent.Factory> globalServiceManagerSubcomponentFactoryProvider;

  private Provider<ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent.Factory> cronjobAlarmReceiverSubcomponentFactoryProvider;

  private Provider<ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent.Factory> loginActivitySubcomponentFactoryProvider;

  private Provider<ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent.Factory> maniDroidAppActivitySubcomponentFactoryProvider;

  private Provider<ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent.Factory> settingsActivitySubcomponentFactoryProvider;

  private Provider<ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent.Factory> filterEditorFragmentSubcomponentFactoryProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() builds a new AppToolbarViewModel. The artist details
   * and welcome view model providers below behave the same way.
   */
  private Provider<AppToolbarViewModel> appToolbarViewModelProvider;

  private Provider<ArtistDetailsViewModel> artistDetailsViewModelProvider;

  private Provider<WelcomeViewModel> welcomeViewModelProvider;

  /**
   * Wrapped in DoubleCheck in initialize(), so every injection site in this component and in all
   * its subcomponents receives the same DaoPool object.
   */
  private Provider<DaoPool> providesDaoPoolProvider;

  private Provider<AppNetworkUtils> providesNetworkUtilProvider;

  private Provider<VoteReminderProcessHandler> provideVoteReminderProcessProvider;

  /**
   * Wraps the AppController given to the Builder. SharedPreferences, the network utilities, the
   * vote reminder handler and the three view models are all derived from it.
   */
  private Provider<AppController> applicationProvider;

  /**
   * Cached with DoubleCheck and built on the cached SharedPreferences, so the raw preferences and
   * this wrapper are one pair per component.
   */
  private Provider<AppPreferences> providesAppPreferencesProvider;

  private Provider<SharedPreferences> providesSharedPreferencesProvider;

  /**
   * Maps each ViewModel class to the provider that builds it, not to an instance. Three classes
   * are bound: WelcomeViewModel, ArtistDetailsViewModel and AppToolbarViewModel.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Cached with DoubleCheck, so the activity's toolbar view and the fragments that take a
   * ViewModelFactory share one factory object. The map it is built from holds only unscoped view
   * model providers.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Reached only from Builder.build(), which has already checked that the application is set. All
   * provider fields are filled before the constructor returns, so no inject method runs against a
   * half-wired component.
   */
  private DaggerAppComponent(AppController applicationParam) {
    initialize(applicationParam);
  }

  /**
   * Entry point for creating the component: call application(...) and then build(). build() fails
   * if application was never supplied.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a fresh map on each call from the nine application-level subcomponent factory
   * providers, keyed by the concrete class to be injected. The raw (Provider) casts let each
   * specifically typed factory provider sit in a map typed for AndroidInjector.Factory<?>.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // The 9 sizes the map and matches the nine put calls. The activity-level map copies these
    // entries by hand, so a binding added only here is not visible to objects injected through the
    // main activity's dispatcher.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(9)
        .put(DownloaderServiceImpl.class, (Provider) downloaderServiceImplSubcomponentFactoryProvider)
        .put(MusicPlayerServiceImpl.class, (Provider) musicPlayerServiceImplSubcomponentFactoryProvider)
        .put(GlobalEventsReceiver.class, (Provider) globalEventsReceiverSubcomponentFactoryProvider)
        .put(GlobalServiceManager.class, (Provider) globalServiceManagerSubcomponentFactoryProvider)
        .put(CronjobAlarmReceiver.class, (Provider) cronjobAlarmReceiverSubcomponentFactoryProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider)
        .put(ManiDroidAppActivity.class, (Provider) maniDroidAppActivitySubcomponentFactoryProvider)
        .put(SettingsActivity.class, (Provider) settingsActivitySubcomponentFactoryProvider)
        .put(FilterEditorFragment.class, (Provider) filterEditorFragmentSubcomponentFactoryProvider)
        .build();
  }

  /**
   * Creates a new DispatchingAndroidInjector on every call and caches nothing, so each injected
   * object gets its own dispatcher over the same provider fields. This top-level dispatcher goes
   * to the application, the music player service, the login and settings activities and the filter
   * editor fragment.
   */
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    // The string-keyed map is left empty, so resolution relies only on the class keys above.
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Derives a base URL string from the cached AppPreferences through NetModule. It is recomputed
   * on every call, so namedString(), mxlAPI() and eBoxSyncClient() all work from what the
   * preferences yield at the moment of the injection that triggers them.
   */
  private String namedString2() {
    return NetModule_DjJunkiesBaseUrlFactory.djJunkiesBaseUrl(providesAppPreferencesProvider.get());
  }

  /**
   * Turns the base URL from namedString2() into the API URL. Both LoginService and MxlAPI take
   * this value, so each gets the derivation current at its own creation.
   */
  private String namedString() {
    return NetModule_DjJunkiesAPIUrlFactory.djJunkiesAPIUrl(namedString2());
  }

  /**
   * Keeps no instance of its own; each call goes back to NetModule with the current API URL and
   * the cached AppPreferences.
   */
  private MxlAPI mxlAPI() {
    return NetModule_MxlAPIFactory.mxlAPI(namedString(), providesAppPreferencesProvider.get());
  }

  /**
   * Assembles an EBoxSyncClient from the shared DaoPool, the shared AppPreferences and a newly
   * requested MxlAPI. It is called once per injection of InjectableWorker, DownloaderServiceImpl
   * and MusicPlayerServiceImpl, so each of those receives a client built at its own injection
   * time.
   */
  private EBoxSyncClient eBoxSyncClient() {
    return NetModule_SyncClientFactory.syncClient(providesDaoPoolProvider.get(), providesAppPreferencesProvider.get(), mxlAPI());
  }

  /**
   * Fills every provider field in dependency order. Each create() receives the provider reference
   * a field holds at that moment, so a provider must be assigned before any binding that depends
   * on it is created. Otherwise that binding would hold null and fail on its first get().
   */
  private void initialize(final AppController applicationParam) {
    // Subcomponent factories are supplied through anonymous providers. The inner factory classes
    // read the component's fields through DaggerAppComponent.this only when create() and inject()
    // run, so the fields being still null here does no harm.
    this.downloaderServiceImplSubcomponentFactoryProvider = new Provider<ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent.Factory>() {
      @Override
      public ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent.Factory get(
          ) {
        return new DownloaderServiceImplSubcomponentFactory();
      }
    };
    this.musicPlayerServiceImplSubcomponentFactoryProvider = new Provider<ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent.Factory>() {
      @Override
      public ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent.Factory get(
          ) {
        return new MusicPlayerServiceImplSubcomponentFactory();
      }
    };
    this.globalEventsReceiverSubcomponentFactoryProvider = new Provider<ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent.Factory>() {
      @Override
      public ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent.Factory get(
          ) {
        return new GlobalEventsReceiverSubcomponentFactory();
      }
    };
    this.globalServiceManagerSubcomponentFactoryProvider = new Provider<ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent.Factory>() {
      @Override
      public ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent.Factory get(
          ) {
        return new GlobalServiceManagerSubcomponentFactory();
      }
    };
    this.cronjobAlarmReceiverSubcomponentFactoryProvider = new Provider<ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent.Factory>() {
      @Override
      public ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent.Factory get(
          ) {
        return new CronjobAlarmReceiverSubcomponentFactory();
      }
    };
    this.loginActivitySubcomponentFactoryProvider = new Provider<ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent.Factory>() {
      @Override
      public ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent.Factory get() {
        return new LoginActivitySubcomponentFactory();
      }
    };
    this.maniDroidAppActivitySubcomponentFactoryProvider = new Provider<ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent.Factory>() {
      @Override
      public ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent.Factory get(
          ) {
        return new ManiDroidAppActivitySubcomponentFactory();
      }
    };
    this.settingsActivitySubcomponentFactoryProvider = new Provider<ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent.Factory>() {
      @Override
      public ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent.Factory get(
          ) {
        return new SettingsActivitySubcomponentFactory();
      }
    };
    this.filterEditorFragmentSubcomponentFactoryProvider = new Provider<ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent.Factory>() {
      @Override
      public ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent.Factory get(
          ) {
        return new FilterEditorFragmentSubcomponentFactory();
      }
    };
    // The DaoPool has no inputs, so it can be created before the application provider. DoubleCheck
    // makes the first get() construct it, and later calls return that same object.
    this.providesDaoPoolProvider = DoubleCheck.provider(BaseModule_ProvidesDaoPoolFactory.create());
    // Wraps the instance given to the Builder so it can go wherever a Provider<AppController> is
    // expected; every get() returns that same object.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Depends on applicationProvider, so it must follow the line above. AppPreferences on the next
    // line takes this provider, so these two lines cannot be swapped.
    this.providesSharedPreferencesProvider = DoubleCheck.provider(BaseModule_ProvidesSharedPreferencesFactory.create(applicationProvider));
    this.providesAppPreferencesProvider = DoubleCheck.provider(BaseModule_ProvidesAppPreferencesFactory.create(providesSharedPreferencesProvider));
    // The raw (Provider) cast lets the Provider<AppController> pass to a factory whose declared
    // parameter type differs. Both this binding and the next need AppPreferences to be assigned
    // already.
    this.providesNetworkUtilProvider = DoubleCheck.provider(BaseModule_ProvidesNetworkUtilFactory.create((Provider) applicationProvider, providesAppPreferencesProvider));
    this.provideVoteReminderProcessProvider = DoubleCheck.provider(BaseModule_ProvideVoteReminderProcessFactory.create((Provider) applicationProvider, providesAppPreferencesProvider));
    // These three view model providers are unscoped and share the application and DaoPool
    // providers. They must exist before the map below captures them.
    this.welcomeViewModelProvider = WelcomeViewModel_Factory.create(applicationProvider, providesDaoPoolProvider);
    this.artistDetailsViewModelProvider = ArtistDetailsViewModel_Factory.create(applicationProvider, providesDaoPoolProvider);
    this.appToolbarViewModelProvider = AppToolbarViewModel_Factory.create(applicationProvider, providesDaoPoolProvider);
    // The 3 sizes the map for its three entries. Keys are the ViewModel classes and values are the
    // providers assigned just above.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
        .put(WelcomeViewModel.class, (Provider) welcomeViewModelProvider)
        .put(ArtistDetailsViewModel.class, (Provider) artistDetailsViewModelProvider)
        .put(AppToolbarViewModel.class, (Provider) appToolbarViewModelProvider)
        .build();
    // Comes last because it needs the finished map provider. DoubleCheck keeps one
    // ViewModelFactory for the whole component, which the toolbar view factory and several
    // fragment subcomponents then read.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * Sets the application's AndroidInjector to the top-level dispatcher. Services, receivers and
   * activities are later resolved through it by class.
   */
  @Override
  public void inject(DaggerApplication daggerApplication) {
    injectDaggerApplication(daggerApplication);
  }

  /**
   * These three inject methods serve types that are not looked up through the class-keyed map; the
   * caller hands the object to the component directly.
   */
  @Override
  public void inject(MusicPlayerControlPanel musicPlayerControlPanel) {
    injectMusicPlayerControlPanel(musicPlayerControlPanel);
  }

  @Override
  public void inject(InjectableWorker injectableWorker) {
    injectInjectableWorker(injectableWorker);
  }

  @Override
  public void inject(StorageSizePreference storageSizePreference) {
    injectStorageSizePreference(storageSizePreference);
  }

  /**
   * Like every inject helper here, it returns the instance it was given; inject() ignores that
   * return value.
   */
  private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    return instance;
  }

  /**
   * Both members are the component-wide cached instances, so the control panel sees the same
   * DaoPool and preferences as the services.
   */
  private MusicPlayerControlPanel injectMusicPlayerControlPanel(
      MusicPlayerControlPanel instance) {
    MusicPlayerControlPanel_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
    MusicPlayerControlPanel_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
    return instance;
  }

  /**
   * The worker gets the shared preferences and DaoPool plus a sync client created for this
   * injection. So every worker instance owns a client built from the preferences as they read at
   * that time.
   */
  private InjectableWorker injectInjectableWorker(InjectableWorker instance) {
    InjectableWorker_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
    InjectableWorker_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
    InjectableWorker_MembersInjector.injectSyncClient(instance, eBoxSyncClient());
    return instance;
  }

  /**
   * Only the DaoPool is set on the preference.
   */
  private StorageSizePreference injectStorageSizePreference(StorageSizePreference instance) {
    StorageSizePreference_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
    return instance;
  }

  /**
   * Every subcomponent factory in this document follows one pattern. create() rejects a null
   * target with a NullPointerException from Preconditions.checkNotNull and returns a new
   * subcomponent for it.
   */
  private final class DownloaderServiceImplSubcomponentFactory implements ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent.Factory {
    @Override
    public ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent create(
        DownloaderServiceImpl arg0) {
      Preconditions.checkNotNull(arg0);
      return new DownloaderServiceImplSubcomponentImpl(arg0);
    }
  }

  /**
   * The constructor ignores its argument and keeps no state. inject() works on the object passed
   * to it and reads providers from the enclosing component. The same holds for each subcomponent
   * below whose constructor body is empty.
   */
  private final class DownloaderServiceImplSubcomponentImpl implements ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent {
    private DownloaderServiceImplSubcomponentImpl(DownloaderServiceImpl arg0) {
    }

    @Override
    public void inject(DownloaderServiceImpl arg0) {
      injectDownloaderServiceImpl(arg0);
    }

    /**
     * Besides the shared DaoPool, AppPreferences and AppNetworkUtils, the downloader service
     * receives a sync client created for this injection.
     */
    private DownloaderServiceImpl injectDownloaderServiceImpl(DownloaderServiceImpl instance) {
      DownloaderServiceImpl_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
      DownloaderServiceImpl_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
      DownloaderServiceImpl_MembersInjector.injectNetworkUtils(instance, providesNetworkUtilProvider.get());
      DownloaderServiceImpl_MembersInjector.injectSyncClient(instance, eBoxSyncClient());
      return instance;
    }
  }

  private final class MusicPlayerServiceImplSubcomponentFactory implements ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent.Factory {
    @Override
    public ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent create(
        MusicPlayerServiceImpl arg0) {
      Preconditions.checkNotNull(arg0);
      return new MusicPlayerServiceImplSubcomponentImpl(arg0);
    }
  }

  private final class MusicPlayerServiceImplSubcomponentImpl implements ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent {
    private MusicPlayerServiceImplSubcomponentImpl(MusicPlayerServiceImpl arg0) {
    }

    @Override
    public void inject(MusicPlayerServiceImpl arg0) {
      injectMusicPlayerServiceImpl(arg0);
    }

    /**
     * Sets both the raw SharedPreferences and the AppPreferences wrapper built on them. Both come
     * from the cached providers, so they are the same objects the activity receives.
     */
    private MusicPlayerServiceImpl injectMusicPlayerServiceImpl(MusicPlayerServiceImpl instance) {
      MusicPlayerServiceImpl_MembersInjector.injectDefaultSharedPreferences(instance, providesSharedPreferencesProvider.get());
      MusicPlayerServiceImpl_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
      MusicPlayerServiceImpl_MembersInjector.injectNetworkUtils(instance, providesNetworkUtilProvider.get());
      MusicPlayerServiceImpl_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
      MusicPlayerServiceImpl_MembersInjector.injectSyncClient(instance, eBoxSyncClient());
      // This dispatcher is the top-level one, because this class is nested directly in
      // DaggerAppComponent. It resolves only the nine application-level classes, not the fragments
      // bound under the main activity.
      MusicPlayerServiceImpl_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      // The same cached handler is given to every GlobalEventsReceiver this component injects.
      MusicPlayerServiceImpl_MembersInjector.injectVoteReminderProcessHandler(instance, provideVoteReminderProcessProvider.get());
      return instance;
    }
  }

  private final class GlobalEventsReceiverSubcomponentFactory implements ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent.Factory {
    @Override
    public ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent create(
        GlobalEventsReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new GlobalEventsReceiverSubcomponentImpl(arg0);
    }
  }

  private final class GlobalEventsReceiverSubcomponentImpl implements ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent {
    private GlobalEventsReceiverSubcomponentImpl(GlobalEventsReceiver arg0) {
    }

    @Override
    public void inject(GlobalEventsReceiver arg0) {
      injectGlobalEventsReceiver(arg0);
    }

    /**
     * Gives a receiver that Android created and passed in the cached AppPreferences and vote
     * reminder handler.
     */
    private GlobalEventsReceiver injectGlobalEventsReceiver(GlobalEventsReceiver instance) {
      GlobalEventsReceiver_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
      GlobalEventsReceiver_MembersInjector.injectVoteReminderProcessHandler(instance, provideVoteReminderProcessProvider.get());
      return instance;
    }
  }

  private final class GlobalServiceManagerSubcomponentFactory implements ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent.Factory {
    @Override
    public ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent create(
        GlobalServiceManager arg0) {
      Preconditions.checkNotNull(arg0);
      return new GlobalServiceManagerSubcomponentImpl(arg0);
    }
  }

  /**
   * Does not reuse a receiver that Android created. It builds a separate GlobalEventsReceiver
   * object, which shares only the cached preferences and vote reminder handler with other
   * receivers.
   */
  private final class GlobalServiceManagerSubcomponentImpl implements ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent {
    private GlobalServiceManagerSubcomponentImpl(GlobalServiceManager arg0) {
    }

    /**
     * Creates a receiver with its no-argument factory, then sets its fields through the local
     * injectGlobalEventsReceiver. That method mirrors the one in
     * GlobalEventsReceiverSubcomponentImpl.
     */
    private GlobalEventsReceiver globalEventsReceiver() {
      return injectGlobalEventsReceiver(GlobalEventsReceiver_Factory.newInstance());
    }

    @Override
    public void inject(GlobalServiceManager arg0) {
      injectGlobalServiceManager(arg0);
    }

    private GlobalEventsReceiver injectGlobalEventsReceiver(GlobalEventsReceiver instance) {
      GlobalEventsReceiver_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
      GlobalEventsReceiver_MembersInjector.injectVoteReminderProcessHandler(instance, provideVoteReminderProcessProvider.get());
      return instance;
    }

    private GlobalServiceManager injectGlobalServiceManager(GlobalServiceManager instance) {
      // A new receiver is built for every GlobalServiceManager injected, so two managers would
      // hold two distinct receivers.
      GlobalServiceManager_MembersInjector.injectGlobalEventsReceiver(instance, globalEventsReceiver());
      return instance;
    }
  }

  private final class CronjobAlarmReceiverSubcomponentFactory implements ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent.Factory {
    @Override
    public ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent create(
        CronjobAlarmReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new CronjobAlarmReceiverSubcomponentImpl(arg0);
    }
  }

  private final class CronjobAlarmReceiverSubcomponentImpl implements ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent {
    private CronjobAlarmReceiverSubcomponentImpl(CronjobAlarmReceiver arg0) {
    }

    @Override
    public void inject(CronjobAlarmReceiver arg0) {
      injectCronjobAlarmReceiver(arg0);
    }

    /**
     * Sets the cached AppPreferences and DaoPool on a receiver instance that was passed in from
     * outside.
     */
    private CronjobAlarmReceiver injectCronjobAlarmReceiver(CronjobAlarmReceiver instance) {
      CronjobAlarmReceiver_MembersInjector.injectPreferences(instance, providesAppPreferencesProvider.get());
      CronjobAlarmReceiver_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
      return instance;
    }
  }

  private final class LoginActivitySubcomponentFactory implements ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent.Factory {
    @Override
    public ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent create(
        LoginActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new LoginActivitySubcomponentImpl(arg0);
    }
  }

  private final class LoginActivitySubcomponentImpl implements ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivity arg0) {
    }

    /**
     * Builds a new LoginService per injection from the cached network utilities and preferences
     * and the API URL that namedString() derives at that moment.
     */
    private LoginService loginService() {
      return new LoginService(providesNetworkUtilProvider.get(), providesAppPreferencesProvider.get(), namedString());
    }

    @Override
    public void inject(LoginActivity arg0) {
      injectLoginActivity(arg0);
    }

    /**
     * The superclass member, the AndroidInjector from DaggerAppCompatActivity, is set before
     * LoginActivity's own members. The dispatcher comes from the application-level map, so
     * anything this activity injects through it must be one of the nine classes listed there.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      LoginActivity_MembersInjector.injectAppPreferences(instance, providesAppPreferencesProvider.get());
      LoginActivity_MembersInjector.injectLoginService(instance, loginService());
      return instance;
    }
  }

  private final class ManiDroidAppActivitySubcomponentFactory implements ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent.Factory {
    @Override
    public ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent create(
        ManiDroidAppActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new ManiDroidAppActivitySubcomponentImpl(arg0);
    }
  }

  /**
   * One instance exists per injected main activity. Its DoubleCheck providers cache the navigation
   * controller, presenter, toolbar view and activity views for that activity only, and its nested
   * fragment subcomponents share those cached objects. The inner classes read both this
   * subcomponent's fields and the enclosing component's.
   */
  private final class ManiDroidAppActivitySubcomponentImpl implements ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent {
    private Provider<ManiDroidAppActivity> maniDroidAppActivityProvider;

    private Provider<NavigationController> provideNavigationControllerProvider;

    /**
     * Typed as ManiDroidApp but backed by the activity instance itself through a raw cast in
     * initialize().
     */
    private Provider<ManiDroidApp> provideActivityProvider;

    private Provider<ManiDroidAppPresenter> provideAppPresenterProvider;

    private Provider<AppToolbarView> produceAppToolbarViewProvider;

    /**
     * Also backed by the activity instance, exposed as a FragmentActivity through a raw cast.
     */
    private Provider<FragmentActivity> produceFragmentActivityProvider;

    /**
     * The seven fragment subcomponent factory providers follow, one per fragment class this
     * activity's dispatcher can resolve.
     */
    private Provider<ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent.Factory> welcomeFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent.Factory> artistDetailsFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent.Factory> filterListFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent.Factory> playlistFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent.Factory> downloaderListFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent.Factory> playlistChooserFragmentSubcomponentFactoryProvider;

    private Provider<ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent.Factory> miniPlayerFragmentSubcomponentFactoryProvider;

    private ManiDroidAppActivitySubcomponentImpl(ManiDroidAppActivity arg0) {
      initialize(arg0);
    }

    /**
     * Combines the nine application-level entries with seven fragment entries, and names the
     * enclosing component's fields explicitly for the first nine. Fragments in this activity
     * resolve against this map, which is why their injectors come from here rather than from the
     * top-level method of the same name.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
      // 16 matches the 9 + 7 put calls below.
      return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(16)
          .put(DownloaderServiceImpl.class, (Provider) DaggerAppComponent.this.downloaderServiceImplSubcomponentFactoryProvider)
          .put(MusicPlayerServiceImpl.class, (Provider) DaggerAppComponent.this.musicPlayerServiceImplSubcomponentFactoryProvider)
          .put(GlobalEventsReceiver.class, (Provider) DaggerAppComponent.this.globalEventsReceiverSubcomponentFactoryProvider)
          .put(GlobalServiceManager.class, (Provider) DaggerAppComponent.this.globalServiceManagerSubcomponentFactoryProvider)
          .put(CronjobAlarmReceiver.class, (Provider) DaggerAppComponent.this.cronjobAlarmReceiverSubcomponentFactoryProvider)
          .put(LoginActivity.class, (Provider) DaggerAppComponent.this.loginActivitySubcomponentFactoryProvider)
          .put(ManiDroidAppActivity.class, (Provider) DaggerAppComponent.this.maniDroidAppActivitySubcomponentFactoryProvider)
          .put(SettingsActivity.class, (Provider) DaggerAppComponent.this.settingsActivitySubcomponentFactoryProvider)
          .put(FilterEditorFragment.class, (Provider) DaggerAppComponent.this.filterEditorFragmentSubcomponentFactoryProvider)
          .put(WelcomeFragment.class, (Provider) welcomeFragmentSubcomponentFactoryProvider)
          .put(ArtistDetailsFragment.class, (Provider) artistDetailsFragmentSubcomponentFactoryProvider)
          .put(FilterListFragment.class, (Provider) filterListFragmentSubcomponentFactoryProvider)
          .put(PlaylistFragment.class, (Provider) playlistFragmentSubcomponentFactoryProvider)
          .put(DownloaderListFragment.class, (Provider) downloaderListFragmentSubcomponentFactoryProvider)
          .put(PlaylistChooserFragment.class, (Provider) playlistChooserFragmentSubcomponentFactoryProvider)
          .put(MiniPlayerFragment.class, (Provider) miniPlayerFragmentSubcomponentFactoryProvider)
          .build();
    }

    /**
     * Hides the component-level method of the same name. Calls from the nested fragment
     * subcomponents resolve here because Java picks the innermost enclosing class that declares
     * the method.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
      return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * Built the same way as LoginActivitySubcomponentImpl.loginService(). namedString() resolves
     * to the component-level method because this class declares none, and each injection gets its
     * own LoginService.
     */
    private LoginService loginService() {
      return new LoginService(DaggerAppComponent.this.providesNetworkUtilProvider.get(), DaggerAppComponent.this.providesAppPreferencesProvider.get(), namedString());
    }

    /**
     * Builds a receiver object for the activity to hold, injected with the cached preferences and
     * DaoPool. It is distinct from receiver instances injected through
     * CronjobAlarmReceiverSubcomponentImpl.
     */
    private CronjobAlarmReceiver cronjobAlarmReceiver() {
      return injectCronjobAlarmReceiver(CronjobAlarmReceiver_Factory.newInstance());
    }

    /**
     * As in the component's initialize(), order matters. maniDroidAppActivityProvider must be
     * assigned before the presenter, toolbar view and cast providers capture it, while the
     * fragment factory providers read no fields when created.
     */
    private void initialize(final ManiDroidAppActivity arg0) {
      this.welcomeFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent.Factory get(
            ) {
          return new WelcomeFragmentSubcomponentFactory();
        }
      };
      this.artistDetailsFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent.Factory get(
            ) {
          return new ArtistDetailsFragmentSubcomponentFactory();
        }
      };
      this.filterListFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent.Factory get(
            ) {
          return new FilterListFragmentSubcomponentFactory();
        }
      };
      this.playlistFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent.Factory get(
            ) {
          return new PlaylistFragmentSubcomponentFactory();
        }
      };
      this.downloaderListFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent.Factory get(
            ) {
          return new DownloaderListFragmentSubcomponentFactory();
        }
      };
      this.playlistChooserFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent.Factory get(
            ) {
          return new PlaylistChooserFragmentSubcomponentFactory();
        }
      };
      this.miniPlayerFragmentSubcomponentFactoryProvider = new Provider<ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent.Factory>() {
        @Override
        public ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent.Factory get(
            ) {
          return new MiniPlayerFragmentSubcomponentFactory();
        }
      };
      // Wraps the activity passed to the factory; the ManiDroid app and FragmentActivity providers
      // below resolve to this same object.
      this.maniDroidAppActivityProvider = InstanceFactory.create(arg0);
      // One NavigationController per activity, shared by the activity and WelcomeFragment.
      this.provideNavigationControllerProvider = DoubleCheck.provider(ManiDroidAppActivityModule_ProvideNavigationControllerFactory.create());
      // DoubleCheck over an instance provider adds only caching. The raw cast exposes the activity
      // under the ManiDroidApp type.
      this.provideActivityProvider = DoubleCheck.provider((Provider) maniDroidAppActivityProvider);
      // The presenter is created once per activity from that ManiDroidApp provider.
      this.provideAppPresenterProvider = DoubleCheck.provider(ManiDroidAppActivityModule_ProvideAppPresenterFactory.create(provideActivityProvider));
      // The toolbar view needs the activity, the component-wide ViewModelFactory provider
      // (raw-cast) and the DaoPool provider. Its cached result is shared by the activity,
      // WelcomeFragment and each FilterListPresenter built here.
      this.produceAppToolbarViewProvider = DoubleCheck.provider(ManiDroidAppActivityModule_ProduceAppToolbarViewFactory.create(maniDroidAppActivityProvider, (Provider) DaggerAppComponent.this.viewModelFactoryProvider, DaggerAppComponent.this.providesDaoPoolProvider));
      this.produceFragmentActivityProvider = DoubleCheck.provider((Provider) maniDroidAppActivityProvider);
    }

    @Override
    public void inject(ManiDroidAppActivity arg0) {
      injectManiDroidAppActivity(arg0);
    }

    /**
     * Sets the cached preferences and DaoPool on the receiver that cronjobAlarmReceiver() just
     * constructed.
     */
    private CronjobAlarmReceiver injectCronjobAlarmReceiver(CronjobAlarmReceiver instance) {
      CronjobAlarmReceiver_MembersInjector.injectPreferences(instance, DaggerAppComponent.this.providesAppPreferencesProvider.get());
      CronjobAlarmReceiver_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
      return instance;
    }

    /**
     * The AndroidInjector comes from this subcomponent's 16-entry dispatcher, so fragments
     * attached to this activity can find their own subcomponents.
     */
    private ManiDroidAppActivity injectManiDroidAppActivity(ManiDroidAppActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      ManiDroidAppActivity_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
      ManiDroidAppActivity_MembersInjector.injectSharedPreferences(instance, DaggerAppComponent.this.providesSharedPreferencesProvider.get());
      ManiDroidAppActivity_MembersInjector.injectAppPreferences(instance, DaggerAppComponent.this.providesAppPreferencesProvider.get());
      // The navigation controller, presenter and toolbar view are the per-activity cached
      // instances. The first get() of the presenter or toolbar view constructs it here.
      ManiDroidAppActivity_MembersInjector.injectNavController(instance, provideNavigationControllerProvider.get());
      ManiDroidAppActivity_MembersInjector.injectPresenter(instance, provideAppPresenterProvider.get());
      ManiDroidAppActivity_MembersInjector.injectToolbarView(instance, produceAppToolbarViewProvider.get());
      // The LoginService and CronjobAlarmReceiver are built fresh for this injection rather than
      // cached.
      ManiDroidAppActivity_MembersInjector.injectLoginService(instance, loginService());
      ManiDroidAppActivity_MembersInjector.injectCronjobAlarmReceiver(instance, cronjobAlarmReceiver());
      return instance;
    }

    /**
     * The nested fragment factories use the same null-checking create() pattern as the
     * component-level ones.
     */
    private final class WelcomeFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent create(
          WelcomeFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new WelcomeFragmentSubcomponentImpl(arg0);
      }
    }

    private final class WelcomeFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent {
      private WelcomeFragmentSubcomponentImpl(WelcomeFragment arg0) {
      }

      @Override
      public void inject(WelcomeFragment arg0) {
        injectWelcomeFragment(arg0);
      }

      /**
       * Receives the activity-level dispatcher, the same navigation controller and toolbar view
       * the activity got, and the shared DaoPool and ViewModelFactory.
       */
      private WelcomeFragment injectWelcomeFragment(WelcomeFragment instance) {
        DaggerFragment_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
        WelcomeFragment_MembersInjector.injectPreferences(instance, DaggerAppComponent.this.providesAppPreferencesProvider.get());
        WelcomeFragment_MembersInjector.injectNavigationController(instance, provideNavigationControllerProvider.get());
        WelcomeFragment_MembersInjector.injectAppToolbarView(instance, produceAppToolbarViewProvider.get());
        WelcomeFragment_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
        WelcomeFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
        return instance;
      }
    }

    private final class ArtistDetailsFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent create(
          ArtistDetailsFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new ArtistDetailsFragmentSubcomponentImpl(arg0);
      }
    }

    private final class ArtistDetailsFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent {
      private ArtistDetailsFragmentSubcomponentImpl(ArtistDetailsFragment arg0) {
      }

      @Override
      public void inject(ArtistDetailsFragment arg0) {
        injectArtistDetailsFragment(arg0);
      }

      /**
       * Only the ViewModelFactory is set; this fragment is given no AndroidInjector.
       */
      private ArtistDetailsFragment injectArtistDetailsFragment(ArtistDetailsFragment instance) {
        ArtistDetailsFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
        return instance;
      }
    }

    private final class FilterListFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent create(
          FilterListFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new FilterListFragmentSubcomponentImpl(arg0);
      }
    }

    private final class FilterListFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent {
      private FilterListFragmentSubcomponentImpl(FilterListFragment arg0) {
      }

      /**
       * Builds a new FilterListPresenter per fragment injection with its no-argument factory, then
       * field-injects it.
       */
      private FilterListPresenter filterListPresenter() {
        return injectFilterListPresenter(FilterListPresenter_Factory.newInstance());
      }

      @Override
      public void inject(FilterListFragment arg0) {
        injectFilterListFragment(arg0);
      }

      /**
       * The base presenter members come first: the DaoPool, and the activity as both ManiDroidApp
       * and FragmentActivity. FilterListPresenter's own toolbar view follows. All of these except
       * the DaoPool are per-activity instances.
       */
      private FilterListPresenter injectFilterListPresenter(FilterListPresenter instance) {
        BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
        BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, provideActivityProvider.get());
        BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, produceFragmentActivityProvider.get());
        FilterListPresenter_MembersInjector.injectAppToolbarView(instance, produceAppToolbarViewProvider.get());
        return instance;
      }

      /**
       * The presenter is fully injected before it reaches the fragment through the BaseMvpFragment
       * setter.
       */
      private FilterListFragment injectFilterListFragment(FilterListFragment instance) {
        BaseMvpFragment_MembersInjector.injectPresenter(instance, filterListPresenter());
        FilterListFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
        return instance;
      }
    }

    private final class PlaylistFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent create(
          PlaylistFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new PlaylistFragmentSubcomponentImpl(arg0);
      }
    }

    private final class PlaylistFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent {
      private PlaylistFragmentSubcomponentImpl(PlaylistFragment arg0) {
      }

      /**
       * A new PlaylistPresenter per fragment injection, built and field-injected like the filter
       * list presenter.
       */
      private PlaylistPresenter playlistPresenter() {
        return injectPlaylistPresenter(PlaylistPresenter_Factory.newInstance());
      }

      @Override
      public void inject(PlaylistFragment arg0) {
        injectPlaylistFragment(arg0);
      }

      /**
       * Only the base presenter members are set; unlike FilterListPresenter, no toolbar view is
       * given.
       */
      private PlaylistPresenter injectPlaylistPresenter(PlaylistPresenter instance) {
        BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
        BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, provideActivityProvider.get());
        BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, produceFragmentActivityProvider.get());
        return instance;
      }

      private PlaylistFragment injectPlaylistFragment(PlaylistFragment instance) {
        BaseMvpFragment_MembersInjector.injectPresenter(instance, playlistPresenter());
        return instance;
      }
    }

    private final class DownloaderListFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent create(
          DownloaderListFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new DownloaderListFragmentSubcomponentImpl(arg0);
      }
    }

    private final class DownloaderListFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent {
      private DownloaderListFragmentSubcomponentImpl(DownloaderListFragment arg0) {
      }

      /**
       * Sets no members. This subcomponent still gives DownloaderListFragment an entry in the
       * activity-level map, so a lookup for that class finds a factory.
       */
      @Override
      public void inject(DownloaderListFragment arg0) {
      }
    }

    private final class PlaylistChooserFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent create(
          PlaylistChooserFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new PlaylistChooserFragmentSubcomponentImpl(arg0);
      }
    }

    private final class PlaylistChooserFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent {
      private PlaylistChooserFragmentSubcomponentImpl(PlaylistChooserFragment arg0) {
      }

      @Override
      public void inject(PlaylistChooserFragment arg0) {
        injectPlaylistChooserFragment(arg0);
      }

      /**
       * Uses the DaggerDialogFragment injector setter with the activity-level dispatcher, then
       * adds the shared DaoPool.
       */
      private PlaylistChooserFragment injectPlaylistChooserFragment(PlaylistChooserFragment instance) {
        DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
        PlaylistChooserFragment_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
        return instance;
      }
    }

    private final class MiniPlayerFragmentSubcomponentFactory implements ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent.Factory {
      @Override
      public ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent create(
          MiniPlayerFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new MiniPlayerFragmentSubcomponentImpl(arg0);
      }
    }

    private final class MiniPlayerFragmentSubcomponentImpl implements ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent {
      private MiniPlayerFragmentSubcomponentImpl(MiniPlayerFragment arg0) {
      }

      @Override
      public void inject(MiniPlayerFragment arg0) {
        injectMiniPlayerFragment(arg0);
      }

      /**
       * Receives the activity-level dispatcher and the shared DaoPool.
       */
      private MiniPlayerFragment injectMiniPlayerFragment(MiniPlayerFragment instance) {
        DaggerFragment_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
        MiniPlayerFragment_MembersInjector.injectDaoPool(instance, DaggerAppComponent.this.providesDaoPoolProvider.get());
        return instance;
      }
    }
  }

  private final class SettingsActivitySubcomponentFactory implements ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent.Factory {
    @Override
    public ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent create(
        SettingsActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new SettingsActivitySubcomponentImpl(arg0);
    }
  }

  private final class SettingsActivitySubcomponentImpl implements ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent {
    private SettingsActivitySubcomponentImpl(SettingsActivity arg0) {
    }

    @Override
    public void inject(SettingsActivity arg0) {
      injectSettingsActivity(arg0);
    }

    /**
     * Bound at application level, so this activity's dispatcher is the nine-entry one; only the
     * DaoPool is added.
     */
    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      SettingsActivity_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
      return instance;
    }
  }

  /**
   * FilterEditorFragment appears in both the application map and the main activity's map, so
   * either dispatcher can resolve it.
   */
  private final class FilterEditorFragmentSubcomponentFactory implements ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent.Factory {
    @Override
    public ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent create(
        FilterEditorFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new FilterEditorFragmentSubcomponentImpl(arg0);
    }
  }

  private final class FilterEditorFragmentSubcomponentImpl implements ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent {
    private FilterEditorFragmentSubcomponentImpl(FilterEditorFragment arg0) {
    }

    @Override
    public void inject(FilterEditorFragment arg0) {
      injectFilterEditorFragment(arg0);
    }

    /**
     * The dispatcher set on the fragment itself is the application-level one, since this class is
     * nested directly in the component.
     */
    private FilterEditorFragment injectFilterEditorFragment(FilterEditorFragment instance) {
      DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      FilterEditorFragment_MembersInjector.injectDaoPool(instance, providesDaoPoolProvider.get());
      return instance;
    }
  }

  /**
   * Collects the single required input before the component is constructed.
   */
  private static final class Builder implements AppComponent.Builder {
    private AppController application;

    @Override
    public Builder application(AppController application) {
      // Rejects null at once with a NullPointerException, and returns the builder so calls can
      // chain.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws an IllegalStateException naming AppController if application(...) was never called.
      Preconditions.checkBuilderRequirement(application, AppController.class);
      // Each build() call creates a separate component with its own cached objects, so objects
      // injected from two components would not share a DaoPool or preferences.
      return new DaggerAppComponent(application);
    }
  }
}
