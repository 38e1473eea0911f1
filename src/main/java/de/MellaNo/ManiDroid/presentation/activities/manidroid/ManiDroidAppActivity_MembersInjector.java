/*
 * Fills the injectable fields of ManiDroidAppActivity: the constructor stores one provider per
 * dependency, and injectMembers pulls a value from each and assigns it through a static inject
 * method, starting with the Android injector owned by the DaggerAppCompatActivity superclass. The
 * static methods write the activity's fields directly, so those fields must stay reachable from
 * this package and must not be final. create builds an injector from the same nine providers.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import de.MellaNo.ManiDroid.CronjobAlarmReceiver;
import de.MellaNo.ManiDroid.services.LoginService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class ManiDroidAppActivity_MembersInjector implements MembersInjector<ManiDroidAppActivity> {
  /**
   * Supplies the dispatching injector that the DaggerAppCompatActivity superclass hands to
   * fragments asking for their injector.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<NavigationController> navControllerProvider;

  private final Provider<ManiDroidAppPresenter> presenterProvider;

  private final Provider<AppToolbarView> toolbarViewProvider;

  private final Provider<LoginService> loginServiceProvider;

  private final Provider<CronjobAlarmReceiver> cronjobAlarmReceiverProvider;

  /**
   * All nine providers are kept unresolved; nothing is fetched until injectMembers runs, so
   * building the injector does not touch the activity.
   */
  public ManiDroidAppActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<NavigationController> navControllerProvider,
      Provider<ManiDroidAppPresenter> presenterProvider,
      Provider<AppToolbarView> toolbarViewProvider, Provider<LoginService> loginServiceProvider,
      Provider<CronjobAlarmReceiver> cronjobAlarmReceiverProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.daoPoolProvider = daoPoolProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.navControllerProvider = navControllerProvider;
    this.presenterProvider = presenterProvider;
    this.toolbarViewProvider = toolbarViewProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.cronjobAlarmReceiverProvider = cronjobAlarmReceiverProvider;
  }

  /**
   * create returns the injector as the MembersInjector interface and adds no caching, so each call
   * builds a new injector over the given providers.
   */
  public static MembersInjector<ManiDroidAppActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<NavigationController> navControllerProvider,
      Provider<ManiDroidAppPresenter> presenterProvider,
      Provider<AppToolbarView> toolbarViewProvider, Provider<LoginService> loginServiceProvider,
      Provider<CronjobAlarmReceiver> cronjobAlarmReceiverProvider) {
    return new ManiDroidAppActivity_MembersInjector(androidInjectorProvider, daoPoolProvider, sharedPreferencesProvider, appPreferencesProvider, navControllerProvider, presenterProvider, toolbarViewProvider, loginServiceProvider, cronjobAlarmReceiverProvider);
  }

  @Override
  public void injectMembers(ManiDroidAppActivity instance) {
    // Each provider is queried exactly once per injectMembers call, so a provider without a scope
    // yields a new object on every injection.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
    injectNavController(instance, navControllerProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectToolbarView(instance, toolbarViewProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
    // The assignments do not read each other, so reordering them only changes when each provider
    // is first queried.
    injectCronjobAlarmReceiver(instance, cronjobAlarmReceiverProvider.get());
  }

  /**
   * These static setters let a component inject a single field without a full MembersInjector;
   * each one only assigns and does no null check of its own, so whatever the provider returned is
   * stored as it is.
   */
  public static void injectDaoPool(ManiDroidAppActivity instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectSharedPreferences(ManiDroidAppActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectAppPreferences(ManiDroidAppActivity instance,
      AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectNavController(ManiDroidAppActivity instance,
      NavigationController navController) {
    instance.navController = navController;
  }

  public static void injectPresenter(ManiDroidAppActivity instance,
      ManiDroidAppPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectToolbarView(ManiDroidAppActivity instance, AppToolbarView toolbarView) {
    instance.toolbarView = toolbarView;
  }

  public static void injectLoginService(ManiDroidAppActivity instance,
      LoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectCronjobAlarmReceiver(ManiDroidAppActivity instance,
      CronjobAlarmReceiver cronjobAlarmReceiver) {
    instance.cronjobAlarmReceiver = cronjobAlarmReceiver;
  }
}
