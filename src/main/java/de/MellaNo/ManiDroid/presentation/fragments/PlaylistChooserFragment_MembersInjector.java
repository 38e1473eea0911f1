/*
 * Dagger members injector for PlaylistChooserFragment that holds two providers and fills the
 * fragment's injected state. injectMembers first injects the base DaggerDialogFragment's android
 * injector and then assigns daoPool, taking a fresh value from each provider on every call.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerDialogFragment_MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class PlaylistChooserFragment_MembersInjector
    implements MembersInjector<PlaylistChooserFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public PlaylistChooserFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<PlaylistChooserFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new PlaylistChooserFragment_MembersInjector(androidInjectorProvider, daoPoolProvider);
  }

  @Override
  public void injectMembers(PlaylistChooserFragment instance) {
    // The base class's injection runs before this class's own field is set.
    DaggerDialogFragment_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
  }

  /**
   * Writes the package-private daoPool field directly, which is why this class sits in the
   * fragment's package.
   */
  public static void injectDaoPool(PlaylistChooserFragment instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }
}
