/*
 * Creates WelcomeViewModel instances on demand, taking the application and the DaoPool from its
 * two providers.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class WelcomeViewModel_Factory implements Factory<WelcomeViewModel> {
  private final Provider<AppController> applicationProvider;

  private final Provider<DaoPool> daoPoolProvider;

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public WelcomeViewModel_Factory(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.applicationProvider = applicationProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Resolves both providers anew on every get, so each call returns a separate view model.
    return newInstance(applicationProvider.get(), daoPoolProvider.get());
  }

  public static WelcomeViewModel_Factory create(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new WelcomeViewModel_Factory(applicationProvider, daoPoolProvider);
  }

  /**
   * Builds a view model from ready values and does not use the providers.
   */
  public static WelcomeViewModel newInstance(AppController application, DaoPool daoPool) {
    return new WelcomeViewModel(application, daoPool);
  }
}
