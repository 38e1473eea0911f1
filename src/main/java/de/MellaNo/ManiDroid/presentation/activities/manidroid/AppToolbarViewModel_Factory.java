/*
 * Dagger factory that builds an AppToolbarViewModel from providers of the application and the
 * DaoPool.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class AppToolbarViewModel_Factory implements Factory<AppToolbarViewModel> {
  private final Provider<AppController> applicationProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public AppToolbarViewModel_Factory(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.applicationProvider = applicationProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  /**
   * Each call fetches fresh dependencies from the providers and constructs a new view model; this
   * class caches nothing.
   */
  @Override
  public AppToolbarViewModel get() {
    return newInstance(applicationProvider.get(), daoPoolProvider.get());
  }

  public static AppToolbarViewModel_Factory create(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new AppToolbarViewModel_Factory(applicationProvider, daoPoolProvider);
  }

  /**
   * Builds the view model directly from already resolved dependencies, bypassing the providers.
   */
  public static AppToolbarViewModel newInstance(AppController application, DaoPool daoPool) {
    return new AppToolbarViewModel(application, daoPool);
  }
}
