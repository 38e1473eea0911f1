/*
 * Injects a SettingsActivity's members, first the Android injector of its base class and then the
 * DaoPool field. Each injectMembers call asks both providers again. Whether the activity gets a
 * shared or a fresh DaoPool therefore depends on the provider's scope.
 */
package de.MellaNo.ManiDroid.presentation.activities.settings;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public SettingsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new SettingsActivity_MembersInjector(androidInjectorProvider, daoPoolProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
  }

  public static void injectDaoPool(SettingsActivity instance, DaoPool daoPool) {
    // This direct field assignment works only because daoPool is package-private in the same
    // package.
    instance.daoPool = daoPool;
  }
}
