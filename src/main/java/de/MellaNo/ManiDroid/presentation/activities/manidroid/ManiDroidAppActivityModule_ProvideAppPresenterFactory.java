/*
 * Dagger Factory for ManiDroidAppPresenter that resolves the ManiDroidApp provider on each get()
 * and hands the result to the module's provideAppPresenter, failing on a null return.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManiDroidAppActivityModule_ProvideAppPresenterFactory implements Factory<ManiDroidAppPresenter> {
  private final Provider<ManiDroidApp> appProvider;

  public ManiDroidAppActivityModule_ProvideAppPresenterFactory(Provider<ManiDroidApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public ManiDroidAppPresenter get() {
    return provideAppPresenter(appProvider.get());
  }

  public static ManiDroidAppActivityModule_ProvideAppPresenterFactory create(
      Provider<ManiDroidApp> appProvider) {
    return new ManiDroidAppActivityModule_ProvideAppPresenterFactory(appProvider);
  }

  public static ManiDroidAppPresenter provideAppPresenter(ManiDroidApp app) {
    // Throws a NullPointerException instead of returning null; the module method as shown always
    // builds a new presenter.
    return Preconditions.checkNotNullFromProvides(ManiDroidAppActivityModule.provideAppPresenter(app));
  }
}
