/*
 * Dagger member injector for StorageSizePreference. create wraps a DaoPool provider, and each
 * injectMembers call takes one DaoPool from that provider. injectDaoPool then assigns it to the
 * package-visible daoPool field.
 */
package de.MellaNo.ManiDroid.presentation.activities.settings;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class StorageSizePreference_MembersInjector implements MembersInjector<StorageSizePreference> {
  private final Provider<DaoPool> daoPoolProvider;

  public StorageSizePreference_MembersInjector(Provider<DaoPool> daoPoolProvider) {
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<StorageSizePreference> create(Provider<DaoPool> daoPoolProvider) {
    return new StorageSizePreference_MembersInjector(daoPoolProvider);
  }

  @Override
  public void injectMembers(StorageSizePreference instance) {
    injectDaoPool(instance, daoPoolProvider.get());
  }

  public static void injectDaoPool(StorageSizePreference instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }
}
