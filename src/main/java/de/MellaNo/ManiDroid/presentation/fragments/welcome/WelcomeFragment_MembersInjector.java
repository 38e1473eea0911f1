/*
 * Fills the injected fields of a WelcomeFragment from six providers. The static inject methods
 * assign the fragment's package-private fields directly, which works because both classes share a
 * package. injectMembers pulls one value from each provider per call. It hands the first one, the
 * Android injector, to the DaggerFragment base injector and the other five to this class's inject
 * methods.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.NavigationController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class WelcomeFragment_MembersInjector implements MembersInjector<WelcomeFragment> {
  /**
   * Supplies the injector that the DaggerFragment base class needs, not a field declared in
   * WelcomeFragment itself.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<NavigationController> navigationControllerProvider;

  private final Provider<AppToolbarView> appToolbarViewProvider;

  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public WelcomeFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<NavigationController> navigationControllerProvider,
      Provider<AppToolbarView> appToolbarViewProvider,
      Provider<DaoPool> daoPoolProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.preferencesProvider = preferencesProvider;
    this.navigationControllerProvider = navigationControllerProvider;
    this.appToolbarViewProvider = appToolbarViewProvider;
    this.daoPoolProvider = daoPoolProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Static entry that wraps the constructor; arguments are passed through in the same order.
   */
  public static MembersInjector<WelcomeFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<NavigationController> navigationControllerProvider,
      Provider<AppToolbarView> appToolbarViewProvider,
      Provider<DaoPool> daoPoolProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WelcomeFragment_MembersInjector(androidInjectorProvider, preferencesProvider, navigationControllerProvider, appToolbarViewProvider, daoPoolProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WelcomeFragment instance) {
    // The base fragment's injector goes first, then the five fields of this class in declaration
    // order; each provider's get is called once per injectMembers call.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectNavigationController(instance, navigationControllerProvider.get());
    injectAppToolbarView(instance, appToolbarViewProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Usable on its own to set just this field without resolving the other providers.
   */
  public static void injectPreferences(WelcomeFragment instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectNavigationController(WelcomeFragment instance,
      NavigationController navigationController) {
    instance.navigationController = navigationController;
  }

  public static void injectAppToolbarView(WelcomeFragment instance, AppToolbarView appToolbarView) {
    instance.appToolbarView = appToolbarView;
  }

  public static void injectDaoPool(WelcomeFragment instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectViewModelFactory(WelcomeFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
