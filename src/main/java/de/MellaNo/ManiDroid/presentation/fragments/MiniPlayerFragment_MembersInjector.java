/*
 * Fills the injectable fields of a MiniPlayerFragment: the Android injector used by the
 * DaggerFragment base and the DaoPool field. The constructor and create only store the providers,
 * and injectMembers fetches a value from each provider every time it injects.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class MiniPlayerFragment_MembersInjector implements MembersInjector<MiniPlayerFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public MiniPlayerFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<MiniPlayerFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new MiniPlayerFragment_MembersInjector(androidInjectorProvider, daoPoolProvider);
  }

  @Override
  public void injectMembers(MiniPlayerFragment instance) {
    // The member of the base class is set first, then the fragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
  }

  /**
   * A static method in the same package, so it can set the package-private field directly on any
   * instance.
   */
  public static void injectDaoPool(MiniPlayerFragment instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }
}
