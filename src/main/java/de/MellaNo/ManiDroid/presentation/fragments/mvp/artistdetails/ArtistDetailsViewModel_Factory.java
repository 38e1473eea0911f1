/*
 * Supplies ArtistDetailsViewModel instances for dependency injection. The two providers are kept,
 * and each get call asks both for a current AppController and DaoPool and passes them to
 * newInstance, which just runs the constructor. create only wraps the providers; no view model is
 * built until get is called. newInstance can also be called directly when both values are already
 * at hand.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class ArtistDetailsViewModel_Factory implements Factory<ArtistDetailsViewModel> {
  private final Provider<AppController> applicationProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public ArtistDetailsViewModel_Factory(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.applicationProvider = applicationProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  @Override
  public ArtistDetailsViewModel get() {
    return newInstance(applicationProvider.get(), daoPoolProvider.get());
  }

  public static ArtistDetailsViewModel_Factory create(Provider<AppController> applicationProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new ArtistDetailsViewModel_Factory(applicationProvider, daoPoolProvider);
  }

  public static ArtistDetailsViewModel newInstance(AppController application, DaoPool daoPool) {
    return new ArtistDetailsViewModel(application, daoPool);
  }
}
